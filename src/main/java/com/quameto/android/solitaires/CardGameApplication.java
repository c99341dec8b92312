/*
 * Stores the application context in a static field when the app is created, so static helpers
 * elsewhere can reach the config and preferences without a context of their own. Reads go through
 * SolitairePreferences, a thin read-only wrapper, and writes go through an editor. Both open the
 * same preferences file. Each preference helper needs onCreate to have run first.
 */
package com.quameto.android.solitaires;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The application: its context, preferences and config for the screens.
 */
public class CardGameApplication extends Application {

    // Set by the launcher activity from the last signed-in Google account.
    public static boolean isSignedIn;

    /**
     * Null until onCreate runs, and sharedPrefs dereferences it, so a preference call made earlier
     * throws NullPointerException.
     */
    private static Context appContext;
    private static final CardAppConfig appConfig = new CardAppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CardAppConfig getAppConfig() {
        return appConfig;
    }

    private static SharedPreferences sharedPrefs() {
        // The name is the package name plus "_preferences", the same file Android's default shared
        // preferences use.
        return appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", MODE_PRIVATE);
    }

    public static SolitairePreferences getAppPrefs() {
        // A new wrapper is made on each call, but it reads live values, so a change already
        // applied elsewhere is seen.
        return new SolitairePreferences(sharedPrefs());
    }

    public static SharedPreferences.Editor getAppPrefsEditor() {
        // Each call opens a new editor, and its changes land only when that editor's apply or
        // commit runs.
        return sharedPrefs().edit();
    }

    /**
     * Read access to the app's shared preferences.
     */
    public static class SolitairePreferences {
        private final SharedPreferences prefs;

        SolitairePreferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        public Map<String, ?> getAll() {
            return prefs.getAll();
        }
    }
}
