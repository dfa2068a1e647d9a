/*
 * Runs spreadsheet-driven browser tests: each workbook, read from ./tests as .xlsx or fetched from
 * Google Sheets, is executed once per configured option with a Selenium driver. runAll hands the
 * options to runSuites, either all on one thread or one option per parallel task, and runSuites
 * opens each workbook, reads its first-sheet settings through readBaseUrl and the two flag
 * helpers, then calls runWorkbook. runWorkbook either repeats a steps sheet once per data-sheet
 * row or walks every test sheet in turn, building a SheetContext per row through newContext and
 * passing it to StepExecutor. readBaseUrl must run before the flag helpers and runWorkbook,
 * because it sets the per-thread homeUrlFound that they read. A static set of running sheet names
 * keeps parallel threads off the same workbook, and saveAndClose writes local workbooks back to
 * their files.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;

import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;

/**
 * One runner serves every configured option; in parallel mode several threads share it, so
 * per-workbook state lives in locals or in the thread-local flag.
 */
public class TestRunner {

    /** The file names in tests/, or with Google Sheets the spreadsheet ids of the test folder. */
    private final List<String> testFiles;
    /**
     * Receives step, error, summary and granular rows, and is closed once by runAll after all
     * suites finish.
     */
    private final ReportWriter reporter;
    /**
     * Supplies the options list and the switches (parallel, report, Google Sheets, code
     * generation) that pick each branch below.
     */
    private final ReportSettings config;
    /** Per thread, since parallel options run workbooks on the same runner at once. */
    private final ThreadLocal<Boolean> homeUrlFound = ThreadLocal.withInitial(() -> false);

    /**
     * With code generation enabled, command templates are registered before any test is built. The
     * constructor scans ./tests for readable .xlsx files, or with Google Sheets lists the
     * spreadsheets of the test folder instead.
     */
    public TestRunner(ReportWriter reporter, ReportSettings config) {
        if(config.isJavaFileSetupEnabled())
            CommandTemplates.registerCommands();

        this.reporter = reporter;
        this.config = config;
        testFiles = new ArrayList<>();

        // With Google Sheets the local folder is never scanned, so the early return skips the
        // ./tests checks entirely.
        if (config.isGoogleSheetsEnabled()) {
            try {
                testFiles.addAll(GoogleSheetUploader.listSpreadsheets(config.getTestFolderId()));
            } catch (Exception ex) {
                reporter.failAndExit("ERROR: Could not list the google sheets of the test folder. " + ex);
            }
            return;
        }

        try {
            // File.listFiles returns null when ./tests is missing or is not a directory, which the
            // next check reports.
            File[] files = new File("./tests").listFiles();

            if (files == null) {
                System.out.println("No files found in test folder.");
                reporter.failAndExit("ERROR: Make sure tests folder exists in project dir.");
            } else {
                for (File file : files) {
                    if (file != null && file.isFile() && file.canRead()) {
                        // The suffix test has no dot, so any readable file name ending in the
                        // letters xlsx is picked up.
                        if (file.getName().endsWith("xlsx")) {
                            // A name starting with "~" is a lock file beside an open workbook,
                            // hidden or not, and ends the run with an error.
                            if (!file.getName().startsWith("~"))
                                testFiles.add(file.getName());

                            else
                                reporter.failAndExit("ERROR: Make sure all excel test files are closed");
                        }
                    }
                }
            }
        } catch(Exception ex) {
            reporter.failAndExit("ERROR: Make sure tests folder exists in project dir. " + ex.toString());
        }
    }

    /**
     * parallelStream().forEach returns only after every option has finished, so closeOutput never
     * runs while a suite is still writing.
     */
    public void runAll() {
        int size = config.getSetups().size();

        // Parallel mode needs at least two setups; with one setup it runs on the calling thread
        // even when parallel is configured.
        if (config.isParallel() && size > 1)
            config.getSetups().parallelStream().forEach(option -> runSuites(Collections.singletonList(option), new ArrayList<>(testFiles)));
        else
            runSuites(config.getSetups(), testFiles);

        reporter.closeOutput();
    }

    /**
     * Runs every file for each option in order; totalTests counts across all options handled by
     * this call, not per option.
     */
    private void runSuites(List<Options> configuredOptions, List<String> testFiles) {
        int totalTests = 0;

        // The file list is a private copy per option in parallel mode, so files re-queued below
        // are appended only to this thread's list.
        for (Options options : configuredOptions) {
            Platform p = options.getPlatform();
            try {
                for (int i = 0; i < testFiles.size(); i++) {
                    String file = testFiles.get(i);

                    // With the trial flag, the third file processed in this call (totalTests
                    // already 2) writes an error row and ends the file loop for the current
                    // option.
                    if(LicenseInfo.trialVersion && totalTests >= 2) {
                        System.out.println(">>> Trial version does not support more than 2 test files. Please contact StreamLineQA to license and support the development of our codeless automation framework");
                        reporter.writeErrorRow("Trial version does not support more than 2 test files. Please contact StreamLineQA to license and support the development of our codeless automation framework");

                        break;
                    }

                    // The sheet name is the file name up to its first dot, so "login.v2.xlsx"
                    // gives "login"; the workbook is still saved back to its own file.
                    // A Google spreadsheet is named by its title instead, whole.
                    Spreadsheet spreadsheet = config.isGoogleSheetsEnabled() ? GoogleSheetUploader.getSpreadsheet(file) : null;
                    String sheetName = spreadsheet != null ? spreadsheet.getProperties().getTitle() : file.substring(0, file.indexOf("."));
                    // Only with reporting and parallel both on is a sheet name registered; the
                    // same workbook file would otherwise be run and written back by two option
                    // threads at once.
                    synchronized (lock) {
                        if (config.isReportEnabled() && config.isParallel()) {
                            // Set.add returns false when another thread already holds this sheet
                            // name.
                            if (!runningTests.add(sheetName)) {
                                // A busy file that is not the last entry goes to the end of the
                                // list, so the loop reaches it again later; the list grows by one
                                // each time.
                                if (i < testFiles.size() - 1) {
                                    //Test is already running in another thread, move it to the back of the queue to try again
                                    testFiles.add(file);
                                    continue;
                                } else {
                                    // For the last entry there is nothing to do in the meantime,
                                    // so it polls the set until the name is released or 3600000 ms
                                    // have passed.
                                    long startTime = System.currentTimeMillis();

                                    //Only run a maximum wait time of 60 minutes to prevent permanently waiting
                                    while (runningTests.contains(sheetName) && ((System.currentTimeMillis() - startTime) <= 3600000)) {}
                                    // After the wait the name is registered for this thread,
                                    // whether it was released or the time ran out.
                                    runningTests.add(sheetName);
                                }
                            }
                        }
                    }

                    System.out.println(">>> Starting " + sheetName + " test...");
                    // Each file gets its own ResultWriter, tagged with the next row id from the
                    // shared reporter.
                    ResultWriter resultWriter = new ResultWriter(reporter, config, sheetName, reporter.nextRowId());

                    long startTime = System.currentTimeMillis();

                    // The values are read once here and reused both to build the in-memory
                    // workbook and to give each remote SheetContext its sheet's values.
                    List<ValueRange> valueRanges = spreadsheet != null ? GoogleSheetUploader.readSheets(spreadsheet) : null;
                    // For Google spreadsheets no stream is opened; saveAndClose uses the null
                    // stream to know it must not write anything back.
                    FileInputStream fileInputStream = spreadsheet != null ? null : new FileInputStream(new File("./tests", file));

                    // Read excel file, or hold the spreadsheet's values in memory
                    XSSFWorkbook workbook = spreadsheet != null ? GoogleSheetUploader.toWorkbook(valueRanges) : new XSSFWorkbook(fileInputStream);

                    // Create evaluator to read formulas from excel sheet
                    FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
                    // Evaluating every formula caches its result in the cell, so cell reads later
                    // see computed values instead of formulas.
                    evaluator.evaluateAll();

                    TestGenerator testGenerator;
                    String testType, baseUrl;
                    boolean restartDriver, data;
                    testType = "";

                    // readBaseUrl sets homeUrlFound first; isRestartFlagSet and isDataFlagSet
                    // return false unless it did, so this order must stay.
                    baseUrl = readBaseUrl(workbook, options);
                    restartDriver = isRestartFlagSet(workbook);
                    data = isDataFlagSet(workbook);

                    testGenerator = new TestGenerator(sheetName, baseUrl, config, reporter);

                    try {
                        // Spaces are stripped and case lowered, so "Functional" becomes "f" and "
                        // smoke " becomes "s"; anything else, such as "Smoke Test" (which becomes
                        // "smoketest"), runs with an empty type.
                        switch (options.getTestType().replace(" ", "").toLowerCase()) {
                            case "functional":
                                // The single letter is later matched against each step's tag, so
                                // only steps whose tag contains it run.
                                testType = "f";
                                runWorkbook(resultWriter, workbook, spreadsheet, valueRanges, options, baseUrl, restartDriver, data, testType, p, sheetName, testGenerator);
                                break;
                            case "smoke":
                                testType = "s";
                                runWorkbook(resultWriter, workbook, spreadsheet, valueRanges, options, baseUrl, restartDriver, data, testType, p, sheetName, testGenerator);
                                break;
                            // An empty testType means the tag is not filtered by type at all.
                            default:
                                testType = "";
                                runWorkbook(resultWriter, workbook, spreadsheet, valueRanges, options, baseUrl, restartDriver, data, testType, p, sheetName, testGenerator);
                        }
                    } catch (Exception ex) {
                        // The workbook is saved and closed before reporting the failure, so
                        // results gathered up to the exception still reach the file.
                        saveAndClose(resultWriter, workbook, fileInputStream, file);
                        ex.printStackTrace();
                        reporter.failAndExit("ERROR: " + ex.toString());
                    }

                    // Saving comes before code generation and result recording, so the recorded
                    // time includes the write-back.
                    saveAndClose(resultWriter, workbook, fileInputStream, file);

                    // Generation happens after the workbook is closed; the generator only uses
                    // what it collected during the run.
                    if (config.isJavaFileSetupEnabled())
                        testGenerator.generate();

                    // The elapsed time is milliseconds since just before the workbook was read,
                    // for example 4200 ms for a run that took 4.2 seconds.
                    if (resultWriter.isActive())
                        resultWriter.recordResult(sheetName, p.getName(), System.currentTimeMillis() - startTime);

                    if (config.isReportEnabled())
                        reporter.setGranularStatus(resultWriter.isRunning(), resultWriter.getConcurrency());

                    // Counted only after a file completes, so a file skipped by re-queueing does
                    // not use up a trial slot.
                    totalTests++;
                    reporter.writeSummaryRow(resultWriter, p, sheetName);

                    // The sheet name is released only on the success path. An exception thrown
                    // before this point leaves the name registered. The set is concurrent, so the
                    // removal needs no lock and a thread waiting under the lock sees it.
                    if (config.isReportEnabled() && config.isParallel())
                        runningTests.remove(sheetName);
                }
            } catch (Exception ex) {
                // Any exception escaping a file (such as reading the workbook) quits every driver
                // before the run is reported as fatal.
                DriverFactory.quitAll();
                reporter.failAndExit("FATAL ERROR: " + ex.toString());
            }
        }
    }

    /**
     * Reads the first sheet's top-left cells: A1 must say homeURL (any case) and B1 holds the URL
     * or a path joined to the option's base URL.
     */
    private String readBaseUrl(XSSFWorkbook workbook, Options options) {
        XSSFSheet firstSheet = workbook.getSheetAt(0);

        // homeUrlFound is set again for each workbook, in the calling thread's own value.
        homeUrlFound.set(false);
        //Only sets url for running if first element in first sheet is equal to homeURL
        if (!ExcelUtil.getCellValue(firstSheet, 0, 0).equalsIgnoreCase("homeURL"))
            return "";

        homeUrlFound.set(true);
        String baseUrl = ExcelUtil.getCellValue(firstSheet, 0, 1);
        String configuredUrl = options.getBaseUrl();
        // FORM URL
        if (baseUrl.length() < 4 || !baseUrl.startsWith("http")) {
            // An empty cell, a single space or a single dot means the option's configured URL is
            // used as is.
            if (baseUrl.length() == 0 || baseUrl.equals(" ") || baseUrl.equals(".")) {
                baseUrl = configuredUrl;
            } else {
                // A leading "domain/" is dropped, so "domain/login" becomes "login" before
                // joining.
                if (baseUrl.startsWith("domain/"))
                    baseUrl = baseUrl.substring(7);
                if (baseUrl.startsWith("/"))
                    baseUrl = baseUrl.substring(1);

                // Exactly one slash goes between the parts: "login" joined to a base ending in "/"
                // adds nothing, otherwise "/" is inserted.
                if (configuredUrl.charAt(configuredUrl.length() - 1) == '/')
                    baseUrl = configuredUrl + baseUrl;
                else
                    baseUrl = configuredUrl + "/" + baseUrl;
            }
        }

        return baseUrl;
    }

    private boolean isRestartFlagSet(XSSFWorkbook workbook) {
        // Row 2, column B of the first sheet; "Yes" with surrounding spaces also counts, and
        // without a homeURL sheet the answer is always false.
        return homeUrlFound.get() && ExcelUtil.getCellValue(workbook.getSheetAt(0), 1, 1).trim().equalsIgnoreCase("yes");
    }

    private boolean isDataFlagSet(XSSFWorkbook workbook) {
        // Row 3, column B of the first sheet, read the same way; true selects the data-driven
        // branch of runWorkbook.
        return homeUrlFound.get() && ExcelUtil.getCellValue(workbook.getSheetAt(0), 2, 1).trim().equalsIgnoreCase("yes");
    }

    /**
     * Opens one driver for the workbook, runs either the data-driven or the standard loop, and
     * quits whichever driver is current when it leaves.
     */
    private void runWorkbook(ResultWriter resultWriter, XSSFWorkbook workbook, Spreadsheet spreadsheet, List<ValueRange> valueRanges, Options options, String baseUrl, boolean restartDriver, boolean data, String testType, Platform p, String sheetName, TestGenerator testGenerator) {
        WebDriver driver = DriverFactory.createDriver(options, reporter);
        // Without a driver nothing runs and nothing is reported here; the caller still saves and
        // records the file.
        if(driver == null)
            return;

        try {
            try {
                // The start page is loaded only when the first sheet is a homeURL sheet; a load
                // failure ends the workbook after one error row.
                if (homeUrlFound.get()) {
                    try {
                        driver.get(baseUrl);
                    } catch (Exception ex) {
                        reporter.writeErrorRow("ERROR loading page: " + baseUrl + "\nMake sure url is valid");
                        return;
                    }
                }

                // Starts as PASS so the first loop test passes; each loop then resets it to
                // UNDETERMINED before running steps.
                ResultType runResult = ResultType.PASS;

                // ***************************Data Driven Approach********************************
                if (data) {
                    // The data layout is fixed: sheet index 1 holds the steps and sheet index 2
                    // holds the data rows, with sheet 0 the homeURL settings.
                    XSSFSheet testSheet = workbook.getSheetAt(1);
                    XSSFSheet dataSheet = workbook.getSheetAt(2);

                    int dataRows = ExcelUtil.getRowCount(dataSheet, 0);
                    int count = ExcelUtil.getRowCount(testSheet, 0);
                    // Row 0 of the data sheet is skipped as its header; a STOPPED result ends all
                    // remaining data rows.
                    for (int i = 1; i < dataRows && runResult != ResultType.STOPPED; i++) {
                        // Tracks the outcome of one data row; a later non-pass step overwrites an
                        // earlier one, so ERROR then a failure ends as STANDARD_FAIL.
                        ResultType testRunResult = ResultType.PASS;
                        // The first data row keeps the driver opened above; each later row gets a
                        // fresh driver and reloads the start page.
                        if (i > 1 && restartDriver) {
                            try {
                                driver.quit();
                            } catch (Exception ignored) {}

                            driver = DriverFactory.createDriver(options, reporter);
                            try {
                                driver.get(baseUrl);
                            } catch (Exception ex) {
                                reporter.writeErrorRow("ERROR loading page: " + baseUrl + "\nMake sure url is valid");
                                return;
                            }
                        }

                        runResult = ResultType.UNDETERMINED;
                        // Step rows start at 1 to skip the header; COMPLETED ends only this data
                        // row, STOPPED ends this one and the outer loop.
                        for (int j = 1; j < count && runResult != ResultType.STOPPED && runResult != ResultType.COMPLETED; j++) {
                            Row row = ExcelUtil.getRow(testSheet, j);

                            String description = ExcelUtil.getRowCellValue(row, 0);
                            String locatorKey = ExcelUtil.getRowCellValue(row, 1);
                            String toWrite;
                            String action = ExcelUtil.getRowCellValue(row, 2);

                            String column = ExcelUtil.getRowCellValue(row, 3);
                            toWrite = column;

                            // "Column N" refers to the N-th column of the current data row
                            if (column.matches("^Column [0-9]+$"))
                                toWrite = ExcelUtil.getCellValue(dataSheet, i, Integer.parseInt(column.replace("Column ", "")) - 1);

                            String commands = ExcelUtil.getRowCellValue(row, 4).toLowerCase();

                            String dataRow = ExcelUtil.formatRow(ExcelUtil.getRow(dataSheet, i));
                            // i is zero-based, so the first data row (i = 1) appears as "Data file
                            // row 2", matching the sheet's own numbering.
                            String executionDescription = String.format("Data file row %s%s: %s", i + 1, dataRow, description);

                            // Locators are reloaded from the steps sheet before every step, and
                            // the context below looks up this row's locator key in the result.
                            DriverFactory.loadLocators(driver, testSheet, resultWriter, p, sheetName);

                            if (config.isJavaFileSetupEnabled()) {
                                for (ElementInfo info : resultWriter.getLocators().values())
                                    testGenerator.addLocator(info, testSheet.getSheetName());
                            }

                            // j + 1 turns the zero-based row index into the sheet's one-based row
                            // number.
                            SheetContext context = newContext(spreadsheet, valueRanges, driver, p, sheetName, baseUrl, workbook, testSheet, j + 1, description, locatorKey, action, toWrite, commands, resultWriter.getLocators().get(locatorKey), options, resultWriter);

                            try {
                                String inputValue = context.getTag().toLowerCase();
                                // When the option runs mobile only, a step runs only if its tag
                                // contains "m"; otherwise the tag's "m" does not matter.
                                boolean isMobile = !options.isOnlyRunMobile() || inputValue.contains("m");

                                if (testType.length() == 0) {
                                    // A tag containing "n" never runs, and CommandCodeFormatter
                                    // gets the final say on whether the step applies.
                                    if (!inputValue.contains("n") && isMobile && CommandCodeFormatter.isApplicable(context, inputValue)) {
                                        runResult = config.isJavaFileSetupEnabled() ? StepExecutor.executeWithGenerator(context, reporter, testGenerator) : StepExecutor.execute(context, reporter);

                                        resultWriter.incrementStepCount();

                                        // A tag containing "q" still runs the step but writes no
                                        // granular row and does not change the data row's outcome.
                                        if (config.isReportEnabled() && !context.getTag().toLowerCase().contains("q")) {
                                            reporter.writeGranularResult(executionDescription, runResult, resultWriter);

                                            switch (runResult) {
                                                // PASS and UNDETERMINED leave the row outcome
                                                // unchanged; ERROR and every other result mark it.
                                                case PASS, UNDETERMINED:
                                                    break;
                                                case ERROR:
                                                    testRunResult = ResultType.ERROR;
                                                    break;
                                                default:
                                                    testRunResult = ResultType.STANDARD_FAIL;
                                            }
                                        }
                                    }
                                } else {
                                    // Same as the untyped branch, but the tag must also contain
                                    // the option's type letter, so "fs" runs under both functional
                                    // and smoke.
                                    if (!inputValue.contains("n") && inputValue.contains(testType) && isMobile && CommandCodeFormatter.isApplicable(context, inputValue)) {
                                        runResult = config.isJavaFileSetupEnabled() ? StepExecutor.executeWithGenerator(context, reporter, testGenerator) : StepExecutor.execute(context, reporter);

                                        resultWriter.incrementStepCount();
                                        if (config.isReportEnabled() && !context.getTag().toLowerCase().contains("q")) {
                                            reporter.writeGranularResult(executionDescription, runResult, resultWriter);

                                            switch (runResult) {
                                                case PASS, UNDETERMINED:
                                                    break;
                                                case ERROR:
                                                    testRunResult = ResultType.ERROR;
                                                    break;
                                                default:
                                                    testRunResult = ResultType.STANDARD_FAIL;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A step that throws is recorded as an error and the loop moves
                                // on; runResult keeps its previous value.
                                reporter.recordResultDefault(context, new Outcome("ERROR", ex.toString(), ex.toString()));
                                ex.printStackTrace();
                            }
                        }

                        // One summary line per data row is reported against the data sheet's own
                        // row i + 1, with an empty locator key.
                        if (config.isReportEnabled()) {
                            SheetContext context = newContext(spreadsheet, valueRanges, driver, p, sheetName, baseUrl, workbook, dataSheet, i + 1, "Data Test", "", "", "", "", resultWriter.getLocators().get(""), options, resultWriter);

                            // PASS or UNDETERMINED reports code 1, ERROR code 3, and any other
                            // outcome code 2.
                            switch (testRunResult) {
                                case PASS, UNDETERMINED:
                                    ResultReporter.report(context, reporter, 1);
                                    break;
                                case ERROR:
                                    ResultReporter.report(context, reporter, 3);
                                    break;
                                default:
                                    ResultReporter.report(context, reporter, 2);
                            }
                        }
                    }
                    // ***************************Standard Testing Approach********************************
                } else {
                    // Sheet 0 is skipped when it holds the homeURL settings, otherwise every sheet
                    // is a test sheet.
                    int sheetCount = homeUrlFound.get() ? 1 : 0;
                    for (int i = sheetCount; i < workbook.getNumberOfSheets(); i++) {
                        // With the trial flag, reaching sheet index 3 writes an error row and ends
                        // the workbook; with a homeURL sheet that leaves sheets 1 and 2 run.
                        if(LicenseInfo.trialVersion && i >= 3) {
                            System.out.println(">>> Trial version does not support more than 2 test sheets. Please contact StreamLineQA to license and support the development of our codeless automation framework");
                            reporter.writeErrorRow("Trial version does not support more than 2 test sheets. Please contact StreamLineQA to license and support the development of our codeless automation framework");

                            return;
                        }

                        // Checked before the reset below, so a STOPPED result from the previous
                        // sheet ends the workbook.
                        if (runResult == ResultType.STOPPED)
                            break;

                        runResult = ResultType.UNDETERMINED;

                        // restartDriver is only true with a homeURL sheet, so the first test sheet
                        // (index 1) reuses the opening driver and each later sheet starts fresh.
                        if (i > 1 && restartDriver) {
                            try {
                                driver.quit();
                            } catch (Exception ignored) {}

                            driver = DriverFactory.createDriver(options, reporter);
                            try {
                                driver.get(baseUrl);
                            } catch (Exception ex) {
                                reporter.writeErrorRow("ERROR loading page: " + baseUrl + "\nMake sure url is valid");
                                return;
                            }
                        }

                        XSSFSheet sheet = workbook.getSheetAt(i);
                        // Here locators are loaded once per sheet, before its rows run.
                        DriverFactory.loadLocators(driver, sheet, resultWriter, p, sheetName);

                        if (config.isJavaFileSetupEnabled()) {
                            for (ElementInfo info : resultWriter.getLocators().values())
                                testGenerator.addLocator(info, sheet.getSheetName());
                        }
                        int count = ExcelUtil.getRowCount(sheet, 0);

                        // Row 0 is the header; COMPLETED ends only the current sheet, while
                        // STOPPED also stops the following sheets.
                        for (int j = 1; j < count && runResult != ResultType.STOPPED && runResult != ResultType.COMPLETED; j++) {
                            Row row = ExcelUtil.getRow(sheet, j);

                            String description = ExcelUtil.getRowCellValue(row, 0);
                            String locatorKey = ExcelUtil.getRowCellValue(row, 1);
                            String action = ExcelUtil.getRowCellValue(row, 2);

                            String toWrite = ExcelUtil.getRowCellValue(row, 3);

                            String commands = ExcelUtil.getRowCellValue(row, 4).toLowerCase();

                            SheetContext context = newContext(spreadsheet, valueRanges, driver, p, sheetName, baseUrl, workbook, sheet, j + 1, description, locatorKey, action, toWrite, commands, resultWriter.getLocators().get(locatorKey), options, resultWriter);

                            try {
                                String inputValue = context.getTag().toLowerCase();
                                boolean isMobile = !options.isOnlyRunMobile() || inputValue.contains("m");

                                if (testType.length() == 0) {
                                    if (!inputValue.contains("n") && isMobile && CommandCodeFormatter.isApplicable(context, inputValue)) {
                                        runResult = config.isJavaFileSetupEnabled() ? StepExecutor.executeWithGenerator(context, reporter, testGenerator) : StepExecutor.execute(context, reporter);

                                        resultWriter.incrementStepCount();
                                        if (config.isReportEnabled()) {
                                            // In this branch each step is reported by itself right
                                            // after it runs, with the same code mapping as the
                                            // data summary.
                                            reporter.writeGranularResult(description, runResult, resultWriter);

                                            switch (runResult) {
                                                case PASS, UNDETERMINED:
                                                    ResultReporter.report(context, reporter, 1);
                                                    break;
                                                case ERROR:
                                                    ResultReporter.report(context, reporter, 3);
                                                    break;
                                                default:
                                                    ResultReporter.report(context, reporter, 2);
                                            }
                                        }
                                    }
                                } else {
                                    if (!inputValue.contains("n") && inputValue.contains(testType) && isMobile && CommandCodeFormatter.isApplicable(context, inputValue)) {
                                        runResult = config.isJavaFileSetupEnabled() ? StepExecutor.executeWithGenerator(context, reporter, testGenerator) : StepExecutor.execute(context, reporter);

                                        resultWriter.incrementStepCount();
                                        if (config.isReportEnabled()) {
                                            reporter.writeGranularResult(description, runResult, resultWriter);

                                            switch (runResult) {
                                                case PASS, UNDETERMINED:
                                                    ResultReporter.report(context, reporter, 1);
                                                    break;
                                                case ERROR:
                                                    ResultReporter.report(context, reporter, 3);
                                                    break;
                                                default:
                                                    ResultReporter.report(context, reporter, 2);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // The failing step is recorded and the sheet continues with its
                                // next row.
                                reporter.recordResultDefault(context, new Outcome("ERROR", ex.toString(), ex.toString()));
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception outside a single step, such as a missing sheet index, ends the
                // workbook with one error row.
                reporter.writeErrorRow("Error while running file " + sheetName + ": " + ex);
            }
        } finally {
            try {
                // Runs on every exit, including the early returns, and quits the driver held at
                // that moment, which may be a restarted one.
                driver.quit();
            } catch(Exception ignored) {}
        }
    }

    /**
     * A step's context: the local one, or for a Google spreadsheet the remote one with the
     * spreadsheet, the sheet's properties and its values.
     */
    private SheetContext newContext(Spreadsheet spreadsheet, List<ValueRange> valueRanges, WebDriver driver, Platform p, String sheetName, String baseUrl, XSSFWorkbook workbook, XSSFSheet sheet, int rowCount, String description, String elementName, String action, String value, String tag, ElementInfo locator, Options options, ResultWriter resultWriter) {
        // Local workbooks pass the POI sheet directly, and the other arguments go through
        // unchanged.
        if (spreadsheet == null)
            return new SheetContext(driver, p, sheetName, baseUrl, workbook, sheet, rowCount, description, elementName, action, value, tag, locator, config, options, resultWriter);
        // The POI sheet's position picks the matching remote sheet and value range, so the
        // workbook built from valueRanges must keep their order.
        int index = workbook.getSheetIndex(sheet);
        return new SheetContext(driver, p, sheetName, baseUrl, spreadsheet, spreadsheet.getSheets().get(index), valueRanges.get(index).getValues(), valueRanges, rowCount, description, elementName, action, value, tag, locator, config, options, resultWriter);
    }

    /**
     * Writes the workbook back if needed, then closes the input stream and the workbook, reporting
     * any failure as an error row.
     */
    private void saveAndClose(ResultWriter resultWriter, XSSFWorkbook workbook, FileInputStream fileInputStream, String file) {
        try {
            // The workbook is written back only when granular reporting is on or requests were
            // made, never after the reporter is closed, and never for a Google spreadsheet (no
            // input stream), which is only read. The workbook goes back to its own file in tests/.
            if (fileInputStream != null && !reporter.isClosed() && (config.isReportEnabled() || resultWriter.getRequestCount() > 0)) {
                // This counter brackets the write so the reporter can tell a save is still in
                // progress. It is atomic, since parallel threads save at once.
                ResultReporter.writesInProgress.incrementAndGet();
                try {
                    // Write the output to the file
                    FileOutputStream fileOutputStream = new FileOutputStream(new File("./tests", file));
                    workbook.write(fileOutputStream);
                    // The stream is closed only after a successful write; a failing write is
                    // reported through the catch below.
                    fileOutputStream.close();
                } catch (Exception ex) {
                    reporter.writeErrorRow("ERROR: Make sure all test files are closed before running" + ex.toString());
                }
                // The write's own catch keeps exceptions from skipping this line, so the counter
                // always returns to its earlier value.
                ResultReporter.writesInProgress.decrementAndGet();
            }

            // The input stream stays open until after the write, since POI may still read from it,
            // and is null for Google spreadsheets.
            if (fileInputStream != null)
                fileInputStream.close();
            workbook.close();
        } catch (Exception ex) {
            reporter.writeErrorRow("ERROR: Make sure all test files are closed before running");
        }
    }

    /**
     * Static, so the lock and the set below are shared by every runner instance and thread in the
     * process.
     */
    private static final Object lock = new Object();
    /**
     * Holds the sheet names being run right now; a concurrent set lets threads add, test and
     * remove names without extra locking.
     */
    private static final Set<String> runningTests = ConcurrentHashMap.newKeySet();
}
