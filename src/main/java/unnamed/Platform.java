package unnamed;

/**
 * The platform a setup runs on, from its platformName capability.
 */
public enum Platform {
    ANDROID("Android"),
    IOS("iOS"),
    WINDOWS("Windows"),
    UNKNOWN("Unknown");

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    /**
     * The display form, e.g. "iOS"; name() gives the constant.
     */
    public String getName() {
        return name;
    }
}
