/*
 * Drives real browser steps through the program and checks the output workbook. The first test
 * runs one workbook that uses each locator type and several actions. The second checks how flags,
 * failures and errors are reported, and how a data sheet replays the steps once per row. Helpers
 * read an output sheet's rows as text and pick one by a cell.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.jupiter.api.Test;

class StepExecutorTest {
    @Test
    void runsTheStepsOfAWorkbookInTheBrowser() throws Exception {
        Workspace ws = new Workspace();
        // Action and locator names come in mixed case and with spaces, such as type value, Click,
        // ID and Tag Name.
        ws.steps("form",
                new String[] {"Open the form", "", "gotourl", "form.html"},
                new String[] {"Type a name", "name", "type value", "Ada", "", "id", "name"},
                new String[] {"Greet", "greet", "Click", "", "", "css selector", "#greet"},
                new String[] {"Check greeting", "said", "comparetext", "Hello Ada", "", "xpath", "//p[@id='said']"},
                new String[] {"Check placeholder", "name", "compareattribute2", "placeholder=Your name"},
                new String[] {"Pick green", "colour", "dropdownbytext", "Green", "", "Tag Name", "select"},
                new String[] {"Green is picked", "green", "isselected", "yes", "", "xpath", "//option[@value='g']"},
                new String[] {"Left box", "left", "elementleft", "right", "", "ID", "left"},
                new String[] {"Right box", "right", "", "", "", "id", "right"},
                new String[] {"Follow the link", "next", "click", "", "", "link text", "Next page"},
                new String[] {"Check title", "", "comparetitle", "Second"},
                new String[] {"Check URL", "", "comparecurrenturl", "second.html"});
        assertEquals(0, ws.run(), ws.console);
        // Tests Ran, Pass, Fail, Error; the row that only names an element is not a step.
        assertEquals(List.of("11.0", "11.0", "0.0", "0.0"), rows(ws, "Run Summaries").get(0).subList(2, 6), ws.console);
        assertEquals(List.of(), rows(ws, "Error Report"));
    }

    @Test
    void reportsFailuresByTheirFlagsAndReplaysDataRows() throws Exception {
        Workspace ws = new Workspace();
        String[] header = {"Description", "Element", "Action", "Value", "Flags", "Locator Type", "Locator"};
        ws.workbook("checks",
                "Fails", new String[][] {header,
                        {"Open the form", "", "gotourl", "form.html"},
                        {"Wrong title", "", "comparetitle", "Wrong"},
                        {"Quiet title", "", "comparetitle", "Quiet", "q"},
                        {"Shot", "heading", "comparetext", "Nope", "v", "id", "heading"},
                        {"No locator", "ghost", "click"},
                        {"Unknown", "", "fly", "", "c"},
                        {"Never", "", "comparetitle", "Never"}},
                "Stops", new String[][] {header,
                        {"Open the form", "", "gotourl", "form.html"},
                        {"Stop", "", "comparetitle", "Stop", "k"}},
                "After", new String[][] {header,
                        {"Skipped", "", "comparetitle", "Skipped"}});
        // homeURL in A1, the page in B1 and "yes" in B3: sheet 1 runs once for each row of sheet 2.
        ws.workbook("data",
                "Home", new String[][] {{"homeURL", "form.html"}, {}, {null, "yes"}},
                "Steps", new String[][] {header,
                        {"Type a name", "name", "typevalue", "Column 1", "", "id", "name"},
                        {"Greet", "greet", "click", "", "", "id", "greet"},
                        {"Check greeting", "said", "comparetext", "Column 2", "", "id", "said"}},
                "Data", new String[][] {{"Name", "Greeting"}, {"Ada", "Hello Ada"}, {"Bob", "Hello Bobby"}});
        assertEquals(0, ws.run(), ws.console);

        List<List<String>> summaries = rows(ws, "Run Summaries");
        // In checks, Fails runs six steps, Never being cut off by c, and Stops runs two. The
        // passes are the two form openings and Quiet title, the failures are Wrong title, Shot and
        // Stop, and the errors are No locator and Unknown.
        assertEquals(List.of("8.0", "3.0", "3.0", "2.0"), row(summaries, 1, "checks").subList(2, 6));
        // In data, two data rows times three steps gives six steps; only Bob's greeting differs
        // from the page, so there is one failure.
        assertEquals(List.of("6.0", "5.0", "1.0", "0.0"), row(summaries, 1, "data").subList(2, 6));

        List<List<String>> errors = rows(ws, "Error Report");
        List<String> wrong = row(errors, 5, "Wrong title");
        assertEquals(List.of("Fails", "3.0", "FAIL"), wrong.subList(2, 5));
        // Column 8 holds the expected value and column 9 the actual one.
        assertEquals(List.of("Wrong", "Form"), wrong.subList(8, 10));

        // v: a screenshot file and a row under the failure
        List<String> shot = row(errors, 5, "Shot");
        assertEquals(List.of("FAIL", "Nope", "Form"), List.of(shot.get(4), shot.get(8), shot.get(9)));
        assertEquals("SCREENSHOT CAPTURED", errors.get(errors.indexOf(shot) + 1).get(4));
        // The file name must match exactly, including the space before .png.
        assertTrue(Files.exists(ws.dir.resolve("output/checks-5-Shot .png")));

        List<String> ghost = row(errors, 5, "No locator");
        // Column 6 reads NONE for the step without locator columns, and the message names the
        // element.
        assertEquals(List.of("ERROR", "NONE"), List.of(ghost.get(4), ghost.get(6)));
        assertTrue(ghost.get(9).contains("ghost"), ghost.get(9));
        List<String> unknown = row(errors, 5, "Unknown");
        assertEquals("ERROR", unknown.get(4));
        assertTrue(unknown.get(9).contains("fly"), unknown.get(9));

        // q keeps its failure out; c ends the sheet but the next one runs; k stops the workbook.
        List<String> descriptions = errors.stream().map(cells -> cells.get(5)).toList();
        assertFalse(descriptions.contains("Quiet title"));
        assertFalse(descriptions.contains("Never"));
        assertEquals("Stops", row(errors, 5, "Stop").get(2));
        assertFalse(descriptions.contains("Skipped"));

        // The second data row typed "Bob" and expected its own "Hello Bobby".
        assertEquals(List.of("Hello Bobby", "Hello Bob"), row(errors, 5, "Check greeting").subList(8, 10));
    }

    /** The rows of an output sheet below its header, each as the text of its first 12 cells. */
    private static List<List<String>> rows(Workspace ws, String sheetName) throws Exception {
        // Rows start at 1 to skip the header, and getLastRowNum is inclusive; twelve cells are
        // read even when a row has fewer.
        XSSFSheet sheet = ws.sheet("output/output.xlsx", sheetName);
        List<List<String>> rows = new ArrayList<>();
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < 12; c++)
                cells.add(ExcelUtil.getCellValue(sheet, r, c));
            rows.add(cells);
        }
        return rows;
    }

    /** The first row whose cell col reads text. */
    private static List<String> row(List<List<String>> rows, int col, String text) {
        // Throws an AssertionError that lists all rows, so a missing row fails the test with its
        // context instead of a bare NoSuchElementException.
        return rows.stream().filter(cells -> cells.get(col).equals(text)).findFirst().orElseThrow(() -> new AssertionError("no row " + text + " in " + rows));
    }
}
