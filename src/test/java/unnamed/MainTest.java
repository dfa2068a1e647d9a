/*
 * Runs the whole program on small step workbooks and reads its output sheets back. It covers a
 * plain run, data recording with the granular report, config errors that end the run with exit
 * code 1, and the cap on workbooks in a trial run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.jupiter.api.Test;

class MainTest {
    /**
     * Step rows are description, element, action, value, flags, locator type and locator; OPEN
     * needs no element.
     */
    private static final String[] OPEN = {"Open home", "", "gotourl", "index.html"};
    private static final String[] CHECK = {"Check heading", "heading", "comparetext", "Welcome", "", "id", "heading"};

    @Test
    void runsAWorkbookAndWritesTheSummary() throws Exception {
        Workspace ws = new Workspace();
        ws.steps("login", OPEN, CHECK);
        assertEquals(0, ws.run(), ws.console);
        assertEquals("login", ws.output("Run Summaries", 1, 1));
        // Two steps ran; numeric cells read back as text such as 2.0.
        assertEquals("2.0", ws.output("Run Summaries", 1, 2));
        // Column 5 holds the message of the first error row; empty means there was none.
        assertEquals("", ws.output("Error Report", 1, 5));
    }

    @Test
    void recordsDataAndTheGranularReportPerWorkbook() throws Exception {
        Workspace ws = new Workspace();
        ws.config(null, 0, 1, "yes");
        ws.config(null, 1, 1, "yes");
        // A homeURL workbook runs its sheet 1 only; the next workbook without one keeps its sheet 0.
        ws.workbook("alpha", "Settings", new String[][] {{"homeURL", "."}},
                "Steps", new String[][] {{"Description"}, {"Check heading", "heading", "comparetext", "Welcome", "", "id", "heading"}});
        // A name with a second dot is still saved back to its own file.
        ws.steps("beta.v2", OPEN, CHECK);
        assertEquals(0, ws.run(), ws.console);

        XSSFSheet data = ws.sheet("output/data.xlsx", "Data");
        // A header plus one row for each of the two workbooks.
        assertEquals(3, ExcelUtil.getRowCount(data, 4));
        String ran = ExcelUtil.getCellValue(data, 1, 1) + ExcelUtil.getCellValue(data, 1, 3) + ExcelUtil.getCellValue(data, 2, 1) + ExcelUtil.getCellValue(data, 2, 3);
        // Workbooks may run in either order; alpha ran its single step and beta ran both of its
        // steps.
        assertTrue(ran.equals("alpha1.0beta2.0") || ran.equals("beta2.0alpha1.0"), ran);

        XSSFSheet granular = ws.sheet("output/output.xlsx", "Granular Test Report");
        String labels = ExcelUtil.getCellValue(granular, 1, 0) + "," + ExcelUtil.getCellValue(granular, 4, 0);
        assertTrue(labels.equals("alpha,beta") || labels.equals("beta,alpha"), labels);
        // The row that holds alpha's label also holds its first step description.
        assertEquals("Check heading", ExcelUtil.getCellValue(granular, labels.startsWith("alpha") ? 1 : 4, 1));

        XSSFSheet steps = ws.sheet("tests/beta.v2.xlsx", "Steps");
        // In the saved workbook, the cell of the passed check step is filled green.
        assertEquals(IndexedColors.GREEN.getIndex(), steps.getRow(2).getCell(0).getCellStyle().getFillForegroundColor());
    }

    @Test
    void configErrorsEndTheRunWithTheirErrorRow() throws Exception {
        Workspace noEmail = new Workspace();
        noEmail.credentials("");
        assertEquals(1, noEmail.run());
        assertEquals("ERROR: Email required in credentials file!", noEmail.output("Error Report", 1, 5));

        Workspace noServer = new Workspace();
        // Blanking this one config cell is enough to trigger the Test type and Server URL error.
        noServer.config(null, 5, 7, "");
        assertEquals(1, noServer.run());
        assertEquals("ERROR: All setup configurations must have Test type and Server URL specified", noServer.output("Error Report", 1, 5));
    }

    @Test
    void aTrialRunRefusesAThirdWorkbook() throws Exception {
        Workspace ws = new Workspace();
        for (String name : new String[] {"one", "two", "three"})
            ws.steps(name, OPEN);
        assertEquals(0, ws.run(), ws.console);
        // The third workbook is refused with an error row, yet the exit code stays 0 and the first
        // two still get summaries.
        assertTrue(ws.output("Error Report", 1, 5).startsWith("Trial version does not support more than 2 test files"));
        assertEquals("", ws.output("Run Summaries", 3, 1));
        assertTrue(ws.output("Run Summaries", 2, 1).length() > 0);
    }
}
