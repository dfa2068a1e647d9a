/*
 * Exercises the Google Sheets path end to end. The first test lays out a folder of step workbooks
 * plus data and output spreadsheets, starts a stub server in a child JVM on a free port, and runs
 * the program twice. It then checks the error report, the summaries, the appended data rows and
 * the uploaded output. The second test points at a port with nothing listening and expects exit
 * code 1.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** Runs the program with Google Sheets on against stubs/GoogleSheetsStub.java. */
class GoogleSheetUploaderTest {

    @Test
    void runsTheFolderSpreadsheetsAppendsTheDataRowsAndConvertsTheOutput() throws Exception {
        Workspace ws = google();
        int port = freePort();
        Path sheets = Files.createDirectories(ws.dir.resolveSibling("sheets"));
        // folder1, data1 and out1 match the ids written into the Google Sheets Setup row by
        // google().
        Path folder = Files.createDirectories(sheets.resolve("folder1"));
        String[] header = {"Description", "Element", "Action", "Value", "Flags"};
        Workspace.book(folder.resolve("home.xlsx"), "Steps", new String[][] {header, {"Open", "", "gotourl", "index.html"}});
        // Only bad has a failing step, so it is expected to produce the single error row.
        Workspace.book(folder.resolve("bad.xlsx"), "Steps", new String[][] {header, {"Open", "", "gotourl", "second.html"},
                {"Title", "", "comparetitle", "Wrong title"}});
        // The data sheet starts with a header and two full eight-cell rows, so this run's rows
        // land at 3 and 4.
        String[] full = {"2026/01/01 10:00:00", "old", "Unknown", "1", "1", "0", "0", "1.5"};
        Workspace.book(sheets.resolve("data1.xlsx"), "Data", new String[][] {{"Date", "File Name"}, full, full});
        Workspace.book(sheets.resolve("out1.xlsx"), "Sheet1", new String[][] {{"placeholder"}});
        // Uses the same java binary and classpath and launches the stub as a single source file,
        // with the port and sheets folder as arguments; its output goes to stub.txt.
        Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "stubs/GoogleSheetsStub.java", "" + port, sheets.toString())
                .redirectErrorStream(true).redirectOutput(ws.dir.resolveSibling("stub.txt").toFile()).start();
        try {
            // Polls up to 100 times at 200 ms, about 20 seconds, for the stub to accept
            // connections.
            for (int i = 0; i < 100 && !listening(port); i++)
                Thread.sleep(200);
            String root = "-Dgoogle.api.root=http://localhost:" + port + "/";
            credentials(ws, port);

            assertEquals(0, ws.run(root), ws.console);
            assertEquals(List.of("bad", "Steps", "3.0", "FAIL", "bad"), List.of(ws.output("Error Report", 1, 1), ws.output("Error Report", 1, 2),
                    ws.output("Error Report", 1, 3), ws.output("Error Report", 1, 4), ws.output("Error Report", 1, 12)), ws.console);
            assertEquals("", ws.output("Error Report", 2, 0), ws.console);
            assertEquals(List.of("bad", "1.0", "home", "0.0"), List.of(ws.output("Run Summaries", 1, 1), ws.output("Run Summaries", 1, 4),
                    ws.output("Run Summaries", 2, 1), ws.output("Run Summaries", 2, 4)));
            Sheet data = ws.sheet(sheets.resolve("data1.xlsx").toString(), "Data");
            assertEquals("old", ExcelUtil.getCellValue(data, 2, 1));
            // The two workbooks may be appended in either order, so they are compared as a set.
            assertEquals(Set.of("home", "bad"), Set.of(ExcelUtil.getCellValue(data, 3, 1), ExcelUtil.getCellValue(data, 4, 1)));
            assertEquals(8, ExcelUtil.getColumnCount(data, 3));
            assertEquals("Unknown", ExcelUtil.getCellValue(data, 4, 2));
            // Sheet names, in order, must equal those of the local output.
            assertEquals(names(ws.dir.resolve("output/output.xlsx")), names(sheets.resolve("out1.xlsx")));
            assertEquals(ws.output("Run Summaries", 1, 1), ExcelUtil.getCellValue(ws.sheet(sheets.resolve("out1.xlsx").toString(), "Run Summaries"), 1, 1));

            // A second run appends two more rows at 5 and 6 and nothing past them.
            assertEquals(0, ws.run(root), ws.console);
            data = ws.sheet(sheets.resolve("data1.xlsx").toString(), "Data");
            assertEquals(Set.of("home", "bad"), Set.of(ExcelUtil.getCellValue(data, 5, 1), ExcelUtil.getCellValue(data, 6, 1)));
            assertEquals("", ExcelUtil.getCellValue(data, 7, 0));
        } finally {
            // Runs in finally, so the stub process ends even when an assertion fails.
            stub.destroy();
            stub.waitFor();
        }
    }

    @Test
    void stopsWithAnErrorRowWhenTheServiceIsDown() throws Exception {
        Workspace ws = google();
        int port = freePort();
        credentials(ws, port);
        // Nothing listens on this port, so listing the folder and writing the data file both fail,
        // the exit code is 1 and no summary row is written.
        assertEquals(1, ws.run("-Dgoogle.api.root=http://localhost:" + port + "/"), ws.console);
        assertTrue(ws.output("Error Report", 1, 5).startsWith("ERROR: Could not list the google sheets of the test folder"), ws.console);
        assertTrue(ws.output("Error Report", 2, 5).startsWith("ERROR writing to remote data file"), ws.console);
        assertEquals("", ws.output("Run Summaries", 1, 0), ws.console);
    }

    /** A workspace with Data and Google Sheets Setup on, and no tests folder. */
    private static Workspace google() throws Exception {
        Workspace ws = new Workspace();
        // Files.delete removes only an empty directory, so this relies on the new workspace's
        // tests folder being empty.
        Files.delete(ws.dir.resolve("tests"));
        ws.config(null, 0, 1, "yes");
        String[] ids = {"yes", "folder1", "out1", "data1"};
        for (int col = 0; col < ids.length; col++)
            ws.config("Google Sheets Setup", col, 1, ids[col]);
        return ws;
    }

    /** The stand-in credentials, with the token endpoint on this port. */
    private static void credentials(Workspace ws, int port) throws Exception {
        Path file = ws.dir.resolveSibling("google-credentials.json");
        // replace swaps every occurrence of 8089; the environment variable is the one Google
        // client libraries read for a credentials file.
        Files.writeString(file, Files.readString(Path.of("stubs/google-credentials.json")).replace("8089", "" + port));
        ws.env.put("GOOGLE_APPLICATION_CREDENTIALS", file.toString());
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose; the socket closes before returning, which frees the port
        // for the stub.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean listening(int port) {
        // A connect succeeds only once something accepts on the port; any failure counts as not
        // listening.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static List<String> names(Path file) throws Exception {
        List<String> names = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(file.toFile()); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            wb.forEach(sheet -> names.add(sheet.getSheetName()));
        }
        return names;
    }
}
