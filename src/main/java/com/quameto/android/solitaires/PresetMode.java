package com.quameto.android.solitaires;

/**
 * How the deals are chosen, see InitialGameState.
 */
public enum PresetMode {
    LEGACY, INCREMENTAL, RANDOM, CUSTOM, DIFFICULTY
}
