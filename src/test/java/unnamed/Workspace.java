/*
 * Sets up a temporary folder holding copies of the project's config and data workbooks, with a
 * credentials file in a sibling folder, so that a test can edit or write workbooks before a run.
 * run() then launches unnamed.Main as a child JVM whose working directory is that folder, and the
 * test reads back the console text and cells of output/output.xlsx. Order matters: edit config and
 * write tests before run(), and read console or output only after it.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A working folder for one run of the program: config/ and output/ from the project's templates,
 * tests/, and ../Credentials beside it. run() starts unnamed.Main there in its own JVM.
 */
class Workspace {
    final Path dir;
    String console = "";
    /** Environment variables added for the program's JVM. */
    final Map<String, String> env = new HashMap<>();

    Workspace() throws Exception {
        // The extra "work" level makes resolveSibling("Credentials") land inside this temporary
        // root rather than in the shared temp directory.
        Path root = Files.createTempDirectory("run");
        dir = Files.createDirectories(root.resolve("work"));
        for (String folder : new String[] {"config", "tests", "output"})
            Files.createDirectories(dir.resolve(folder));
        // These sources are relative to the test JVM's working directory, so tests must start from
        // the project root; Files.copy throws if either file is missing.
        Files.copy(Path.of("config/config.xlsx"), dir.resolve("config/config.xlsx"));
        Files.copy(Path.of("output/data.xlsx"), dir.resolve("output/data.xlsx"));
        // Every workspace starts with a credentials file; calling credentials() again rewrites it,
        // since Files.writeString truncates by default.
        credentials("dev@example.com");
    }

    void credentials(String email) throws Exception {
        Path file = dir.resolveSibling("Credentials").resolve("Examplesoft Automation Credentials.txt");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "email=" + email + "\nkey=\n");
    }

    /** Sets cell (col, row) of a config sheet. */
    void config(String sheetName, int col, int row, String value) throws Exception {
        File file = dir.resolve("config/config.xlsx").toFile();
        XSSFWorkbook wb;
        try (FileInputStream in = new FileInputStream(file)) {
            wb = new XSSFWorkbook(in);
        }
        // A null sheetName picks the first sheet; note the (col, row) argument order, which is the
        // reverse of output().
        XSSFSheet sheet = sheetName == null ? wb.getSheetAt(0) : wb.getSheet(sheetName);
        ExcelUtil.getCellAt(sheet, row, col).setCellValue(value);
        // save() both writes the file and closes the workbook, so wb must not be used afterwards.
        save(wb, file);
    }

    /** Writes tests/name.xlsx; each sheet is a name followed by its rows. */
    void workbook(String name, Object... sheets) throws Exception {
        book(dir.resolve("tests/" + name + ".xlsx"), sheets);
    }

    /** Writes a workbook file; each sheet is a name followed by its rows. */
    static void book(Path file, Object... sheets) throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        // sheets alternates a String name and a String[][] of rows; an odd count throws
        // ArrayIndexOutOfBoundsException at s + 1, and a wrong type throws ClassCastException.
        // Null entries create no cell.
        for (int s = 0; s < sheets.length; s += 2) {
            XSSFSheet sheet = wb.createSheet((String) sheets[s]);
            String[][] rows = (String[][]) sheets[s + 1];
            for (int r = 0; r < rows.length; r++)
                for (int c = 0; c < rows[r].length; c++)
                    if (rows[r][c] != null)
                        ExcelUtil.getCellAt(sheet, r, c).setCellValue(rows[r][c]);
        }
        save(wb, file.toFile());
    }

    /** A one-sheet workbook with the step header row. */
    void steps(String name, String[]... steps) throws Exception {
        // For two steps, rows has length 3: the header at 0 and the steps at 1 and 2, sharing the
        // caller's arrays.
        String[][] rows = new String[steps.length + 1][];
        rows[0] = new String[] {"Description", "Element", "Action", "Value", "Flags", "Locator Type", "Locator"};
        System.arraycopy(steps, 0, rows, 1, steps.length);
        workbook(name, "Steps", rows);
    }

    int run(String... jvmOptions) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(jvmOptions));
        command.add("unnamed.Main");
        File log = dir.resolve("console.txt").toFile();
        // Main's relative paths resolve inside the workspace, and its stderr is merged into
        // console.txt.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log);
        // These entries are added to the inherited environment and override any variable with the
        // same name.
        builder.environment().putAll(env);
        Process process = builder.start();
        // A run that takes longer than five minutes is killed.
        if (!process.waitFor(5, TimeUnit.MINUTES))
            process.destroyForcibly();
        console = Files.readString(log.toPath());
        return process.exitValue();
    }

    XSSFSheet sheet(String file, String sheetName) throws Exception {
        try (FileInputStream in = new FileInputStream(dir.resolve(file).toFile())) {
            return new XSSFWorkbook(in).getSheet(sheetName);
        }
    }

    /** Cell (row, col) of output/output.xlsx. */
    String output(String sheetName, int row, int col) throws Exception {
        // Arguments are (row, col) here, the reverse of config().
        return ExcelUtil.getCellValue(sheet("output/output.xlsx", sheetName), row, col);
    }

    private static void save(XSSFWorkbook wb, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        wb.close();
    }
}
