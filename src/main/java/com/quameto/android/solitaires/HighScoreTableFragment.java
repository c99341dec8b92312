/*
 * Builds the high-score screen at runtime from values stored in SharedPreferences, and offers
 * buttons that open the Play Games leaderboards and reset the statistics. initTable collects score
 * entries into _scoresVector through getScoresForGame and addScoresToVector, then appends rows to
 * _content in display order through createTableRow and createColumnText. Resetting starts at
 * showClearDialog and runs clearStats; for Klondike, clearStats also asks through
 * showClearBankDialog whether to reset the Vegas bank in clearBankValue. Each confirmed path
 * empties _content and calls initTable again. Open dialogs are flagged in onSaveInstanceState and
 * reopened by onViewCreated after recreation.
 */
package com.quameto.android.solitaires;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.quameto.android.doublets.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Displays high scores for the solitaire game and the global leaderboard.
 */
public class HighScoreTableFragment extends SolitaireStubFragment {

    /**
     * Request code passed to startActivityForResult when the leaderboard screen is opened.
     */
    private final int RC_UNUSED = 5001;

    /**
     * Holds pairs of [score text, row label], filled by getScoresForGame during initTable and
     * cleared once the rows are drawn.
     */
    private Vector<String[]> _scoresVector;
    private CardGameApplication.SolitairePreferences _prefs;
    /**
     * These LayoutParams are taken from the header cells of the inflated layout, so every
     * generated cell lines up with those columns.
     */
    private ViewGroup.LayoutParams _col1Layout;
    private ViewGroup.LayoutParams _col2Layout;
    private ViewGroup.LayoutParams _col3Layout;
    private TableLayout _content;
    /**
     * Both dialogs are kept so onSaveInstanceState can tell whether either one is still showing.
     */
    private Dialog clearDialog;
    private Dialog bankClearDialog;
    private SaveGame saveGame;

    private final View.OnClickListener leaderboardsListener = (view -> onButtonLeaderboards());

    private final View.OnClickListener clearListener = (view -> onButtonClear());

    /**
     * Reads the key type + by + timedNotTimed, and treats Integer.MIN_VALUE as "no score
     * recorded", so an absent key adds no entry. For example, type "doublets", by
     * "HiScoreVegasBy2" and "Timed" read "doubletsHiScoreVegasBy2Timed". A stored 150 becomes
     * ["$150", label + timed suffix], because any by that contains "Vegas" is shown as money.
     */
    private void addScoresToVector(String type, String by, String name, String timedNotTimed, String highScoreTimedNotTimed) {
        int val = _prefs.getInt(type + by + timedNotTimed, Integer.MIN_VALUE);
        if (val != Integer.MIN_VALUE) {
            if (by.contains("Vegas"))
                _scoresVector.add(new String[]{"$" + val,
                        (name + highScoreTimedNotTimed)});
            else
                _scoresVector.add(new String[]{
                        Integer.toString(val),
                        (name + highScoreTimedNotTimed)});
        }
    }

    /**
     * The timed variant is added before the untimed one, so a timed score is listed above the
     * untimed score for the same option.
     */
    private void addScoresToVector(String type, String by, String name) {
        addScoresToVector(type, by, name, "Timed", "(" + getString(R.string.timed) + ")");
        addScoresToVector(type, by, name, "", "");
    }

    private void getScoresForGame() {
        // Only the first matching game flag is used. A game with none of these flags reads just
        // the deal-by-1 standard and simple keys.
        if (D.klondikeGame) {
            for (int i = 1; i <= 4; ++i) {
                addScoresToVector("doublets", "HiScoreStandardBy" + i, getString(R.string.dealby) + " " + i);
                addScoresToVector("doublets", "HiScoreVegasBy" + i, getString(R.string.vegas) + " " + getString(R.string.dealby) + " " + i);
            }
        } else if (D.spideretteGame) {
            for (int i = 1; i <= 4; ++i)
                addScoresToVector("doublets", "HiScoreStandardBy" + i, "Suits: " + i);
        } else if (D.spiderGame) {
            for (int i = 1; i <= 4; ++i)
                addScoresToVector("doublets", "HiScoreStandardBy" + i, "Suits: " + i);
        } else if (D.gladiatorGame) {
            for (int i = 1; i <= 4; ++i)
                addScoresToVector("doublets", "HiScoreStandardBy" + i, getString(R.string.dealby) + (" " + i));
        } else {
            addScoresToVector("doublets", "HiScoreStandardBy1", "");
            addScoresToVector("doublets", "HiScoreSimpleBy1", getString(R.string.simple));
        }
    }

    private TextView createColumnText(String text, int style) { // style: 0 = regular, 1 = small, 2 = title
        AppCompatTextView ret = new AppCompatTextView(getActivity());
        ret.setText(text);
        // Style 0 uses the dark-theme primary text colour at 16dp, style 1 the accent colour at
        // 12dp, and style 2 the primary colour at 18dp. Sizes are in dip, so they scale with
        // screen density.
        ret.setTextColor(ContextCompat.getColor(getActivity(),
                style == 0 ? android.R.color.primary_text_dark : style == 2 ? R.color.colorPrimary : R.color.colorAccent));
        ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style == 0 ? 16 : style == 1 ? 12 : 18);
        return ret;
    }

    private void createTableRow(int style, TextView col1, TextView col2, TextView col3, String tag) { // style: 0 = body, 1 = Global leaderboard row, 2 = title
        TableRow tr = new TableRow(getActivity());
        // A leaderboard row gets two buttons, placed before any columns, and both carry the tag.
        // The leaderboard button is disabled when the user is not signed in, and removed from the
        // layout when gPlusEnabled is false.
        if (style == 1) {
            CardAppConfig.FeaturesConfig featuresConfig = CardGameApplication.getAppConfig().getFeaturesConfig();
            AppCompatButton button = new AppCompatButton(getActivity());
            button.setText(R.string.globalScores);
            button.setTag(tag);
            button.setEnabled(CardGameApplication.isSignedIn);
            button.setVisibility(featuresConfig.gPlusEnabled ? View.VISIBLE : View.GONE);
            button.setOnClickListener(leaderboardsListener);
            tr.addView(button);
            AppCompatButton button2 = new AppCompatButton(getActivity());
            button2.setText(R.string.pref_ResetSt);
            button2.setTag(tag);
            button2.setOnClickListener(clearListener);
            tr.addView(button2);
        }
        if (col1 != null) {
            tr.addView(col1, _col1Layout);
        }
        if (col2 != null) {
            // The score column is right-aligned with a 60-pixel end gap, which is raw pixels
            // rather than dip, and is bold only in body rows.
            col2.setPadding(0, 0, 60, 0);
            col2.setGravity(Gravity.END);
            if (style == 0) col2.setTypeface(Typeface.DEFAULT_BOLD);
            tr.addView(col2, _col2Layout);
        }
        if (col3 != null) {
            tr.addView(col3, _col3Layout);
        }
        tr.setMinimumHeight(30);
        // 16dp is converted to pixels. Title rows get this padding below, leaderboard rows get it
        // above and below, and body rows get none.
        int pad16 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        if (style == 2)
            tr.setPadding(0, 0, 0, pad16);
        else if (style == 1)
            tr.setPadding(0, pad16, 0, pad16);
        // Rows are appended, so the order of createTableRow calls is the on-screen order.
        _content.addView(tr);
    }

    private void onButtonLeaderboards() {
        // Returns silently when the user is not signed in or no cached Google account exists. The
        // leaderboard list opens only if fetching its intent succeeds.
        if (!CardGameApplication.isSignedIn) return;
        Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) return;
        Games.getLeaderboardsClient(context, account)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> {
                    startActivityForResult(intent, RC_UNUSED);
                });
    }

    private void onButtonClear() {
        // The dialog is stored so it can be detected and dismissed when the configuration changes.
        clearDialog = showClearDialog();
    }

    /**
     * Each score lives under an untimed key and under the same key with a "Timed" suffix, and both
     * are removed.
     */
    private void removeTimedAndNotTimed(SharedPreferences.Editor e, String prefix) {
        e.remove(prefix).remove(prefix + "Timed");
    }

    private void clearStats() {
        saveGame = SaveGame.getInstance();
        saveGame.init();
        // For Klondike the bank question is shown at once while the rest of this method carries
        // on. Vegas scores are removed only if that dialog is confirmed.
        if (D.klondikeGame)
            bankClearDialog = showClearBankDialog();

        SharedPreferences.Editor e = CardGameApplication.getAppPrefsEditor();
        // Removes the standard and simple scores for options 1 to 4 and the played/won counters.
        // Vegas scores and "doubletsmultiWin" are not touched here.
        for (int i = 1; i <= 4; ++i) {
            removeTimedAndNotTimed(e, "doubletsHiScoreStandardBy" + i);
            removeTimedAndNotTimed(e, "doubletsHiScoreSimpleBy" + i);
            e.remove("doubletsPlayed").remove("doubletsWon");
        }
        // Commits the removals before the snapshot is reloaded and written back below.
        e.apply();
        // Once the snapshot loads, it is written back and the screen is popped. getActivity()
        // returns null after the fragment detaches, so any failure here is reported instead of
        // thrown.
        saveGame.loadFromSnapshotAsyncThen(() -> {
            saveGame.writeSnapshot(true);
            try {
                getActivity().getFragmentManager().popBackStack();
            } catch (Throwable t) {
                AdWhirlUtil.NonFatalError.collectReport(t);
            }
        });
    }

    private void clearBankValue() {
        InitialGameState gs = new InitialGameState(); // Use it only to read/write initial game state parameters
        // Loads the stored setup, so isVegas reflects the current preferences.
        gs.loadParams();
        GameStates states = new GameStates(gs);

        SharedPreferences.Editor e = CardGameApplication.getAppPrefsEditor();
        for (int i = 1; i <= 4; ++i) {
            // Clears the Vegas high scores for options 1 to 4, both timed and untimed.
            removeTimedAndNotTimed(e, "doubletsHiScoreVegasBy" + i);
        }
        e.apply();

        //Clear bank value for this sequence:
        int mode = states.getCurrentMode();
        // The mode read above is restored at the end, so mode 0 is used only while the bank is
        // rewritten.
        states.switchMode(0, false);
        if (gs.isVegas) {
            states.loadMoves(); //read the game moves
            ArrayList<GameStates.MoveParameters> moves = states.getCurrentMovesList();
            if (moves != null && !moves.isEmpty()) {
                for (GameStates.MoveParameters mp : moves) {
                    // Each move's bank is reset to that move's score, and the static value ends up
                    // holding the last move's value, mapped to 0 when it equals 52 * 4 = 208. For
                    // example, scores 10 then 208 leave the last move's _bankValueNew at 208 but
                    // GameStates._bankValueNew at 0, because the check runs after both
                    // assignments.
                    GameStates._bankValueNew = mp._bankValueNew = mp._score;
                    if (GameStates._bankValueNew == 52 * 4) GameStates._bankValueNew = 0;
                }
                states.writeMoves(); //overwrite the game moves
            } else {
                // With no recorded moves the bank starts at -52.
                GameStates._bankValueNew = -52;
            }
            //Also must modify the current bank value:
            states.storeCurrentBank(GameStates._bankValueNew);
            states.saveState();
        }

        // Switches back to the mode that was current before, so later code sees the same mode as
        // before.
        states.switchMode(mode, false);
    }

    private void clearSnapshot() {
        // Does nothing when the user is not signed in, so the snapshot is refreshed only for
        // signed-in players.
        if (!CardGameApplication.isSignedIn) return;
        // As in clearStats: saveGame is not set yet on a recreated screen, and the snapshot that
        // clearStats loaded is committed by now.
        saveGame = SaveGame.getInstance();
        saveGame.init();
        saveGame.loadFromSnapshotAsyncThen(() -> saveGame.writeSnapshot(true));
    }

    /**
     * Both buttons call clearSnapshot. Only "yes" also resets the bank and rebuilds the table.
     */
    private Dialog showClearBankDialog() {
        MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(R.string.clearBank);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            clearSnapshot();
            clearBankValue();
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            clearSnapshot();
        }).create();
        return builder.show();
    }

    /**
     * Confirming runs clearStats, then empties _content and rebuilds it from the cleared
     * preferences. Declining only closes the dialog.
     */
    private Dialog showClearDialog() {
        MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(getString(R.string.pref_ResetStConfirm));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            clearStats();
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create();
        return builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies a fade transition when this screen is paused.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hiscoretable, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // _prefs must be set before initTable, which reads every score through it.
        _prefs = CardGameApplication.getAppPrefs();

        Toolbar appToolbar = view.findViewById(R.id.solitaireToolbar);
        if (appToolbar != null) appToolbar.setVisibility(View.GONE);

        // Gradient background for the table:
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float radius = Math.min(metrics.widthPixels, metrics.heightPixels);
        GradientDrawable gradient = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.scores_back_light);
        if (gradient != null) {
            // The radius is three quarters of the shorter screen side. For example, a 1080x1920
            // display gives 1080 * 3 / 4 = 810 pixels.
            gradient.setGradientRadius(radius * 3.0f / 4.0f);
            View backgroundLayout = view.findViewById(R.id.highscoresLayout);
            //noinspection deprecation
            backgroundLayout.setBackgroundDrawable(gradient);
        }

        // Determine table column margins:
        _col1Layout = view.findViewById(R.id.tableName).getLayoutParams();
        _col2Layout = view.findViewById(R.id.tableScore).getLayoutParams();
        _col3Layout = view.findViewById(R.id.tableOptions).getLayoutParams();

        _content = view.findViewById(R.id.tableContent);

        // The table is built before any dialog is restored.
        initTable();

        // Re-create alert dialogs when recreating fragment:
        if (savedInstanceState != null) {
            // The flags come from onSaveInstanceState. Dialog fields are null in a newly created
            // fragment instance, so the else branches build fresh dialogs.
            if (savedInstanceState.getBoolean("clear_dialog_showing", false)) {
                if (clearDialog != null) {
                    clearDialog.show();
                } else {
                    clearDialog = showClearDialog();
                }
            }
            if (savedInstanceState.getBoolean("bank_dialog_showing", false)) {
                if (bankClearDialog != null) {
                    bankClearDialog.show();
                } else {
                    bankClearDialog = showClearBankDialog();
                }
            }
        }
    }

    private void initTable() {
        _scoresVector = new Vector<>();
        String name = null;
        // If the label lookup fails, the failure is reported and name stays null.
        try {        // retrieve game app's label
            ComponentName comp = getActivity().getComponentName();
            ActivityInfo act = getActivity().getPackageManager().getActivityInfo(comp, 0);
            name = (String) act.applicationInfo.loadLabel(getActivity().getPackageManager());
        } catch (Throwable t) {
            AdWhirlUtil.NonFatalError.collectReport(t);
        }

        getScoresForGame();
        final int won = _prefs.getInt("doubletsWon", 0);
        // doubletsPlayed defaults to 1 and is reduced by one, so a missing counter reads as 0
        // games. played is then raised to at least won.
        int played = _prefs.getInt("doubletsPlayed", 1) - 1;
        if (played < won)
            played = won;
        // The win rate uses integer division and is 0 when nothing was played. For example, played
        // 7 and won 3 give 3 * 100 / 7 = 42.
        final String playedWon = String.format(getString(R.string.playedwon), played, won, played > 0 ? won * 100 / played : 0);

        int mwon = _prefs.getInt("doubletsmultiWin", 0);
        // The multi-win text is appended only when that count is positive.
        final String playedWonString = (mwon > 0) ?
                playedWon + String.format(getString(R.string.multiPlayedWons), mwon) : playedWon;
        int i = 0, number = _scoresVector.size();
        createTableRow(2,
                createColumnText(getString(R.string.game), 2),
                createColumnText(getString(R.string.score), 2),
                createColumnText(getString(R.string.options), 2),
                null);
        // With no scores and no games played, only the header and a toast appear. The method
        // returns before the button rows, so no leaderboard or reset button is shown.
        if (number == 0) {
            if (played > 0) {
                createTableRow(0,
                        createColumnText(name, 0),
                        null,
                        null,
                        null);
                createTableRow(0,
                        createColumnText(playedWonString, 1),
                        null,
                        null,
                        null);
            } else {
                Toast.makeText(getActivity(), R.string.norecords, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            createTableRow(0,
                    createColumnText(name, 0),
                    null,
                    null,
                    null);
            while (i < number) {
                // i is incremented here, before the check below, so i == 1 marks the first score
                // row. Only that row carries the played/won summary in its first column.
                String data[] = _scoresVector.get(i++);
                createTableRow(0,
                        (i == 1)
                                ? createColumnText(playedWonString, 1)
                                : createColumnText("", 1),
                        createColumnText(data[0], 0),
                        createColumnText(data[1], 0),
                        null);
            }
            createTableRow(0,
                    createColumnText("", 1),
                    null,
                    null,
                    null);

            // The entries are no longer needed once their rows exist.
            _scoresVector.clear();
        }
        // "Leaderboard" and "Reset stats" buttons:
        createTableRow(1,
                null,
                createColumnText("", 1),
                createColumnText("", 1),
                "doublets");
        // Trailing blank row below the buttons.
        createTableRow(0,
                createColumnText("", 1),
                null,
                null,
                null);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Flags each open dialog and dismisses it so it does not outlive the activity window.
        // onViewCreated reopens the dialog from these flags.
        if (clearDialog != null && clearDialog.isShowing()) {
            bundle.putBoolean("clear_dialog_showing", true);
            clearDialog.dismiss();
        }
        if (bankClearDialog != null && bankClearDialog.isShowing()) {
            bundle.putBoolean("bank_dialog_showing", true);
            bankClearDialog.dismiss();
        }
    }
}
