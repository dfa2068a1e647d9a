/*
 * Holds one spreadsheet step as it passes between callers: the driver, platform, test name and
 * base URL, the sheet being read, and the current row index with that row's description, element
 * name, action, value and tag. It also carries the locator, settings, options and the shared
 * ResultWriter. One constructor takes a local workbook and sheet, another a Google spreadsheet
 * with its rows and value ranges, and each leaves the other source's fields null. buildLocatorName
 * forms the same shape of name, "sheet" plus a capitalized label and element name, that
 * TestGenerator writes as page-object fields.
 */
package unnamed;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;

public class SheetContext {

    /**
     * Only locator, rowCount, action, value, tag and dirty have setters; every other field is
     * fixed once constructed.
     */
    private WebDriver driver;
    private String baseUrl;
    private String testName;
    private XSSFSheet sheet;
    private XSSFWorkbook workbook;
    private Spreadsheet spreadsheet;
    private Sheet sheetProperties;
    /**
     * Rows of the Google sheet; copies share this same list object, so changes to its contents
     * show in all of them.
     */
    private List<List<Object>> rows;
    /**
     * Index of the current row; setRowCount moves a context to another row without building a new
     * one.
     */
    private int rowCount;
    private String description;
    private String elementName;
    private String action;
    private String value;
    private String tag;
    private ElementInfo locator;
    private ReportSettings config;
    /**
     * False on construction; the copy constructor carries the source's value over.
     */
    private boolean dirty;
    private Options options;
    private ResultWriter resultWriter;
    private Platform platform;
    private List<ValueRange> valueRanges;

    /**
     * Leaves every field null, 0 or false, so buildLocatorName then fails on the null config.
     */
    public SheetContext() {

    }

    public SheetContext(WebDriver driver, Platform platform, String testName, String baseUrl, XSSFWorkbook workbook, XSSFSheet sheet, int rowCount, String description, String elementName, String action, String value, String tag, ElementInfo locator, ReportSettings config, Options options, ResultWriter resultWriter) {
        this.driver = driver;
        this.platform = platform;
        this.testName = testName;
        this.baseUrl = baseUrl;
        this.workbook = workbook;
        this.sheet = sheet;
        this.rowCount = rowCount;
        this.description = description;
        this.elementName = elementName;
        this.action = action;
        this.value = value;
        this.tag = tag;
        this.locator = locator;
        this.config = config;
        this.options = options;
        this.resultWriter = resultWriter;

        // valueRanges is never assigned here, so like these Google fields it stays null for local
        // sheets.
        this.spreadsheet = null;
        this.sheetProperties = null;
        this.rows = null;
        this.dirty = false;
    }

    public SheetContext(WebDriver driver, Platform platform, String testName, String baseUrl, Spreadsheet spreadsheet, Sheet sheet, List<List<Object>> rows, List<ValueRange> valueRanges, int rowCount, String description, String elementName, String action, String value, String tag, ElementInfo locator, ReportSettings config, Options options, ResultWriter resultWriter) {
        this.driver = driver;
        this.platform = platform;
        this.testName = testName;
        this.baseUrl = baseUrl;
        this.spreadsheet = spreadsheet;
        this.sheetProperties = sheet;
        this.rowCount = rowCount;
        this.description = description;
        this.elementName = elementName;
        this.action = action;
        this.value = value;
        this.tag = tag;
        this.locator = locator;
        this.config = config;
        this.options = options;
        this.resultWriter = resultWriter;
        this.rows = rows;
        this.valueRanges = valueRanges;

        // The local fields stay null, so buildLocatorName only works here when
        // config.isGoogleSheetsEnabled() is true.
        this.workbook = null;
        this.sheet = null;
        this.dirty = false;
    }

    /**
     * Copies references, not objects: the driver, workbook, rows list, value ranges and locator
     * are shared with other, while reassigning a field of either later leaves the other unchanged.
     */
    public SheetContext(SheetContext other) {
        this.driver = other.driver;
        this.platform = other.platform;
        this.testName = other.testName;
        this.baseUrl = other.baseUrl;
        this.workbook = other.workbook;
        this.sheet = other.sheet;
        this.spreadsheet = other.spreadsheet;
        this.sheetProperties = other.sheetProperties;
        this.rowCount = other.rowCount;
        this.description = other.description;
        this.elementName = other.elementName;
        this.action = other.action;
        this.value = other.value;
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

    public String getDescription() {
        return description;
    }

    public String getElementName() {
        return elementName;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    public ElementInfo getLocator() {
        return locator;
    }

    /**
     * Replaces the locator only in this context; copies made earlier keep the old one.
     */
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

    public String getBaseUrl() {
        return baseUrl;
    }

    public Options getOptions() {
        return options;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Spreadsheet getSpreadsheet() {
        return spreadsheet;
    }

    public Sheet getSheetProperties() {
        return sheetProperties;
    }

    /**
     * Returns the stored list itself, so callers edit the same rows every copy sees.
     */
    public List<List<Object>> getRows() {
        return rows;
    }

    public List<ValueRange> getValueRanges() {
        return valueRanges;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setValue(String value) {
        this.value = value;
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
    public String buildLocatorName() {
        // config.isGoogleSheetsEnabled() picks which sheet field is read, so it must match the
        // constructor used or this throws a NullPointerException. The result is "sheet", the
        // capitalized title, then the capitalized element name; title "Login" with element name
        // "x" gives "sheetLoginX".
        if (config.isGoogleSheetsEnabled()) return String.format("sheet%s", (CommandCodeFormatter.capitalize(this.sheetProperties.getProperties().getTitle()) + CommandCodeFormatter.capitalize(this.elementName)));
        else return String.format("sheet%s", CommandCodeFormatter.capitalize(this.sheet.getSheetName()) + CommandCodeFormatter.capitalize(this.elementName));
    }

    /**
     * Same as buildLocatorName but with the given element name instead of the step's own.
     */
    public String buildLocatorNameFor(String name) {
        // Fails with the same NullPointerException as buildLocatorName when the settings flag and
        // the constructor used disagree; title "Login" with name "y" gives "sheetLoginY".
        if (config.isGoogleSheetsEnabled()) return String.format("sheet%s", (CommandCodeFormatter.capitalize(this.sheetProperties.getProperties().getTitle()) + CommandCodeFormatter.capitalize(name)));
        else return String.format("sheet%s", CommandCodeFormatter.capitalize(this.sheet.getSheetName()) + CommandCodeFormatter.capitalize(name));
    }
}
