package unnamed;

/**
 * Names each feature switch by the key searched for on the flag page and by a minimum version that
 * the published flag version must not exceed; every constant uses the two-argument constructor, so
 * trialAllowed is false for each.
 */
public enum FeatureSwitch {
    MAIN_SWITCH("main_switch", 1),
    APP_SWITCH("app_switch", 1),
    DISABLE_FIREBASE_DATA("disable_firebase_data", 1),
    USE_MOBILE_HEALENIUM("use_mobile_healenium", 1);

    private final String value;
    private final int minVersion;
    private final boolean trialAllowed;

    FeatureSwitch(String value, int minVersion, boolean trialAllowed) {
        this.value = value;
        this.minVersion = minVersion;
        this.trialAllowed = trialAllowed;
    }

    FeatureSwitch(String value, int minVersion) {
        this.value = value;
        this.minVersion = minVersion;
        trialAllowed = false;
    }

    String getValue() {
        return value;
    }

    int getMinVersion() {
        return minVersion;
    }

    boolean isTrialAllowed() {
        return trialAllowed;
    }
}
