package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Builds the run configuration at construction: credentials come from a properties file, then the
 * first sheet of config/config.xlsx gives the data-driven, report and parallel flags and one
 * Options per setup row, and optional named sheets add Google Sheets ids and Java output folders.
 * After loading, the license check runs and the trial limit may turn parallel off, so getters
 * reflect state fixed by the constructor apart from setParallel. Exceptions while loading are
 * passed to the report's failAndExit.
 */
public class ReportSettings {
    private String email;
    private String apiKey;
    private List<Options> setups;
    private boolean dataDriven;
    private boolean parallel;
    private boolean reportEnabled;
    private int maxParallel;
    private boolean javaFileSetupEnabled;
    private String javaTestDir, javaPageObjectDir, javaTestObjectDir;
    private boolean googleSheetsEnabled;
    private String testFolderId;
    private String googleSheetId;
    private String dataFileId;
    private String googleSheetSetting0;
    private String googleSheetSetting1;
    private String googleSheetSetting2;
    private String googleSheetSetting3;

    private String googleSheetSetting4;

    public ReportSettings(ReportWriter report) {
        try {
            System.out.println(">>> Reading config file...");
            // Credentials load first, so a bad email stops the run before the workbook is opened.
            loadCredentials(report);
            setups = new ArrayList<>();
            FileInputStream fis = new FileInputStream(new File("config/config.xlsx"));
            XSSFWorkbook wb = new XSSFWorkbook(fis);
            XSSFSheet sheet = wb.getSheetAt(0);

            // Cell values are compared with spaces removed and case ignored, so " YES " counts as
            // yes.
            dataDriven = ExcelUtil.readCell(sheet, 0, 1).
                    replace(" ", "").equalsIgnoreCase("yes");

            String par = ExcelUtil.readCell(sheet, 2, 1).
                    replace(" ", "");

            // The parallel cell takes yes/no or a number: "yes" enables parallel with maxParallel
            // left at Integer.MAX_VALUE because parsing fails, "4" parses to 4.0, truncated to
            // maxParallel 4 with parallel forced true, and "no" leaves parallel false and the cap
            // at Integer.MAX_VALUE.
            parallel = par.equalsIgnoreCase("yes");
            try {
                maxParallel = (int) Double.parseDouble(par);
                parallel = true;
            } catch (Exception ex){
                maxParallel = Integer.MAX_VALUE;
            }

            reportEnabled = ExcelUtil.readCell(sheet, 1, 1).
                    replace(" ", "").equalsIgnoreCase("yes");

            // Setups are read from index 7 upward until cell (1, i) is empty or reads end, and the
            // key for each value is taken from index 6, so adding a setup needs only another
            // filled row.
            for (int i = 7; ExcelUtil.readCell(sheet, 1, i).length() > 0 &&
                    !ExcelUtil.readCell(sheet, 1, i).equalsIgnoreCase("end"); i++) {
                Options setup = new Options();
                // Header width is recounted for each setup; index 0 is skipped by the inner loop,
                // and empty values are skipped so they neither set a field nor add a capability.
                int columns = ExcelUtil.getColumnCount(sheet, 6);
                DesiredCapabilities caps = new DesiredCapabilities();
                for (int j = 1; j < columns; j++) {
                    String val = ExcelUtil.readCell(sheet, j, i);
                    if (val.length() == 0) {
                        continue;
                    }
                    // Five known header names, matched with spaces removed and case ignored, fill
                    // Options fields; every other header becomes a capability under its header
                    // text as written, with the cell text as a string value.
                    String key = ExcelUtil.readCell(sheet, j, 6);
                    if (key.replace(" ", "").equalsIgnoreCase("TestType")) {
                        setup.setTestType(val);
                    } else if (key.replace(" ", "").
                            equalsIgnoreCase("OnlyRunMobile")) {
                        setup.setOnlyRunMobile(val.equalsIgnoreCase("yes"));
                    } else if (key.replace(" ", "").equalsIgnoreCase("baseURL")) {
                        setup.setBaseUrl(val);
                    } else if (key.replace(" ", "").
                            equalsIgnoreCase("BrowserVersion")) {
                        setup.setBrowserVersion(val);
                    } else if (key.replace(" ", "").equalsIgnoreCase("ServerURL")) {
                        setup.setServerUrl(val);
                    } else {
                        caps.setCapability(key, val);
                    }
                }
                // Capabilities must include platformName here, or setCapabilities throws and the
                // outer catch reports a config error.
                setup.setCapabilities(caps);

                // A setup is kept only when both test type and server URL are non-empty; otherwise
                // failAndExit is called with the reason.
                if (setup.getTestType().length() > 0 &&
                        setup.getServerUrl().length() > 0) {
                    setups.add(setup);
                } else {
                    report.failAndExit("ERROR: All setup configurations must have " +
                            "Test type and Server URL specified");
                }
            }

            // Google Sheets setup runs after dataDriven is read, because it checks dataDriven to
            // decide whether a data file id is required.
            javaFileSetupEnabled = false;
            loadGoogleSheetsSetup(wb, report);
            loadJavaFileSetup(wb);

            fis.close();
            wb.close();
            System.out.println(">>> DONE");
        } catch (Exception ex) {
            ex.printStackTrace();
            report.failAndExit("Error with config file. Please check that " +
                    "all values are filled in properly. Remember to use the template " +
                    "provided. " + ex.toString());
        }

        // The license check and trial limit run after loading so enforceTrialLimit sees the parsed
        // parallel value and can override it.
        LicenseInfo.verify(report, this);
        enforceTrialLimit(report);

        if (isReportEnabled()) {
            report.createGranularSheet();
        }
    }

    /**
     * Reads email and key from a properties file at a path relative to the working directory; a
     * missing key becomes an empty string.
     */
    private void loadCredentials(ReportWriter report) {
        try {
            Properties prop = new Properties();
            File file = new File(
                    "../Credentials/Examplesoft Automation Credentials.txt");
            FileInputStream fis = new FileInputStream(file);
            prop.load(fis);
            fis.close();

            if (prop.containsKey("email")) {
                email = prop.getProperty("email");
                if (email == null) {
                    email = "";
                }
            } else {
                email = "";
            }

            if (prop.containsKey("key")) {
                apiKey = prop.getProperty("key");
                if (apiKey == null) {
                    apiKey = "";
                }
            } else {
                apiKey = "";
            }

            // An email without @ writes an error row, closes report output and exits the JVM with
            // status 1 directly rather than through failAndExit.
            if (!email.contains("@")) {
                System.out.println(">>> ERROR: Email required in credentials file!");
                report.writeErrorRow("ERROR: Email required in credentials file!");
                report.closeOutput();
                System.exit(1);
            }
        } catch (Exception ex) {
            System.out.println("ERROR loading credentials\n");
            ex.printStackTrace();
            report.failAndExit("ERROR loading credentials: " + ex.toString());
        }
    }

    /**
     * Reads the optional "Java File Setup" sheet; a missing sheet or a cell (0,1) not saying yes
     * disables it with empty folders.
     */
    private void loadJavaFileSetup(XSSFWorkbook wb) {
        XSSFSheet sheet;
        try {
            sheet = wb.getSheet("Java File Setup");
        }catch (Exception e){
            return;
        }
        if (sheet == null || !ExcelUtil.readCell(sheet, 0, 1).
                replace(" ", "").equalsIgnoreCase("yes")) {
            javaFileSetupEnabled = false;
            javaTestDir = "";
            javaPageObjectDir = "";
            javaTestObjectDir = "";
            return;
        }
        javaFileSetupEnabled = true;
        // Each folder falls back to output/ when blank and gets a trailing slash unless it already
        // ends in / or \, so "gen" becomes "gen/" and callers can append file names directly.
        javaTestDir = ExcelUtil.readCell(sheet, 1, 1);
        if (javaTestDir.isEmpty()) {
            javaTestDir = "output/";
        }
        javaPageObjectDir = ExcelUtil.readCell(sheet, 2, 1);
        if (javaPageObjectDir.isEmpty()) {
            javaPageObjectDir = "output/";
        }
        javaTestObjectDir = ExcelUtil.readCell(sheet, 3, 1);
        if (javaTestObjectDir.isEmpty()) {
            javaTestObjectDir = "output/";
        }
        if (!javaTestDir.endsWith("/") && !javaTestDir.endsWith("\\")) {
            javaTestDir = javaTestDir + "/";
        }
        if (!javaPageObjectDir.endsWith("/") && !javaPageObjectDir.endsWith("\\")) {
            javaPageObjectDir = javaPageObjectDir + "/";
        }
        if (!javaTestObjectDir.endsWith("/") && !javaTestObjectDir.endsWith("\\")) {
            javaTestObjectDir = javaTestObjectDir + "/";
        }
    }

    /**
     * Reads the optional "Google Sheets Setup" sheet; when it is absent or not enabled, all ids
     * and the five settings become empty strings rather than null.
     */
    private void loadGoogleSheetsSetup(XSSFWorkbook wb, ReportWriter report) {
        XSSFSheet sheet;
        try {
            sheet = wb.getSheet("Google Sheets Setup");
        }catch (Exception e){
            return;
        }
        if (sheet == null || !ExcelUtil.readCell(sheet, 0, 1).
                replace(" ", "").equalsIgnoreCase("yes")) {
            googleSheetsEnabled = false;
            testFolderId = "";
            googleSheetId = "";
            dataFileId = "";
            googleSheetSetting0 = "";
            googleSheetSetting1 = "";
            googleSheetSetting2 = "";
            googleSheetSetting3 = "";
            googleSheetSetting4 = "";
            return;
        }

        googleSheetsEnabled = true;
        testFolderId = ExcelUtil.readCell(sheet, 1, 1);
        googleSheetId = ExcelUtil.readCell(sheet, 2, 1);
        dataFileId = ExcelUtil.readCell(sheet, 3, 1);
        // The five settings come from index 7 at positions 0 to 4, while the ids sit at positions
        // 1 to 3 of index 1.
        googleSheetSetting0 = ExcelUtil.readCell(sheet, 0, 7);
        googleSheetSetting1 = ExcelUtil.readCell(sheet, 1, 7);
        googleSheetSetting2 = ExcelUtil.readCell(sheet, 2, 7);
        googleSheetSetting3 = ExcelUtil.readCell(sheet, 3, 7);
        googleSheetSetting4 = ExcelUtil.readCell(sheet, 4, 7);

        // Once the sheet is enabled a test folder id is always required, and a data file id only
        // when the run is data-driven.
        if (testFolderId.length() == 0) {
            report.failAndExit("ERROR: Test folder id is required for google " +
                    "sheets setup");
        }

        if (dataDriven && dataFileId.isEmpty()) {
            report.failAndExit("ERROR: Data file id is required in order to " +
                    "gather data");
        }
    }

    /**
     * In the trial version parallel is switched off with an error row; maxParallel keeps its
     * parsed value.
     */
    private void enforceTrialLimit(ReportWriter report) {
        if (LicenseInfo.trialVersion && isParallel()) {
            report.writeErrorRow("Parallel execution is not supported in this " +
                    "trial version. Contact Examplesoft to license and support " +
                    "the development of our codeless automation framework");
            setParallel(false);
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers affect these settings.
     */
    public List<Options> getSetups() {
        return setups;
    }

    public String getEmail() {
        return email;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isDataDriven() {
        return dataDriven;
    }

    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public boolean isGoogleSheetsEnabled() {
        return googleSheetsEnabled;
    }

    public String getTestFolderId() {
        return testFolderId;
    }

    public String getGoogleSheetId() {
        return googleSheetId;
    }

    public String getDataFileId() {
        return dataFileId;
    }

    public String getGoogleSheetSetting0() {
        return googleSheetSetting0;
    }

    public String getGoogleSheetSetting1() {
        return googleSheetSetting1;
    }

    public String getGoogleSheetSetting2() {
        return googleSheetSetting2;
    }

    /**
     * Integer.MAX_VALUE when the parallel cell was not a number.
     */
    public int getMaxParallel() {
        return maxParallel;
    }

    public String getGoogleSheetSetting3() {
        return googleSheetSetting3;
    }

    public String getGoogleSheetSetting4() {
        return googleSheetSetting4;
    }

    public boolean isJavaFileSetupEnabled() {
        return javaFileSetupEnabled;
    }

    public String getJavaTestDir() {
        return javaTestDir;
    }

    public String getJavaPageObjectDir() {
        return javaPageObjectDir;
    }

    public String getJavaTestObjectDir() {
        return javaTestObjectDir;
    }
}
