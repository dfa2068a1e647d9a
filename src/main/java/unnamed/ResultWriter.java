/*
 * Counts steps, fails, errors and requests for one run through the increment methods, and
 * recordResult turns the counts into one eight-column summary row. When Google Sheets is enabled,
 * the row joins a static list shared by every instance. The static writeRemote later writes that
 * whole list after the last complete row of the remote sheet. Otherwise the row goes straight into
 * the first sheet of ./output/data.xlsx, with all local writes from any instance serialized on one
 * static lock. Counters must be raised before recordResult, and writeRemote must run after the
 * rows it should upload are recorded.
 */
package unnamed;

import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFPivotCacheDefinition;
import org.apache.poi.xssf.usermodel.XSSFPivotTable;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Tallies steps run, fails and errors per instance and appends one summary row per session. Local
 * results go to ./output/data.xlsx and remote results are buffered for writeRemote.
 */
public class ResultWriter {
	/**
	 * Static, so every instance in every thread opens, edits and saves the local workbook one at a
	 * time; overlapping read-modify-write cycles could otherwise drop each other's rows.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Shared across instances; true from the start of a local write until it is saved or has
	 * failed, and never touched by the remote path.
	 */
	public static boolean writing = false;
	/**
	 * writeRemote treats a remote row with fewer cells than this as the first free row.
	 */
	private static final int MAX_COLUMNS = 8;

	private ReportWriter reporter;
	private XSSFSheet sheet;
	private final String timestamp;

	private final boolean active;
	private final boolean remote;

	/**
	 * Start at 0 and are only raised by the increment methods; recordResult reads all three and
	 * derives the passed count from them.
	 */
	private int stepCount;
	private int errorCount;
	private int failCount;

	private int requestCount;
	
	private final int concurrency;
	private int iteration;
	private boolean running;
	private boolean pivotsRefreshed;
	/**
	 * Static and shared by all instances, so synchronized for parallel sessions; rows accumulate
	 * until writeRemote uploads them, and nothing here clears the list.
	 */
	private static final List<List<Object>> remoteRows = Collections.synchronizedList(new ArrayList<List<Object>>());

	private Map<String, ElementInfo> locators;

	/**
	 * remote is fixed here, so every recordResult of this instance takes the same path; the
	 * timestamp is also taken once, so all rows from one instance carry the creation time, not the
	 * time of writing.
	 */
	public ResultWriter(ReportWriter reporter, ReportSettings cfg, String fileName, int concurrency) {
		this.reporter = reporter;
		active = cfg.isDataDriven();
		remote = cfg.isGoogleSheetsEnabled();
		requestCount = 0;

		locators = new HashMap<String, ElementInfo>();
		stepCount = 0;
		failCount = 0;
		errorCount = 0;

		timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		this.concurrency = concurrency;
		iteration = 1;
		running = true;
		pivotsRefreshed = false;
		if (cfg.isReportEnabled()) reporter.writeGranularLabel(fileName, concurrency);
	}

	/**
	 * Marks each pivot cache to refresh when the file is next opened, so pivots built on the data
	 * sheet pick up the new row. The flag is set only after the loop finishes, so an exception
	 * leaves it false and the next call tries again.
	 */
	private void refreshPivotTables(XSSFWorkbook wb) {
		if (!pivotsRefreshed) {
			try {
				Iterator<XSSFPivotTable> i = wb.getPivotTables().iterator();

				while(i.hasNext()) {
					for (POIXMLDocumentPart p : i.next().getRelations()) {
						if (p instanceof XSSFPivotCacheDefinition) {			
							((XSSFPivotCacheDefinition) p).getCTPivotCacheDefinition().setRefreshOnLoad(true);
						}
					}
				}

				pivotsRefreshed = true;
			} catch (Exception ex) {}
		}
	}

	public void recordResult(String fileName, String platformName, float time) {
		// do nothing if writer is closed
		if (reporter.isClosed()) return;

		if (remote) {
			// Column 4 is steps run minus errors minus fails, floored at 0. For example, 5 steps,
			// 1 error and 2 fails give 2, while 1 step and 3 errors give 0.
			int diff = Math.max(0, stepCount - errorCount - failCount);
			// Same order as the local cells; time is divided by 1000, so 2500 becomes 2.5.
			List<Object> recordRow = Arrays.asList(this.timestamp, fileName, platformName, this.stepCount, diff, this.failCount, this.errorCount, time / 1000.0);				
			remoteRows.add(recordRow);
		} else {
			synchronized(LOCK) {
				writing = true;

				System.out.println(">>> Writing to local data file... ");
				try (FileInputStream fis = new FileInputStream(new File("./output/data.xlsx"));
						XSSFWorkbook wb = new XSSFWorkbook(fis)) {
					// Done before the save so the refresh setting is stored in the same file.
					refreshPivotTables(wb);
					sheet = wb.getSheetAt(0);

					int x = findNextRow(sheet);
					int diff = Math.max(0, stepCount - errorCount - failCount);
					Row row = ExcelUtil.getRow(sheet, x);

					ExcelUtil.getCell(row, 0).setCellValue(this.timestamp);
					ExcelUtil.getCell(row, 1).setCellValue(fileName);
					ExcelUtil.getCell(row, 2).setCellValue(platformName);
					ExcelUtil.getCell(row, 3).setCellValue(this.stepCount);
					ExcelUtil.getCell(row, 4).setCellValue(diff);
					ExcelUtil.getCell(row, 5).setCellValue(this.failCount);
					ExcelUtil.getCell(row, 6).setCellValue(this.errorCount);
					ExcelUtil.getCell(row, 7).setCellValue(time / 1000.0);

					try (FileOutputStream fos = new FileOutputStream(new File("output/data.xlsx"))) {
						wb.write(fos);
					}

				} catch (Exception ex) {
					// A missing file or failed save is only printed: no row is recorded, and
					// writing is still cleared below.
					ex.printStackTrace();
					System.out.println("Error with data file");
				}

				writing = false;
			}
		}
	}

	public static void writeRemote(ReportSettings cfg) throws IOException {
		System.out.println(">>> Writing to remote data file... ");
		Spreadsheet s = GoogleSheetUploader.getSpreadsheet(cfg.getDataFileId());
		Sheet sheet = s.getSheets().get(0);
		String sheetName = sheet.getProperties().getTitle();
		List<List<Object>> response = GoogleSheetUploader.readValues(s.getSpreadsheetId(), sheet.getProperties().getTitle(), "A2", "I");

		int lastRow;

		if (response == null || response.size() == 0) {
			lastRow = 2;
		} else {
			int x = 0;
			for (; x < response.size(); x++) {
				List<Object> row = response.get(x);
				if (row.size() < MAX_COLUMNS || row.get(0) == null || row.get(0).toString().isEmpty()) break;
			}

			// With three complete rows read from A2, x is 3 and the write starts at A5.
			lastRow = 2 + x;
		}

		// With lastRow 5 and three buffered rows, the target range is A5:I8.
		GoogleSheetUploader.writeValues(s, remoteRows, sheetName, "A" + lastRow, "I" + (lastRow + remoteRows.size()));
	}

	public void report(Platform platform, String fileName, String sheetName, int rowCount, String elementName) {
		reporter.writeRegenerateRow(platform, fileName, sheetName, rowCount, elementName);
	}

	public boolean isActive() {
		return active;
	}
	
	public int getErrorCount() {
		return errorCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getStepCount() {
		return stepCount;
	}

	public ReportWriter getReporter() {
		return reporter;
	}

	public void setReporter(ReportWriter reporter) {
		this.reporter = reporter;
	}
	
	/**
	 * Reenters LOCK when called from recordResult, which Java allows for the thread already
	 * holding the monitor.
	 */
	private int findNextRow(XSSFSheet sheet) {
		synchronized(LOCK) {
			return ExcelUtil.getRowCount(sheet, 4);
		}
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void incrementRequests() {
		requestCount++;
	}

	public void incrementErrorCount() {
		errorCount++;
	}

	public void incrementFailCount() {
		failCount++;
	}

	public void incrementStepCount() {
		stepCount++;
	}

	public Map<String, ElementInfo> getLocators() {
		return locators;
	}

	public void setLocators(Map<String, ElementInfo> locators) {
		this.locators = locators;
	}
	
	public int getConcurrency() {
		return this.concurrency;
	}
	
	public int getIteration() {
		return this.iteration;
	}
	
	public void incrementIteration() {
		this.iteration++;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	public boolean isRunning() {
		return this.running;
	}
}
