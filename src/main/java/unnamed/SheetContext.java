package unnamed;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;

/**
 * Per-sheet state for one run. The workbook/sheet fields serve local files and the
 * spreadsheet/sheetProperties/rows fields serve remote ones; each constructor sets the other group
 * to null.
 */
public class SheetContext {

    private WebDriver driver;
    private String className;
    private String testName;
    private XSSFSheet sheet;
    private XSSFWorkbook workbook;
    private Spreadsheet spreadsheet;
    private Sheet sheetProperties;
    private List<List<Object>> rows;
    private int rowCount;
    private String passCount;
    private String failCount;
    private String skipCount;
    private String errorCount;
    private String tag;
    private ElementInfo locator;
    private ReportSettings config;
    private boolean dirty;
    private Options options;
    private ResultWriter resultWriter;
    private Platform session;
    private List<ValueRange> valueRanges;

    public SheetContext() {

    }

    public SheetContext(WebDriver driver, Platform session, String testName, String className, XSSFWorkbook workbook, XSSFSheet sheet, int rowCount, String passCount, String failCount, String skipCount, String errorCount, String tag, ElementInfo locator, ReportSettings config, Options options, ResultWriter resultWriter) {
        this.driver = driver;
        this.session = session;
        this.testName = testName;
        this.className = className;
        this.workbook = workbook;
        this.sheet = sheet;
        this.rowCount = rowCount;
        this.passCount = passCount;
        this.failCount = failCount;
        this.skipCount = skipCount;
        this.errorCount = errorCount;
        this.tag = tag;
        this.locator = locator;
        this.config = config;
        this.options = options;
        this.resultWriter = resultWriter;

        // The remote fields stay null here, and valueRanges is left at its default null.
        this.spreadsheet = null;
        this.sheetProperties = null;
        this.rows = null;
        this.dirty = false;
    }

    public SheetContext(WebDriver driver, Platform session, String testName, String className, Spreadsheet spreadsheet, Sheet sheet, List<List<Object>> rows, List<ValueRange> valueRanges, int rowCount, String passCount, String failCount, String skipCount, String errorCount, String tag, ElementInfo locator, ReportSettings config, Options options, ResultWriter resultWriter) {
        this.driver = driver;
        this.session = session;
        this.testName = testName;
        this.className = className;
        this.spreadsheet = spreadsheet;
        this.sheetProperties = sheet;
        this.rowCount = rowCount;
        this.passCount = passCount;
        this.failCount = failCount;
        this.skipCount = skipCount;
        this.errorCount = errorCount;
        this.tag = tag;
        this.locator = locator;
        this.config = config;
        this.options = options;
        this.resultWriter = resultWriter;
        this.rows = rows;
        this.valueRanges = valueRanges;

        // The local fields stay null, so buildSheetName only works here when
        // config.isGoogleSheetsEnabled() is true.
        this.workbook = null;
        this.sheet = null;
        this.dirty = false;
    }

    /**
     * Shallow copy: the rows, valueRanges, workbook and writer are shared with the source context,
     * not duplicated.
     */
    public SheetContext(SheetContext other) {
        this.driver = other.driver;
        this.session = other.session;
        this.testName = other.testName;
        this.className = other.className;
        this.workbook = other.workbook;
        this.sheet = other.sheet;
        this.spreadsheet = other.spreadsheet;
        this.sheetProperties = other.sheetProperties;
        this.rowCount = other.rowCount;
        this.passCount = other.passCount;
        this.failCount = other.failCount;
        this.skipCount = other.skipCount;
        this.errorCount = other.errorCount;
        this.tag = other.tag;
        this.locator = other.locator;
        this.config = other.config;
        this.options = other.options;
        this.resultWriter = other.resultWriter;
        this.rows = other.rows;
        this.valueRanges = other.valueRanges;

        this.dirty = other.dirty;
    }

    public XSSFWorkbook getWorkbook() {
        return workbook;
    }

    public XSSFSheet getSheet() {
        return sheet;
    }

    public int getRowCount() {
        return rowCount;
    }

    public String getPassCount() {
        return passCount;
    }

    public String getFailCount() {
        return failCount;
    }

    public String getSkipCount() {
        return skipCount;
    }

    public String getErrorCount() {
        return errorCount;
    }

    public String getTag() {
        return tag;
    }

    public ElementInfo getLocator() {
        return locator;
    }

    public void setLocator(ElementInfo locator) {
        this.locator = locator;
    }

    public String getTestName() {
        return testName;
    }

    public WebDriver getDriver() {
        return driver;
    }

    public ResultWriter getResultWriter() {
        return resultWriter;
    }

    public ReportSettings getConfig() {
        return config;
    }

    public String getClassName() {
        return className;
    }

    public Options getOptions() {
        return options;
    }

    public Platform getSession() {
        return session;
    }

    public Spreadsheet getSpreadsheet() {
        return spreadsheet;
    }

    public Sheet getSheetProperties() {
        return sheetProperties;
    }

    public List<List<Object>> getRows() {
        return rows;
    }

    public List<ValueRange> getValueRanges() {
        return valueRanges;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setSkipCount(String skipCount) {
        this.skipCount = skipCount;
    }

    public void setErrorCount(String errorCount) {
        this.errorCount = errorCount;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    // helper methods
    public String buildSheetName() {
        // config.isGoogleSheetsEnabled() picks which sheet field is read, so it must match the
        // constructor used or this throws a NullPointerException. The result is "sheet", the
        // capitalized title, then the capitalized failCount; title "Login" with failCount "x" gives
        // "sheetLoginX".
        if (config.isGoogleSheetsEnabled()) return String.format("sheet%s", (CommandCodeFormatter.capitalize(this.sheetProperties.getProperties().getTitle()) + CommandCodeFormatter.capitalize(this.failCount)));
        else return String.format("sheet%s", CommandCodeFormatter.capitalize(this.sheet.getSheetName()) + CommandCodeFormatter.capitalize(this.failCount));
    }

    /**
     * Same as buildSheetName but with the given suffix instead of failCount.
     */
    public String buildSheetNameWith(String value) {
        if (config.isGoogleSheetsEnabled()) return String.format("sheet%s", (CommandCodeFormatter.capitalize(this.sheetProperties.getProperties().getTitle()) + CommandCodeFormatter.capitalize(value)));
        else return String.format("sheet%s", CommandCodeFormatter.capitalize(this.sheet.getSheetName()) + CommandCodeFormatter.capitalize(value));
    }
}
