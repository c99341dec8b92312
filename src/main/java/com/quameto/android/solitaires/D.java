package com.quameto.android.solitaires;

/**
 * Which game this build is. All false: Doublets; the other games' builds set theirs at start.
 */
public class D {
    public static boolean klondikeGame;
    public static boolean spideretteGame;
    public static boolean spiderGame;
    public static boolean gladiatorGame;
    public static boolean pyramidGame;
}
