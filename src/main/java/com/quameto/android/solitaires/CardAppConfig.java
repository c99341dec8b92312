package com.quameto.android.solitaires;

/**
 * The app's config: which features this build offers.
 */
public class CardAppConfig {

    private final FeaturesConfig featuresConfig = new FeaturesConfig();

    public FeaturesConfig getFeaturesConfig() {
        return featuresConfig;
    }

    public static class FeaturesConfig {
        // Play Games (global leaderboards, cloud save game):
        public boolean gPlusEnabled = true;
    }
}
