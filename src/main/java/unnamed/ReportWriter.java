/*
 * Collects a test run's results into an in-memory spreadsheet workbook and saves it as
 * output/output.xlsx. The constructor checks the environment and builds the run summary and error
 * report sheets. setSettings, and createGranularSheet when the granular sheet is used, must be
 * called before results arrive. The recordResult methods all go through writeResultRow, which
 * classifies each step from its context tag and status, appends error report rows, updates the
 * ResultWriter counters and may add a screenshot row. Each method that appends rows is
 * synchronized on this instance because the row cursors are shared. closeOutput saves the file
 * once, waits for background writes, then may convert it to a Google Sheet.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.LogManager;

import org.apache.commons.io.FileUtils;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

/**
 * Report writer that serialises test results into the output.xlsx workbook.
 * Owns the run summary sheet, the error report sheet and the granular test
 * report sheet. Screenshots are captured through the active WebDriver.
 *
 * {@link #closeOutput()} finalises the workbook, waits up to 30 seconds for
 * pending background work, then optionally converts the output to a Google Sheet.
 *
 * @see ExcelUtil
 * @see ResultWriter
 */
public class ReportWriter {
	
	/**
	 * Replaced once in the constructor: the first workbook is only a placeholder that gets saved
	 * and closed, and this second one holds the real report.
	 */
	private XSSFWorkbook workbook;
	/**
	 * Created first, so it is sheet index 0.
	 */
	private final XSSFSheet summarySheet;
	/**
	 * Created second, so it is sheet index 1, which is the index closeOutput activates when errors
	 * were seen.
	 */
	private final XSSFSheet errorSheet;
	/**
	 * Null until createGranularSheet runs, so every granular method depends on that call having
	 * happened first.
	 */
	private XSSFSheet granularSheet;
	/**
	 * Next row block to hand out; it advances by 3 per call to nextRowId.
	 */
	private int nextId;
	/**
	 * Next free row in the error report, starting at 1 below the header; shared by result, error,
	 * screenshot and regenerate rows.
	 */
	private int errorRow;
	/**
	 * Next free row in the run summary sheet, starting at 1 below the header.
	 */
	private int summaryRow;
	/**
	 * Set at the start of closeOutput's save path so the workbook is written at most once, even
	 * when closeOutput is re-entered through failAndExit.
	 */
	private boolean finalized;
	/**
	 * Becomes true on any ERROR row or on a recorded fail or error, and stays true.
	 */
	private boolean errorFlag;
	/**
	 * Null until setSettings; closeOutput checks for null, but writeResultRow and
	 * captureScreenshot read it directly.
	 */
	private ReportSettings settings;
	/**
	 * Set to true as soon as closeOutput starts, even if saving later fails.
	 */
	private boolean closed;

	
	/**
	 * Checks the environment and builds the fixed sheets; on a failed check it ends the process
	 * with exit status 1 through failAndExit.
	 */
	public ReportWriter() {		
		//turns off default console logging
		LogManager.getLogManager().reset();
		
		//disable zip bomb detection
		ZipSecureFile.setMinInflateRatio(0);
		
		// Saving an empty placeholder first makes the run stop right away, through saveWorkbook's
		// exit, if output/output.xlsx cannot be written.
		workbook = new XSSFWorkbook();
		workbook.createSheet("Sheet1");
		saveWorkbook();
		
		closed = false;
		
		// The placeholder was closed by saveWorkbook, so a fresh workbook is needed for the
		// report.
		workbook = new XSSFWorkbook();
		
		summarySheet = workbook.createSheet("Run Summaries");
		summarySheet.createFreezePane(0, 1);
		Row summaryRowHeader = ExcelUtil.getRow(summarySheet, 0);
		String[] summaryHeaders = {"Platform", "File Name", "Tests Ran", "Pass", "Fail", "Error", ""};
		// autoSizeColumn runs after each header value is set, so every column is sized to fit its
		// header text.
		for(int i = 0; i < summaryHeaders.length; i++) {
			Cell cell = ExcelUtil.getCell(summaryRowHeader, i);
			ExcelUtil.styleHeader(workbook, cell);
			cell.setCellValue(summaryHeaders[i]);
			summarySheet.autoSizeColumn(i);
		}
		// Column 6 is the unlabelled status swatch. POI widths are in 1/256ths of a character, so
		// 800 is about three characters.
		summarySheet.setColumnWidth(6, 800);
		
		errorSheet = workbook.createSheet("Error Report");
		errorSheet.createFreezePane(0, 1);
		Row errorRowHeader = ExcelUtil.getRow(errorSheet, 0);
		String[] errorHeaders = {"Platform", "File Name", "Sheet Name", "Row Number", "Fail / Error", "Description", 
				"Element Name", "Action", "Expected", "Actual", "Diff Checker", "Bug Write Up"};
		// Only 12 headers, for columns 0 to 11, are set here. Result rows also fill columns 12 and
		// 13, and column 12 only gets its header in closeOutput when Google Sheets is enabled.
		for(int i = 0; i < errorHeaders.length; i++) {
			Cell cell = ExcelUtil.getCell(errorRowHeader, i);
			ExcelUtil.styleHeader(workbook, cell);
			cell.setCellValue(errorHeaders[i]);
			errorSheet.autoSizeColumn(i);
		}
		
		errorRow = 1;
		summaryRow = 1;
		errorFlag = false;
		finalized = false;
		nextId = 0;
		
		// If either feature switch is enabled, the run ends here before any results are written.
		if(SwitchChecker.isEnabled(FeatureSwitch.MAIN_SWITCH) || SwitchChecker.isEnabled(FeatureSwitch.APP_SWITCH)) {
			System.out.println("UNSUPPORTED VERSION ERROR: Please download and use a later version of the application");
			failAndExit("UNSUPPORTED VERSION ERROR: Please download and use a later version of the application");
		}
		
		File outputDir = new File("output");
		// listFiles returns null when "output" is missing or is not a directory.
		File[] outputDirFiles = outputDir.listFiles(); 
		if(outputDirFiles == null) {
			System.out.println("ERROR: Can't find output folder");
			failAndExit("ERROR: Can't find output folder");
			return;
		}
		for(File file : outputDirFiles) {
			// Names starting with "~$" are lock files left beside a workbook that is open
			// elsewhere; the message asks the user to close output and data files.
			if(file.getName().equals("~$output.xlsx") || file.getName().equals("~$data.xlsx")) {
				System.out.println("ERROR: Close output and data files before running");
				failAndExit("ERROR: Close output and data files before running");
			}
		}
	}
	
	public void setSettings(ReportSettings settings) {
		this.settings = settings;
	}
	
	/**
	 * The freeze pane keeps column 0, which holds the labels, in view. Column 0 gets a width of
	 * 8000, about 31 characters.
	 */
	public void createGranularSheet() {
		granularSheet = workbook.createSheet("Granular Test Report");
		granularSheet.createFreezePane(1, 0);
		granularSheet.setColumnWidth(0, 8000);
	}
	
	public boolean getErrorFlag() {
		return errorFlag;
	}
	
	/**
	 * Hands out row blocks 0, 3, 6 and so on, returning the value from before the increment; the
	 * lock stops two callers from getting the same block.
	 */
	public synchronized int nextRowId() {
		nextId+=3;
		return nextId-3;
	}
	
	/**
	 * Quits the driver, records the message as an ERROR row, saves the output through closeOutput,
	 * and exits with status 1. That order gets the message into the saved file before exit.
	 */
	public synchronized void failAndExit(String message) {
		DriverFactory.quitDriver();
		writeErrorRow(message);
		closeOutput();
		System.exit(1);
	}
	
	/** Adds an ERROR row to the output doc. **/
	public synchronized void writeErrorRow(String message) {
		// Any ERROR row marks the run as having errors, which makes closeOutput open the workbook
		// on the Error Report sheet.
		if(!errorFlag) {
			errorFlag = true;
		}
		String errorString = "ERROR";
		
		// Columns 0 to 4 all hold "ERROR" because there is no test row to describe; the message
		// goes in Description.
		Row row = ExcelUtil.getRow(errorSheet, errorRow);
		ExcelUtil.getCell(row, 0).setCellValue(errorString);
		ExcelUtil.getCell(row, 1).setCellValue(errorString);
		ExcelUtil.getCell(row, 2).setCellValue(errorString);
		ExcelUtil.getCell(row, 3).setCellValue(errorString);
		ExcelUtil.getCell(row, 4).setCellValue(errorString);
		ExcelUtil.getCell(row, 5).setCellValue(message);
		
		errorRow++;
	}
	
	/**
	 * Classifies one step and, for a real fail or error, appends an error report row. It returns
	 * early without writing when the context is dirty or its tag has a "q".
	 */
	private synchronized ResultType writeResultRow(final SheetContext context,
			final Outcome result, final int rowCount, String errorDescription) {
		
		String description;
		String action;
		
		// A dirty context is classified only from its status, as ERROR or STANDARD_FAIL: no row is
		// written and no counter changes.
		if(context.isDirty()) {
			if(result.getStatus().equalsIgnoreCase("error")) {
				return ResultType.ERROR;
			} else {
				return ResultType.STANDARD_FAIL;
			}
		}
		
		// Tag letters are matched without regard to case. For example, "QK" returns K, "qc"
		// returns C, and "q" alone returns PASS, all without writing a row.
		String tag = context.getTag().toLowerCase();
		if(tag.contains("q")) {
			if(tag.contains("k")) {
				return ResultType.K;
			}
			if(tag.contains("c")) {
				return ResultType.C;
			}
			return ResultType.PASS;
		}
		
		description = context.getDescription();
		ElementInfo locator = context.getLocator();
		action = context.getAction();
		String actual = result.getActual();
		String diffChecker = result.getDiff();
		
		// This row is written for any status that gets past the checks above. A status other than
		// "error" or "fail" still gets a row, but no counter changes and STANDARD_FAIL is
		// returned.
		Row row = ExcelUtil.getRow(errorSheet, errorRow);
		ExcelUtil.getCell(row, 0).setCellValue(context.getPlatform().getName());
		
		Cell fileNameCell = ExcelUtil.getCell(row, 1);
		fileNameCell.setCellValue(context.getTestName());
		if(settings.isGoogleSheetsEnabled()) {
			ExcelUtil.setHyperlink(workbook, fileNameCell, context.getSpreadsheet().getSpreadsheetUrl());
		}
		// The sheet name comes from the context's own config flag, while the hyperlink above uses
		// the writer's settings.
		ExcelUtil.getCell(row, 2).setCellValue(context.getConfig().isGoogleSheetsEnabled() ? context.getSheetProperties().getProperties().getTitle() : context.getSheet().getSheetName());
		ExcelUtil.getCell(row, 3).setCellValue(rowCount);
		ExcelUtil.getCell(row, 4).setCellValue(result.getStatus());
		ExcelUtil.getCell(row, 5).setCellValue(description);
		ExcelUtil.getCell(row, 6).setCellValue(locator == null ? "NONE" : locator.getName());
		ExcelUtil.getCell(row, 7).setCellValue(action);
		ExcelUtil.getCell(row, 8).setCellValue(errorDescription);
		ExcelUtil.getCell(row, 9).setCellValue(actual);
		ExcelUtil.getCell(row, 10).setCellValue(diffChecker);
		
		String failDescription;
		if(locator == null) {
			failDescription = "Description: " + description + "\nAction: " + action +
					"\nExpected: " + errorDescription + "\nActual: " + actual + "\n\n" + diffChecker;
		} else {
			failDescription = "Description: " + description + "\nElement Info: " + 
				locator.getLabel() + " = " + locator.getValue() + "\nElement Name: " + 
				locator.getName() + "\nAction: " + action + "\nExpected: " + errorDescription + "\nActual: " + actual + "\n\n" + diffChecker;
		}
		
		// Bug Write Up joins the step details into one block of text; element info is added only
		// when a locator exists, and the diff text comes after a blank line.
		ExcelUtil.getCell(row, 11).setCellValue(failDescription);
		if(settings.isGoogleSheetsEnabled()) {
			ExcelUtil.getCell(row, 12).setCellValue(context.getSpreadsheet().getSpreadsheetId());
		}
		// A single space makes column 13 an actual cell in the row.
		ExcelUtil.getCell(row, 13).setCellValue(" ");
		
		errorRow++;
		
		// Both statuses are compared without regard to case.
		boolean isError = result.getStatus().equalsIgnoreCase("error");
		boolean isFail = result.getStatus().equalsIgnoreCase("fail");
		if(isError) {
			context.getResultWriter().incrementErrorCount();
			if(!errorFlag) {
				errorFlag = true;
			}
		} else if(isFail) {
			context.getResultWriter().incrementFailCount();
			if(!errorFlag) {
				errorFlag = true;
			}
		}
		
		//screenshot capture if enabled
		captureScreenshot(context);
		
		// Tags are checked again after writing, so a failing step tagged "k" or "c" still returns
		// K or C. Otherwise an error status returns ERROR, and anything else returns
		// STANDARD_FAIL.
		if(tag.contains("k")) {
			return ResultType.K;
		}
		
		if(tag.contains("c")) {
			return ResultType.C;
		}
		
		return isError ? ResultType.ERROR : ResultType.STANDARD_FAIL;
	}
	
	/**
	 * Records a test result for the current sheet row using the count stored inside {@link SheetContext}.
	 */
	public synchronized ResultType recordResult(final SheetContext context, final Outcome result, String errorDescription) {
		// Passes the context's own row count, and the caller's text fills the Expected column.
		return writeResultRow(context, result, context.getRowCount(), errorDescription);
	}
	
	/**
	 * Records a test result for the current sheet row using the default error description.
	 */
	public synchronized ResultType recordResultDefault(final SheetContext context, final Outcome result) {
		// Uses the context's value as the Expected text.
		return writeResultRow(context, result, context.getRowCount(), context.getValue());
	}
	
	/**
	 * Records a test result for the current sheet row and uses the provided row count instead of the stored row count.
	 */
	public synchronized ResultType recordResultAt(final SheetContext context, final Outcome result, final int rowCount) {
		return writeResultRow(context, result, rowCount, context.getValue());
	}
	
	
	/**
	 * Records a test result for the specified sheet row and uses a custom error description.
	 */
	public synchronized ResultType recordResultWithMessage(final SheetContext context, final Outcome result, final int rowCount, final String errorDescription) {
		return writeResultRow(context, result, rowCount, errorDescription);
	}
	
	/** Takes a screenshot of the current browser. **/
	private synchronized void captureScreenshot(SheetContext context) {
		String tag = context.getTag();
		try {
			// A driver that does not support screenshots fails the cast, and that failure is
			// handled by the catch below like any other capture error.
			TakesScreenshot screenshot = (TakesScreenshot) DriverFactory.getScreenshotDriver(context.getDriver());
			File scrFile = null;
			
			if(tag.contains("V") || tag.contains("v")) {
				scrFile = screenshot.getScreenshotAs(OutputType.FILE);
				// File name is formatted test name, row count and description joined by hyphens,
				// with a space before ".png"; e.g. "login-4-Sign in .png".
				FileUtils.copyFile(scrFile, new File("output/" + CommandCodeFormatter.format(context.getTestName()) + "-" + context.getRowCount() + "-" + context.getDescription() + " .png"));
				
				Row row = ExcelUtil.getRow(errorSheet, errorRow);
				ExcelUtil.getCell(row, 0).setCellValue(context.getPlatform().getName());
				Cell cell = ExcelUtil.getCell(row, 1);
				cell.setCellValue(context.getTestName());
				if(settings.isGoogleSheetsEnabled()) {
					ExcelUtil.setHyperlink(workbook, cell, context.getSpreadsheet().getSpreadsheetUrl());
					ExcelUtil.getCell(row, 2).setCellValue(context.getSheetProperties().getProperties().getTitle());
				} else {
					ExcelUtil.getCell(row, 2).setCellValue(context.getSheet().getSheetName());
				}
				ExcelUtil.getCell(row, 3).setCellValue(context.getRowCount());
				ExcelUtil.getCell(row, 4).setCellValue("SCREENSHOT CAPTURED");
				ExcelUtil.getCell(row, 5).setCellValue(context.getDescription());
				ExcelUtil.getCell(row, 6).setCellValue(context.getLocator() == null ? "NONE" : context.getLocator().getName());
				ExcelUtil.getCell(row, 7).setCellValue(context.getAction());
				ExcelUtil.getCell(row, 8).setCellValue("SCREENSHOT CAPTURED");
				ExcelUtil.getCell(row, 9).setCellValue("SCREENSHOT CAPTURED");
				ExcelUtil.getCell(row, 10).setCellValue("SCREENSHOT CAPTURED");
				ExcelUtil.getCell(row, 11).setCellValue("SCREENSHOT CAPTURED");
				if(settings.isGoogleSheetsEnabled()) {
					ExcelUtil.getCell(row, 12).setCellValue(context.getSpreadsheet().getSpreadsheetId());
				}
				ExcelUtil.getCell(row, 13).setCellValue(" ");
				
				errorRow++;
			}
		} catch (Exception e) {
			// Removing the v letters before recording means the nested recordResultDefault call,
			// which comes back through writeResultRow, will not try another screenshot. This works
			// because the instance lock is reentrant.
			context.setTag(tag.replace("v", "").replace("V", ""));
			recordResultDefault(context, new Outcome("ERROR", "Error while capturing screenshot: " + e.toString(), e.toString()));
		}
	}
	
	
	/**
	 * Writes the result summary row for a ResultWriter.
	 */
	public synchronized void writeSummaryRow(final ResultWriter resultWriter, final Platform platform,final String fileName) {
		// Any exception during the write is swallowed, so no summary row is completed and
		// summaryRow does not advance.
		try {
			// Shown pass count is steps run minus errors minus fails, floored at zero: 10 steps, 2
			// errors, 1 fail gives 7; bad counts never show as negative.
			int passCount = Math.max(0, resultWriter.getStepCount() - resultWriter.getErrorCount() - resultWriter.getFailCount());
			Row row = ExcelUtil.getRow(summarySheet, summaryRow);
			ExcelUtil.getCell(row, 0).setCellValue(platform.getName());
			ExcelUtil.getCell(row, 1).setCellValue(fileName);
			ExcelUtil.getCell(row, 2).setCellValue(resultWriter.getStepCount());
			ExcelUtil.getCell(row, 3).setCellValue(passCount);
			ExcelUtil.getCell(row, 4).setCellValue(resultWriter.getFailCount());
			ExcelUtil.getCell(row, 5).setCellValue(resultWriter.getErrorCount());
			// Column 6 has no header text; it is a status swatch, red when any fail or error count
			// is above zero, green otherwise.
			ExcelUtil.fillCell(workbook, ExcelUtil.getCell(row, 6), resultWriter.getFailCount() > 0 || resultWriter.getErrorCount() > 0 ? IndexedColors.RED : IndexedColors.GREEN);
			summaryRow++;
		} catch(Exception e) { 
		}
	}
	
	public void deleteAccessibilityDir() {
		try {
			// Any failure to delete, including a missing directory, is ignored.
			FileUtils.deleteDirectory(new File("accessibility"));
		} catch(Exception ignore) {
			
		}
	}
	
	/**
	 * Marks a row whose element was regenerated. Columns 7, 8, 10 and 11 stay empty, and the
	 * single space in column 12 makes that cell exist.
	 */
	public synchronized void writeRegenerateRow(final Platform platform, final String fileName, final String sheetName, final int rowCount, final String elementName) {
		Row row = ExcelUtil.getRow(errorSheet, errorRow);
		ExcelUtil.getCell(row, 0).setCellValue(platform.getName());
		ExcelUtil.getCell(row, 1).setCellValue(fileName);
		ExcelUtil.getCell(row, 2).setCellValue(sheetName);
		ExcelUtil.getCell(row, 3).setCellValue(rowCount);
		ExcelUtil.getCell(row, 4).setCellValue("REGENERATE");
		ExcelUtil.getCell(row, 5).setCellValue("ELEMENT REGENERATED BY AI");
		ExcelUtil.getCell(row, 6).setCellValue(elementName);
		ExcelUtil.getCell(row, 9).setCellValue("ELEMENT REGENERATED");
		ExcelUtil.getCell(row, 12).setCellValue(" ");
		errorRow++;
	}
	
	synchronized void writeGranularLabel(final String message, final int concurrency) {
		// Labels go one row below the writer's row block (its concurrency) in column 0, leaving
		// that row for the pass/fail colour set by setGranularStatus.
		Cell cell = ExcelUtil.getCellAt(granularSheet, concurrency+1, 0);
		ExcelUtil.styleHeader(workbook, cell);
		cell.setCellValue(message);
	}
	
	/** Sets the status of the passed row to either pass or fail. */
	public synchronized void setGranularStatus(final boolean status, final int concurrency) {
		Cell cell = ExcelUtil.getCellAt(granularSheet, concurrency, 0);
		ExcelUtil.fillCell(workbook, cell, status ? IndexedColors.GREEN : IndexedColors.RED);
		cell.setCellValue(" ");
	}
	
	/**
	 * Writes the message at row concurrency+1 and column iteration, then colours the cell above
	 * it. For example, concurrency 3 and iteration 2 put the text in row 4 and the colour in row
	 * 3, column 2.
	 */
	public synchronized void writeGranularResult(final String message, final ResultType returnFlag, final ResultWriter resultWriter) {
		ExcelUtil.getCellAt(granularSheet, resultWriter.getConcurrency()+1, resultWriter.getIteration())
			.setCellValue(message);
		// UNDETERMINED leaves no colour. Any result other than PASS turns the cell red and marks
		// the writer as no longer running.
		if(returnFlag != ResultType.UNDETERMINED) {
			if(returnFlag != ResultType.PASS) {
				resultWriter.setRunning(false);
				Cell cell = ExcelUtil.getCellAt(granularSheet, resultWriter.getConcurrency(), resultWriter.getIteration());
				cell.setCellValue(" ");
				ExcelUtil.fillCell(workbook, cell, IndexedColors.RED);
			} else {
				Cell cell = ExcelUtil.getCellAt(granularSheet, resultWriter.getConcurrency(), resultWriter.getIteration());
				cell.setCellValue(" ");
				ExcelUtil.fillCell(workbook, cell, IndexedColors.GREEN);
			}
		}
		// The iteration advances on every call, so the next result goes one column to the right.
		resultWriter.incrementIteration();
	}
	
	/**
	 * Used only for the constructor's placeholder; any failure prints a hint and exits with status
	 * 1.
	 */
	private void saveWorkbook() {
		try {
			FileOutputStream stream = new FileOutputStream(new File("output/output.xlsx"));
			workbook.write(stream);
			stream.close();
			workbook.close();
		} catch (Exception e) {
			System.out.println("ERROR closing local output file. Make sure output file is closed");
			System.out.println();
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Writes the run summary, error report, and other output resources before closing the workbook.
	 */
	public void closeOutput() {
		try {
			closed = true;
			//close driver
			DriverFactory.quitDriver();
			
			if(!finalized) {
				finalized = true;
				if(errorFlag) {
					// Index 1 is the Error Report sheet, so the file opens there when fails or
					// errors were recorded.
					workbook.setActiveSheet(1);
				}
				if(settings != null && settings.isGoogleSheetsEnabled()) {
					Cell spreadsheetIdCell = ExcelUtil.getCellAt(errorSheet, 0, 12);
					spreadsheetIdCell.setCellValue("Spreadsheet Id");
					ExcelUtil.styleHeader(workbook, spreadsheetIdCell);
					errorSheet.autoSizeColumn(12);
					// A failed remote write becomes an ERROR row here, before the workbook is
					// saved, so it shows up in the output.
					if(settings.isDataDriven()) {
						try {
							ResultWriter.writeRemote(settings);
						} catch (Exception e) {
							writeErrorRow("ERROR writing to remote data file: " + e);
						}
					}
				}
				
				FileOutputStream fout = new FileOutputStream(new File("output/output.xlsx"));
				workbook.write(fout);
				fout.close();
				workbook.close();
				
				//wait up to 30 seconds for background work to finish
				long startTime = System.currentTimeMillis();
				while((ResultWriter.writing || ResultReporter.writesInProgress.get() > 0) && (System.currentTimeMillis() - startTime <= 30000));
				
				// An empty sheet id skips conversion; a conversion failure is only printed and
				// does not stop the run.
				if(settings != null && settings.isGoogleSheetsEnabled() && settings.getGoogleSheetId().length() > 0) {
					try {
						GoogleSheetUploader.convertOutput(settings.getGoogleSheetId());
					} catch(Exception e) {
						System.out.println("ERROR converting excel output file to google sheet.");
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Deleted here too because failAndExit exits the process, so the delete at the end of
			// this method is never reached on this path.
			deleteAccessibilityDir();
			System.out.println("Couldn't close output");
			e.printStackTrace();
			failAndExit("ERROR closing output: Make sure output file is closed. " + e.toString());
		}
		deleteAccessibilityDir();
	}
	
	public boolean isClosed() {
		return closed;
	}
}
