package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Colours the first cell of a step's row in its own test sheet: 1 green (pass), 2 red (fail),
 * 3 orange (error). TestRunner saves the workbook back to tests/ afterwards. A Google
 * spreadsheet's context has no workbook: it is only read, and nothing is coloured.
 */
public class ResultReporter {
    /** Saves in progress; ReportWriter.closeOutput waits for it to reach 0. */
    public static final AtomicInteger writesInProgress = new AtomicInteger();

    public static void report(SheetContext context, ReportWriter reporter, int status) {
        if (context.getWorkbook() == null)
            return;
        // Any status other than 1 or 2 colours orange.
        IndexedColors color = status == 1 ? IndexedColors.GREEN : status == 2 ? IndexedColors.RED : IndexedColors.ORANGE;
        // Threads that share a workbook take its lock, since fillCell adds a style to the
        // workbook.
        synchronized (context.getWorkbook()) {
            // The step's row is taken as getRowCount() - 1, in column A.
            ExcelUtil.fillCell(context.getWorkbook(), ExcelUtil.getCellAt(context.getSheet(), context.getRowCount() - 1, 0), color);
        }
    }
}
