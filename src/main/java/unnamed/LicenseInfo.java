package unnamed;

import org.jsoup.Jsoup;

/**
 * The licence state of this run. Every run is a trial until the licence service, on the same site
 * as the feature flags, answers a clear yes for the credentials' email and key.
 */
public class LicenseInfo {
    private static final String LICENSE_URL = "https://sites.example/view/license";

    /**
     * Only verify changes this, and only to false.
     */
    public static boolean trialVersion = true;

    public static boolean isTrialActive() {
        return trialVersion;
    }

    /** Any refusal or failure leaves the run a trial. */
    public static void verify(ReportWriter report, ReportSettings settings) {
        try {
            String answer = Jsoup.connect(LICENSE_URL).data("email", settings.getEmail())
                    .data("key", settings.getApiKey()).ignoreContentType(true).post().text().trim();
            // The page text is trimmed and compared ignoring case. Any other answer, including an
            // error page, keeps the trial.
            if (answer.equalsIgnoreCase("yes")) {
                trialVersion = false;
                return;
            }
            System.out.println(">>> License not verified: running as a trial version");
        } catch (Exception ex) {
            System.out.println(">>> License could not be verified, running as a trial version: " + ex);
        }
    }
}
