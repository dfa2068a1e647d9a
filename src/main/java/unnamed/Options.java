package unnamed;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Holds one test setup: base URL, test type, browser version, server URL, a mobile-only flag and
 * WebDriver capabilities, and derives the target platform from those capabilities when they are
 * set. Strings start empty and the platform UNKNOWN until setters run.
 */
public class Options {
    private String baseUrl, testType, browserVersion, serverUrl;
    private boolean onlyRunMobile;
    private DesiredCapabilities capabilities;
    private Platform platform;

    /**
     * Empty strings rather than null let callers such as the config loader check length directly;
     * capabilities stay null until setCapabilities is called.
     */
    public Options() {
        baseUrl = "";
        testType = "";
        onlyRunMobile = false;
        browserVersion = "";
        serverUrl = "";
        capabilities = null;
        platform = Platform.UNKNOWN;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String type) {
        testType = type;
    }

    public boolean isOnlyRunMobile() {
        return onlyRunMobile;
    }

    public void setOnlyRunMobile(boolean onlyRunMobile) {
        this.onlyRunMobile = onlyRunMobile;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String version) {
        browserVersion = version;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public DesiredCapabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(DesiredCapabilities caps) {
        capabilities = caps;
        // Expects caps to be non-null and to hold a platformName capability, because toString is
        // called on its value; a value equal to a platform's name ignoring case selects that
        // platform, and any other value gives UNKNOWN.
        String name = capabilities.getCapability("platformName").toString();
        if(Platform.ANDROID.getName().equalsIgnoreCase(name)){
            platform = Platform.ANDROID;
        } else if (Platform.IOS.getName().equalsIgnoreCase(name)){
            platform = Platform.IOS;
        } else if (Platform.WINDOWS.getName().equalsIgnoreCase(name)){
            platform = Platform.WINDOWS;
        } else {
            platform = Platform.UNKNOWN;
        }
    }

    public Platform getPlatform(){
        return platform;
    }
}
