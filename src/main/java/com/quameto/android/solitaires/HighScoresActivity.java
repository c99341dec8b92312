package com.quameto.android.solitaires;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Launcher activity: shows the high-score table.
 */
public class HighScoresActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CardGameApplication.isSignedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HighScoreTableFragment()).commit();
    }
}
