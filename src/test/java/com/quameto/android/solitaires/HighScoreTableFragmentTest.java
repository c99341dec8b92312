/*
 * Robolectric tests of the high-score screen that HighScoresActivity opens, driven through its
 * table rows and its leaderboards and reset buttons. Each test seeds preference keys, starts the
 * activity, and compares StartApp.rows, the bracketed texts of each shown row, with the expected
 * table. Dialogs are answered through the latest alert dialog, and the main looper is then idled
 * so posted work runs. What a reset wrote to Play Games is read back through a snapshots client
 * for the same account.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.quameto.android.doublets.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTableFragmentTest {

    /**
     * One account is shared by signIn and snapshot(), so the snapshot read back is the one stored
     * for the signed-in account.
     */
    private final GoogleSignInAccount account = GoogleSignInAccount.createDefault();

    @After
    public void tearDown() {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        // The game flags and the feature config are static fields that outlive a test. They are
        // reset here to the all-false Doublets build with Play Games on.
        D.klondikeGame = D.spiderGame = D.spideretteGame = D.gladiatorGame = false;
        CardGameApplication.getAppConfig().getFeaturesConfig().gPlusEnabled = true;
    }

    private void signIn() {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
    }

    private static ActivityController<HighScoresActivity> start() {
        // setup() takes the activity through create, start and resume, so the fragment's table
        // exists before a test reads it.
        return Robolectric.buildActivity(HighScoresActivity.class).setup();
    }

    private static void idle() {
        // Runs the work queued on the main looper, so whatever a click or a dialog answer posted
        // is done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int which) {
        // Targets the most recently shown dialog; which is one of DialogInterface's BUTTON_
        // constants.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    private static Button button(Activity activity, int index) {
        TableLayout table = activity.findViewById(R.id.tableContent);
        List<Button> buttons = new ArrayList<>();
        // Collects the button in column index from each row whose first cell is a button. Exactly
        // one such row is required, the one holding the leaderboards button (index 0) and the
        // reset button (index 1).
        for (int r = 0; r < table.getChildCount(); r++)
            if (table.getChildAt(r) instanceof TableRow && ((TableRow) table.getChildAt(r)).getChildAt(0) instanceof Button)
                buttons.add((Button) ((TableRow) table.getChildAt(r)).getChildAt(index));
        assertEquals(1, buttons.size());
        return buttons.get(0);
    }

    private static void store(String key, int value) {
        CardGameApplication.getAppPrefsEditor().putInt(key, value).apply();
    }

    private String snapshot() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the snapshot afresh and decodes its bytes as UTF-8, the charset SaveGame writes
        // with.
        return new String(Games.getSnapshotsClient(context, account).open(SaveGame.SNAPSHOT_NAME, true)
                .getResult().getData().getSnapshotContents().readFully(), StandardCharsets.UTF_8);
    }

    @Test
    public void startShowsTheTableOnItsBackgroundWithTheToolbarHidden() {
        Activity activity = start().get();
        assertTrue(activity.findViewById(R.id.highscoresLayout).getBackground() instanceof GradientDrawable);
        assertEquals(View.GONE, activity.findViewById(R.id.solitaireToolbar).getVisibility());
        assertEquals("[Game][Score][Options]", StartApp.rows(activity).get(0));
    }

    @Test
    public void highScoresListTimedFirstWithThePlayedWonLine() {
        // The stored played count of 11 is expected to show as 10, with 4 won of 10 shown as 40%.
        // The timed Standard score of 100 comes first, then the untimed 90, then Simple 50; only
        // the first score row carries the statistics.
        store("doubletsHiScoreStandardBy1", 90);
        store("doubletsHiScoreStandardBy1Timed", 100);
        store("doubletsHiScoreSimpleBy1", 50);
        store("doubletsPlayed", 11);
        store("doubletsWon", 4);
        store("doubletsmultiWin", 2);
        assertEquals(Arrays.asList("[Game][Score][Options]", "[Doublets]",
                "[Played: 10, won: 4 (40%), multi wins: 2][100][(timed)]", "[][90][]", "[][50][Simple]", "[]",
                "[Global leaderboards][Reset statistics][][]", "[]"), StartApp.rows(start().get()));
    }

    @Test
    public void eachGameListsItsOwnRows() {
        store("doubletsHiScoreStandardBy3", 500);
        store("doubletsHiScoreVegasBy2Timed", 30);
        // In Klondike the Vegas timed deal-by-2 score of 30 shows as $30 in the first score row,
        // and the Standard deal-by-3 score of 500 follows as "Deal by 3".
        D.klondikeGame = true;
        List<String> rows = StartApp.rows(start().get());
        assertEquals("[Played: 0, won: 0 (0%)][$30][Vegas Deal by 2(timed)]", rows.get(2));
        assertEquals("[][500][Deal by 3]", rows.get(3));
        D.klondikeGame = false;
        // The same deal-by-3 key reads as "Suits: 3" for Spider and as "Deal by 3" for Gladiator.
        D.spiderGame = true;
        assertEquals("[Played: 0, won: 0 (0%)][500][Suits: 3]", StartApp.rows(start().get()).get(2));
        D.spiderGame = false;
        D.gladiatorGame = true;
        assertEquals("[Played: 0, won: 0 (0%)][500][Deal by 3]", StartApp.rows(start().get()).get(2));
    }

    @Test
    public void noRecordsToastsAndShowsNoButtons() {
        Activity activity = start().get();
        // With no scores and nothing played, only the header row remains and a toast says so.
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("[Game][Score][Options]"), StartApp.rows(activity));
    }

    @Test
    public void playedWithoutScoresShowsTheStatisticsAndButtons() {
        store("doubletsPlayed", 3);
        // Won 5 is above played 3, and the row is expected to show played 5 and 100%. No toast
        // appears, since something was played.
        store("doubletsWon", 5);
        Activity activity = start().get();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("[Game][Score][Options]", "[Doublets]", "[Played: 5, won: 5 (100%)]",
                "[Global leaderboards][Reset statistics][][]", "[]"), StartApp.rows(activity));
    }

    @Test
    public void leaderboardsOpenForTheSignedInAccount() {
        signIn();
        store("doubletsPlayed", 2);
        Activity activity = start().get();
        assertTrue(button(activity, 0).isEnabled());
        // The click's intent is started from a task listener, so the looper is idled before
        // reading the next started activity.
        button(activity, 0).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, intent.getAction());
        assertEquals(account.getEmail(), intent.getStringExtra("account"));
    }

    @Test
    public void leaderboardsButtonIsDisabledSignedOutAndHiddenWithoutPlayGames() {
        store("doubletsPlayed", 2);
        Button leaderboards = button(start().get(), 0);
        assertEquals(View.VISIBLE, leaderboards.getVisibility());
        // Signed out, the button stays visible but disabled. With gPlusEnabled off it is GONE, so
        // StartApp.rows leaves its text out.
        assertFalse(leaderboards.isEnabled());
        CardGameApplication.getAppConfig().getFeaturesConfig().gPlusEnabled = false;
        assertEquals(View.GONE, button(start().get(), 0).getVisibility());
    }

    @Test
    public void resetClearsTheStatisticsAndWritesTheSnapshot() {
        signIn();
        store("doubletsHiScoreStandardBy1", 90);
        store("doubletsPlayed", 11);
        store("doubletsmultiWin", 5);
        Activity activity = start().get();
        // After a yes, the score and played keys are cleared and only the header is shown.
        // doubletsmultiWin is kept, and the committed snapshot still holds it as 5.
        button(activity, 1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("[Game][Score][Options]"), StartApp.rows(activity));
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());
        String snapshot = snapshot();
        assertTrue(snapshot.contains("\"doubletsmultiWin\":5"));
        assertFalse(snapshot.contains("doubletsHiScore") || snapshot.contains("doubletsPlayed"));
    }

    @Test
    public void resetAnsweredNoKeepsEverything() {
        store("doubletsHiScoreStandardBy1", 90);
        Activity activity = start().get();
        List<String> shown = StartApp.rows(activity);
        button(activity, 1).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(shown, StartApp.rows(activity));
        assertEquals(90, CardGameApplication.getAppPrefs().getInt("doubletsHiScoreStandardBy1", 0));
    }

    private static void recordMoves(int mode, int... scores) {
        // Loading first keeps the moves already stored for the mode, so the scores are appended,
        // and each new move gets bank -52.
        GameStates states = new GameStates(null);
        states.switchMode(mode, false);
        states.loadMoves();
        for (int score : scores) {
            GameStates.MoveParameters move = new GameStates.MoveParameters();
            move._score = score;
            move._bankValueNew = -52;
            states.getCurrentMovesList().add(move);
        }
        states.writeMoves();
    }

    private static List<Integer> banks(GameStates states) {
        // Reloads from the preferences, so the list shows what the reset stored rather than this
        // object's earlier list.
        states.loadMoves();
        List<Integer> banks = new ArrayList<>();
        for (GameStates.MoveParameters move : states.getCurrentMovesList())
            banks.add(move._bankValueNew);
        return banks;
    }

    private static void resetWithBankAnswer(int which) {
        // With Vegas scoring in Klondike, a yes to the reset question is followed by a second
        // question about the bank, answered here with which.
        button(start().get(), 1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(which);
    }

    @Test
    public void klondikeBankResetSetsEachBankOfModeZeroToItsScore() {
        D.klondikeGame = true;
        store("doubletsHiScoreVegasBy1", 30);
        store("doubletsCurrentMode", 1);
        CardGameApplication.getAppPrefsEditor().putBoolean("doubletsscoringVegas", true).apply();
        // Mode 0 holds moves of 10 and 25, and mode 1 holds one move of 7, all with bank -52.
        recordMoves(0, 10, 25);
        recordMoves(1, 7);
        resetWithBankAnswer(DialogInterface.BUTTON_POSITIVE);
        // The reset removes the Vegas high score, so the default MIN_VALUE comes back.
        assertEquals(Integer.MIN_VALUE, CardGameApplication.getAppPrefs().getInt("doubletsHiScoreVegasBy1", Integer.MIN_VALUE));
        GameStates states = new GameStates(new InitialGameState());
        // After a yes to the bank question, the current mode stays 1 and its bank stays -52. Mode
        // 0's banks become its scores, 10 and 25, and its stored bank becomes 25, the last move's
        // score.
        assertEquals(1, states.getCurrentMode());
        assertEquals(Arrays.asList(-52), banks(states));
        states.switchMode(0, false);
        assertEquals(Arrays.asList(10, 25), banks(states));
        assertEquals(25, CardGameApplication.getAppPrefs().getInt("doubletsBank0", 0));
    }

    @Test
    public void klondikeBankKeptOnNoAndMinus52WithoutMoves() {
        D.klondikeGame = true;
        store("doubletsHiScoreVegasBy1", 30);
        CardGameApplication.getAppPrefsEditor().putBoolean("doubletsscoringVegas", true).apply();
        resetWithBankAnswer(DialogInterface.BUTTON_NEGATIVE);
        // Answering no keeps the high score of 30, so the reset button is still there for the
        // second round, and doubletsBank0 stays unset.
        assertEquals(30, CardGameApplication.getAppPrefs().getInt("doubletsHiScoreVegasBy1", 0));
        assertEquals(0, CardGameApplication.getAppPrefs().getInt("doubletsBank0", 0));
        resetWithBankAnswer(DialogInterface.BUTTON_POSITIVE);
        // With no recorded moves in mode 0, a yes stores a bank of -52.
        assertEquals(-52, CardGameApplication.getAppPrefs().getInt("doubletsBank0", 0));
    }

    @Test
    public void openDialogsShowAgainAfterRecreation() {
        signIn();
        D.klondikeGame = true;
        store("doubletsHiScoreVegasBy1", 30);
        ActivityController<HighScoresActivity> controller = start();
        button(controller.get(), 1).performClick();
        // recreate() rebuilds the activity while a dialog is open, and each open dialog is
        // expected to be shown again with its message.
        controller.recreate();
        assertEquals("Reset all scores and statistics?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The snapshot written after the first answer still holds the Vegas score, and it is gone
        // only after the bank question is answered.
        assertTrue(snapshot().contains("doubletsHiScoreVegasBy1"));
        controller.recreate();
        assertEquals("Also reset the bank?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(snapshot().contains("doubletsHiScoreVegasBy1"));
    }
}
