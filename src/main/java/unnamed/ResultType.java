package unnamed;

/**
 * The result of one step. K and C come from a failure row whose flags stop the workbook (k) or
 * end the sheet (c); StepExecutor hands them on as STOPPED and COMPLETED.
 */
public enum ResultType {
    PASS,
    /**
     * An action that ran without error; it checks nothing.
     */
    UNDETERMINED,
    STANDARD_FAIL,
    ERROR,
    K,
    C,
    STOPPED,
    COMPLETED
}
