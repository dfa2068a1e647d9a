package unnamed;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Decides whether a feature switch is on by fetching a feature flag web page with Jsoup, finding
 * the embedded block for the switch's key and reading its state and version. Trial-allowed
 * switches are off without a fetch, a test state defers to whether the license trial is active,
 * and any failure or absent flag counts as off.
 */
public class SwitchChecker {
    public static boolean isEnabled(FeatureSwitch featureSwitch) {
        // Switches allowing trial return false before any network call.
        if(featureSwitch.isTrialAllowed()) {
            return false;
        }

        FlagState flag = fetchFlagState(featureSwitch);

        if (flag == FlagState.TEST) {
            return LicenseInfo.isTrialActive();
        }

        return flag == FlagState.ON;
    }

    private static FlagState fetchFlagState(FeatureSwitch featureSwitch) {
        try {
            // The first element whose data-code attribute contains id="<key>" is re-parsed as
            // HTML, and its first element carrying a data attribute supplies the state and
            // version.
            Document doc = Jsoup.connect("https://sites.example/view/featureflags").get();
            Element body = doc.body();
            Elements elements = body.getElementsByAttribute("data-code");
            String flagData = null, version = null;
            for (Element e : elements) {
                if (e.attr("data-code").contains("id=\"" +
                        featureSwitch.getValue() + "\"")) {
                    Element flag = Jsoup.parse(e.attr("data-code"));
                    Elements flags = flag.getElementsByAttribute("data");
                    if (flags.size() >= 1) {
                        flagData = flags.get(0).attr("data");
                        version = flags.get(0).attr("version");
                    }
                    break;
                }
            }

            if (FlagState.TEST.getValue().equals(flagData)) {
                int v;
                try {
                    v = Integer.parseInt(version);
                }catch (Exception e){
                    v = Integer.MIN_VALUE;
                }
                // A flag applies only when the switch's minVersion is at least the published
                // version: minVersion 1 with version "1" keeps the state, with "2" gives OFF; a
                // missing or non-numeric version becomes Integer.MIN_VALUE, so it always passes.
                if (featureSwitch.getMinVersion() >= v) {
                    return FlagState.TEST;
                } else {
                    return FlagState.OFF;
                }
            } else if (FlagState.ON.getValue().equals(flagData)) {
                int v;
                try {
                    v = Integer.parseInt(version);
                }catch (Exception e){
                    v = Integer.MIN_VALUE;
                }
                if (featureSwitch.getMinVersion() >= v) {
                    return FlagState.ON;
                } else {
                    return FlagState.OFF;
                }
            }
            return FlagState.OFF;
        } catch (Exception e) {
            return FlagState.OFF;
        }
    }
}
