package com.quameto.android.solitaires;

import android.content.Context;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The player's Play Games saved game: the app's scores and statistics (its preferences).
 * While signed out there is no snapshot.
 */
public class SaveGame {

    public static final String SNAPSHOT_NAME = "doubletsSaveGame";

    private static final SaveGame instance = new SaveGame();

    private SnapshotsClient client;
    private Snapshot snapshot; // open between a load and the write that commits it

    public static SaveGame getInstance() {
        return instance;
    }

    public void init() {
        Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        client = CardGameApplication.isSignedIn && account != null ? Games.getSnapshotsClient(context, account) : null;
        snapshot = null;
    }

    /**
     * Opens the snapshot, then runs {@code then} when the open completes; at once while signed out.
     */
    public void loadFromSnapshotAsyncThen(Runnable then) {
        if (client == null) {
            then.run();
            return;
        }
        client.open(SNAPSHOT_NAME, true).addOnCompleteListener(task -> {
            if (task.isSuccessful())
                snapshot = task.getResult().getData();
            else
                AdWhirlUtil.NonFatalError.collectReport(task.getException());
            then.run();
        });
    }

    /**
     * Writes the preferences into the open snapshot and commits it; nothing while none is open.
     *
     * @param commit true, as every caller passes: commit and close the snapshot
     */
    public void writeSnapshot(boolean commit) {
        if (snapshot == null) return;
        JSONObject data = new JSONObject(CardGameApplication.getAppPrefs().getAll());
        snapshot.getSnapshotContents().writeBytes(data.toString().getBytes(StandardCharsets.UTF_8));
        client.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
        snapshot = null;
    }
}
