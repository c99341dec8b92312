/*
 * Holds the setup of a new game: deal count, difficulty, preset mode, Vegas scoring, the simple
 * variant and the seed, all kept in SharedPreferences. loadParams reads them; when no preset mode
 * is stored, it first migrates the legacy level setting through migratePresetModesFromLegacy. It
 * then keeps the difficulty within 1 to 5. storeParams writes the values back under the same keys
 * and needs presetMode to be set first.
 */
package com.quameto.android.solitaires;

import android.content.SharedPreferences;

import com.adwhirl.util.AdWhirlUtil;

//Initial game state class - used by GameStates:

public class InitialGameState {
    //Read from SharedPrefs:
    public int dealBy;
    /**
     * @see #presetMode
     */
    public int difficultyLevel; //[1...5]
    public long seed;

    public boolean isVegas;
    public boolean pyramidSimple; //true = simple, false = standard

    private final static int DEFAULT_MODE_LEGACY = 3;
    private final static int DEFAULT_MODE_DIFFICULTY = 3;

    PresetMode presetMode;

    public int migratePresetModesFromLegacy() {
        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();

        // A legacy value of 0 means random, 6 means custom, and any other number is taken as the
        // difficulty. For example, "4" without an incremental seed gives DIFFICULTY with level 4.
        // The legacy keys are removed and presetMode is stored, so the next loadParams no longer
        // sees LEGACY.
        int legacyMode = Integer.parseInt(prefs.getString("doubletsgameLevel", String.valueOf(DEFAULT_MODE_LEGACY)));
        boolean legacyIncremental = prefs.getBoolean("doubletsincSeed", false);
        editor.remove("doubletsgameLevel").remove("doubletsincSeed").apply();

        boolean isRandom = legacyMode == 0;
        boolean isCustom = legacyMode == 6;

        if (legacyIncremental) {
            // The incremental branch leaves difficultyLevel unchanged, possibly 0 on a new object.
            // loadParams then resets it to 3 without a report.
            presetMode = PresetMode.INCREMENTAL;
        } else if (isRandom) {
            presetMode = PresetMode.RANDOM;
            difficultyLevel = DEFAULT_MODE_DIFFICULTY;
        } else if (isCustom) {
            presetMode = PresetMode.CUSTOM;
            difficultyLevel = DEFAULT_MODE_DIFFICULTY;
        } else {
            presetMode = PresetMode.DIFFICULTY;
            difficultyLevel = legacyMode;
        }

        // Store the migrated preset mode and difficulty level.
        editor.putString("presetMode", presetMode.name());
        editor.putInt("difficultyLevel1To5", difficultyLevel);
        editor.apply();

        return difficultyLevel;
    }

    public void enforceRandomPresetMode() {
        presetMode = PresetMode.RANDOM;
        // Only presetMode is written; the stored difficulty stays as it was.
        CardGameApplication.getAppPrefsEditor()
            .putString("presetMode", presetMode.name()).apply();
    }

    public void storeParams() {
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();

        // dealBy is stored as a string to match the parseInt in loadParams.
        editor.putString("doubletsdealBy", Integer.toString(dealBy));

        editor.putString("presetMode", presetMode.name());
        editor.putInt("difficultyLevel1To5", difficultyLevel);

        editor.putBoolean("doubletsscoringVegas", isVegas);

        // pyramidsimple is written only for pyramid or spider games.
        if (D.pyramidGame || D.spiderGame)
            editor.putBoolean("pyramidsimple", pyramidSimple);
        editor.putLong("doubletsseed", seed);
        editor.apply();
    }

    public void loadParams() {
        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();

        try {
            // An unknown stored name makes valueOf throw. It is reported and treated as LEGACY,
            // which triggers the migration.
            presetMode = PresetMode.valueOf(prefs.getString("presetMode", "LEGACY"));
        } catch (Throwable t) {
            AdWhirlUtil.NonFatalError.collectReport(t);
            presetMode = PresetMode.LEGACY;
        }

        this.difficultyLevel = presetMode == PresetMode.LEGACY ?
            migratePresetModesFromLegacy() :
            prefs.getInt("difficultyLevel1To5", DEFAULT_MODE_DIFFICULTY);

        // If the incremental seed was migrated with an invalid difficulty level, fix it:
        if (presetMode == PresetMode.INCREMENTAL && (difficultyLevel < 1 || difficultyLevel > 5)) {
            difficultyLevel = DEFAULT_MODE_DIFFICULTY;
        }

        // Keep difficultyLevel within bounds:
        if (difficultyLevel < 1 || difficultyLevel > 5) {
            AdWhirlUtil.NonFatalError.collectReport("difficultyLevel out of bounds: " + difficultyLevel);
            difficultyLevel = DEFAULT_MODE_DIFFICULTY;
        }

        dealBy = Integer.parseInt(prefs.getString("doubletsdealBy", "1"));

        // Vegas scoring applies only to Klondike.
        isVegas = D.klondikeGame && prefs.getBoolean("doubletsscoringVegas", false);

        // Games other than pyramid and spider always read as simple.
        pyramidSimple = (D.pyramidGame || D.spiderGame) ? prefs.getBoolean("pyramidsimple", true) : true;

        seed = prefs.getLong("doubletsseed", 1L);
    }
}
