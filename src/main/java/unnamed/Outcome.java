package unnamed;

/**
 * What a failed or broken step reports: its status ("FAIL" or "ERROR"), the actual value and the
 * text for the diff column.
 */
public class Outcome {
    /**
     * Immutable. For an ERROR, StepExecutor puts the exception text in both actual and diff.
     */
    private final String status;
    private final String actual;
    private final String diff;

    public Outcome(String status, String actual, String diff) {
        this.status = status;
        this.actual = actual;
        this.diff = diff;
    }

    public String getStatus() {
        return status;
    }

    public String getActual() {
        return actual;
    }

    public String getDiff() {
        return diff;
    }
}
