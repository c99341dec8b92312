/*
 * Robolectric tests of how InitialGameState loads its deal settings from the app's preferences.
 * They cover the one-time move from the old doubletsgameLevel string to a preset mode and
 * difficulty, fallbacks for bad stored values, and the round trip through storeParams and
 * loadParams. Each check builds and loads a fresh object, so its values come from the preferences
 * alone. Loading twice shows that a migration holds on the next load too.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitialGameStateTest {

    @After
    public void tearDown() {
        // The static game flags outlive a test; resetting them makes later loads read as Doublets.
        D.klondikeGame = D.pyramidGame = false;
    }

    private static SharedPreferences.Editor editor() {
        return CardGameApplication.getAppPrefsEditor();
    }

    private static InitialGameState loaded() {
        InitialGameState gs = new InitialGameState();
        gs.loadParams();
        return gs;
    }

    private static void assertLoads(PresetMode mode, int difficulty) {
        InitialGameState gs = loaded();
        assertEquals(mode, gs.presetMode);
        assertEquals(difficulty, gs.difficultyLevel);
    }

    @Test
    public void legacyLevelMigratesOnceAndPersists() {
        // Old level 5 with deal-by 3 and seed 42 is expected to become DIFFICULTY level 5. The old
        // key is removed, so the next load reads the migrated keys.
        editor().putString("doubletsgameLevel", "5").putString("doubletsdealBy", "3").putLong("doubletsseed", 42L).apply();
        InitialGameState gs = loaded();
        assertEquals(PresetMode.DIFFICULTY, gs.presetMode);
        assertEquals(5, gs.difficultyLevel);
        assertEquals(3, gs.dealBy);
        assertEquals(42L, gs.seed);
        assertFalse(CardGameApplication.getAppPrefs().getAll().containsKey("doubletsgameLevel"));
        assertLoads(PresetMode.DIFFICULTY, 5);
    }

    @Test
    public void eachLegacyCaseMigratesToItsMode() {
        // Each case is the old level, the old incremental-seed flag and the expected mode: level 0
        // gives RANDOM, level 6 gives CUSTOM, and level 5 with the flag set gives INCREMENTAL,
        // each with difficulty 3.
        Object[][] cases = {{"0", false, PresetMode.RANDOM}, {"6", false, PresetMode.CUSTOM}, {"5", true, PresetMode.INCREMENTAL}};
        for (Object[] c : cases) {
            // clear() first, so each case starts with no keys left over from the previous one.
            editor().clear().putString("doubletsgameLevel", (String) c[0]).putBoolean("doubletsincSeed", (Boolean) c[1]).apply();
            assertLoads((PresetMode) c[2], 3);
            assertLoads((PresetMode) c[2], 3);
        }
    }

    @Test
    public void outOfBoundsDifficultyAndUnknownModeFallBack() {
        editor().putString("presetMode", "CUSTOM").putInt("difficultyLevel1To5", 9).apply();
        // Difficulty 9 is outside 1 to 5 and is expected to load as 3.
        assertLoads(PresetMode.CUSTOM, 3);
        editor().putString("presetMode", "NO_SUCH_MODE").putString("doubletsgameLevel", "2").apply();
        // An unknown mode name falls back to the old level key, so level 2 loads as DIFFICULTY 2.
        assertLoads(PresetMode.DIFFICULTY, 2);
    }

    @Test
    public void storedParamsLoadBackWithVegasAndSimpleOnlyForTheirGames() {
        InitialGameState gs = loaded();
        gs.dealBy = 3;
        gs.difficultyLevel = 4;
        gs.isVegas = true;
        gs.pyramidSimple = false;
        gs.seed = 99L;
        gs.storeParams();
        InitialGameState doublets = loaded();
        assertEquals(3, doublets.dealBy);
        assertEquals(4, doublets.difficultyLevel);
        assertEquals(99L, doublets.seed);
        // Vegas true loads only in Klondike; elsewhere it reads false, and pyramidSimple reads
        // true.
        assertFalse(doublets.isVegas);
        assertTrue(doublets.pyramidSimple);
        D.klondikeGame = true;
        assertTrue(loaded().isVegas);
        D.klondikeGame = false;
        D.pyramidGame = true;
        // storeParams saves pyramidSimple only while the Pyramid flag is set. The false stored
        // earlier in Doublets still loads true in Pyramid, until gs stores again with the flag on.
        assertTrue(loaded().pyramidSimple);
        gs.storeParams();
        assertFalse(loaded().pyramidSimple);
    }

    @Test
    public void enforceRandomPresetModeKeepsTheDifficulty() {
        editor().putString("presetMode", "DIFFICULTY").putInt("difficultyLevel1To5", 2).apply();
        // Switches the stored mode to RANDOM while difficulty 2 is kept.
        loaded().enforceRandomPresetMode();
        assertLoads(PresetMode.RANDOM, 2);
    }
}
