package unnamed;

/**
 * Starts a run from the working directory: config/, tests/ and output/ must be there.
 */
public class Main {
    public static void main(String[] args) {
        ReportWriter reporter = new ReportWriter();
        ReportSettings settings = new ReportSettings(reporter);
        // The reporter and the settings refer to each other, so the settings are handed back once
        // both exist.
        reporter.setSettings(settings);
        new TestRunner(reporter, settings).runAll();
    }
}
