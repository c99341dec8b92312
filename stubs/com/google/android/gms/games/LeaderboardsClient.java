// Stand-in for Play Games' leaderboards client: the intent of the account's leaderboards screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        // Completed at once in this stub; Play Games completes it asynchronously.
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS).putExtra("account", account.getEmail()));
    }
}
