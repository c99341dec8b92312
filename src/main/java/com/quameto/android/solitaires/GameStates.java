/*
 * Keeps the recorded moves and the bank of one mode at a time in the app's preferences, under keys
 * ending in the mode number. The constructor reads the current mode from the preferences, and
 * switchMode changes which mode later loads and writes use. loadMoves must run before
 * getCurrentMovesList holds the stored moves, and writeMoves stores whatever that list holds at
 * the time.
 */
package com.quameto.android.solitaires;

import java.util.ArrayList;

/**
 * Each mode's recorded moves and current bank, kept in the app's preferences.
 */
public class GameStates {

    // The current bank value of the game:
    public static int _bankValueNew;

    private int currentMode;
    private int currentBank;
    private ArrayList<MoveParameters> moves = new ArrayList<>();

    public static class MoveParameters {
        public int _score;
        public int _bankValueNew;
    }

    public GameStates(InitialGameState initialState) {
        currentMode = CardGameApplication.getAppPrefs().getInt("doubletsCurrentMode", 0);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * @param store false, as every caller passes: the switch holds for this object only
     */
    public void switchMode(int mode, boolean store) {
        currentMode = mode;
    }

    public void loadMoves() {
        moves = new ArrayList<>();
        // Moves are stored as "score,bank;" pairs: two moves of 10 and 25, each with bank -52,
        // give "10,-52;25,-52;". A missing value splits to one empty string, which is skipped
        // below and yields no moves.
        for (String move : CardGameApplication.getAppPrefs().getString("doubletsMoves" + currentMode, "").split(";")) {
            if (move.isEmpty()) continue;
            String[] values = move.split(",");
            MoveParameters mp = new MoveParameters();
            // A malformed entry throws NumberFormatException, or ArrayIndexOutOfBoundsException
            // when it has no comma.
            mp._score = Integer.parseInt(values[0]);
            mp._bankValueNew = Integer.parseInt(values[1]);
            moves.add(mp);
        }
    }

    public ArrayList<MoveParameters> getCurrentMovesList() {
        // This is the live list, not a copy: callers add moves to it and then call writeMoves.
        return moves;
    }

    public void writeMoves() {
        StringBuilder s = new StringBuilder();
        for (MoveParameters mp : moves)
            s.append(mp._score).append(',').append(mp._bankValueNew).append(';');
        CardGameApplication.getAppPrefsEditor().putString("doubletsMoves" + currentMode, s.toString()).apply();
    }

    public void storeCurrentBank(int bank) {
        // Kept in memory only; saveState persists it under "doubletsBank" plus the current mode.
        currentBank = bank;
    }

    public void saveState() {
        CardGameApplication.getAppPrefsEditor().putInt("doubletsBank" + currentMode, currentBank).apply();
    }
}
