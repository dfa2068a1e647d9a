package unnamed;

/**
 * Flag states, each holding the lowercase text compared with a published flag's data value.
 */
public enum FlagState {
    ON("on"),
    OFF("off"),
    TEST("test");

    private final String value;

    FlagState(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
