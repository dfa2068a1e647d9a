package unnamed;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * Opens the browsers of a run on the setup's WebDriver server and reads the element locators of a
 * sheet. Each thread has its own current driver.
 */
public class DriverFactory {
    /**
     * current holds each thread's own driver for quitDriver; drivers holds the drivers of every
     * thread, for quitAll.
     */
    private static final ThreadLocal<WebDriver> current = new ThreadLocal<>();
    private static final Set<WebDriver> drivers = ConcurrentHashMap.newKeySet();

    /** A driver at the setup's Server URL, or null after an error row. */
    public static WebDriver createDriver(Options options, ReportWriter reporter) {
        try {
            DesiredCapabilities caps = new DesiredCapabilities(options.getCapabilities());
            // An empty version leaves the capability unset.
            if (options.getBrowserVersion().length() > 0)
                caps.setCapability("browserVersion", options.getBrowserVersion());
            WebDriver driver = new RemoteWebDriver(new URL(options.getServerUrl()), caps);
            // Set before returning, so quitDriver on this thread finds the driver. A second driver
            // on the same thread replaces it here, but it stays in drivers.
            current.set(driver);
            drivers.add(driver);
            return driver;
        } catch (Exception ex) {
            reporter.writeErrorRow("ERROR starting driver at " + options.getServerUrl() + ": " + ex);
            return null;
        }
    }

    /** Element name (column B) to its locator type (F) and value (G), for every row that has both. */
    public static void loadLocators(WebDriver driver, XSSFSheet sheet, ResultWriter resultWriter, Platform p, String sheetName) {
        Map<String, ElementInfo> locators = new HashMap<>();
        // Row 0 is the header. A missing row reads as "" and is skipped. A name that comes again
        // replaces the earlier locator.
        for (int i = 1; i <= sheet.getLastRowNum(); i++) {
            Row row = sheet.getRow(i);
            String name = ExcelUtil.getRowCellValue(row, 1);
            String type = ExcelUtil.getRowCellValue(row, 5);
            if (name.length() > 0 && type.trim().length() > 0)
                locators.put(name, new ElementInfo(name, type, ExcelUtil.getRowCellValue(row, 6)));
        }
        // StepExecutor.other looks names up in this map.
        resultWriter.setLocators(locators);
    }

    public static WebDriver getScreenshotDriver(WebDriver driver) {
        // Lets a remote driver be cast to interfaces its capabilities allow, such as taking
        // screenshots.
        return new Augmenter().augment(driver);
    }

    /** Quits the calling thread's driver. */
    public static void quitDriver() {
        WebDriver driver = current.get();
        // Removed before quitting, so even a failing quit leaves no driver behind for this thread.
        current.remove();
        if (driver != null)
            quit(driver);
    }

    public static void quitAll() {
        // The concurrent key set tolerates quit removing entries during this loop.
        for (WebDriver driver : drivers)
            quit(driver);
    }

    private static void quit(WebDriver driver) {
        // Quit errors are swallowed, so quitAll goes on to the next driver.
        drivers.remove(driver);
        try {
            driver.quit();
        } catch (Exception ignored) {}
    }
}
