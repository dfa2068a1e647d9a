// Stand-in for Google's services, for local runs and tests only (not Google's code): the OAuth
// token endpoint, Sheets v4 spreadsheets.get, values.get and values.update, and the Drive v3
// files.list of a folder's spreadsheets and media upload of files.update (the Java client sends it
// as a gzipped POST with X-HTTP-Method-Override: PATCH). Each spreadsheet is the file DIR/<id>.xlsx,
// or DIR/<folder id>/<id>.xlsx in a folder; put one there to create it. Its title is its id.
// Start it with the project's classpath (see stubs/google-credentials.json for the credentials):
//   java -cp target/classes:<deps> stubs/GoogleSheetsStub.java [PORT=8089] [DIR=stubs/sheets]
// and run the program with -Dgoogle.api.root=http://localhost:PORT/
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.GZIPInputStream;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class GoogleSheetsStub {
    static final String TOKEN = "stub-access-token";
    static final Gson GSON = new Gson();
    static final Pattern A1 = Pattern.compile("([A-Z]+)(\\d*)(?::([A-Z]+)(\\d*))?");
    static Path dir;
    static int port;

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        dir = Files.createDirectories(Path.of(args.length > 1 ? args[1] : "stubs/sheets"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", GoogleSheetsStub::handle);
        server.start();
        System.out.println("Google stand-in on http://localhost:" + port + "/, spreadsheets in " + dir.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            InputStream in = ex.getRequestBody();
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            byte[] body = in.readAllBytes();
            System.out.println(method + " " + ex.getRequestURI());
            // Any request to /token gets the same fixed token, whatever credentials it carries,
            // whereas Google checks the signed assertion before issuing one.
            if (path.equals("/token")) {
                reply(ex, 200, Map.of("access_token", TOKEN, "token_type", "Bearer", "expires_in", 3600));
            } else if (!("Bearer " + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                error(ex, 401, "UNAUTHENTICATED");
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, ex.getRequestURI().getQuery());
            } else if (path.startsWith("/upload/drive/v3/files/")) {
                upload(ex, path.substring(23), ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.startsWith("/v4/spreadsheets/")) {
                String[] parts = path.substring(17).split("/values/", 2);
                if (parts.length == 1 && method.equals("GET")) spreadsheet(ex, parts[0]);
                else if (parts.length == 2 && method.equals("GET")) values(ex, parts[0], parts[1]);
                else if (parts.length == 2 && method.equals("PUT")) update(ex, parts[0], parts[1], body);
                else error(ex, 404, "NOT_FOUND");
            } else {
                error(ex, 404, "NOT_FOUND");
            }
        } catch (NoSuchFileException e) {
            error(ex, 404, "NOT_FOUND");
        } catch (IllegalArgumentException e) {
            error(ex, 400, "INVALID_ARGUMENT");
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, e.toString());
        }
    }

    // q "'<folder id>' in parents and mimeType = '...'": the spreadsheets in DIR/<folder id>.
    static void list(HttpExchange ex, String query) throws IOException {
        // Only the parent folder is read from q; the mimeType term and paging parameters are
        // ignored, so every .xlsx file in the folder is listed, while Drive applies the whole
        // query.
        Matcher m = Pattern.compile("'([^']+)' in parents").matcher(query == null ? "" : java.net.URLDecoder.decode(query, StandardCharsets.UTF_8));
        if (!m.find()) throw new IllegalArgumentException(query);
        List<Object> files = new ArrayList<>();
        Path folder = dir.resolve(m.group(1));
        if (Files.isDirectory(folder))
            try (var paths = Files.list(folder)) {
                paths.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".xlsx")).map(n -> n.substring(0, n.length() - 5)).sorted()
                        .forEach(id -> files.add(Map.of("id", id, "name", id, "mimeType", "application/vnd.google-apps.spreadsheet")));
            }
        reply(ex, 200, Map.of("kind", "drive#fileList", "files", files));
    }

    static void spreadsheet(HttpExchange ex, String id) throws IOException {
        List<Object> sheets = new ArrayList<>();
        try (Workbook wb = open(id)) {
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                int columns = 26, rows = Math.max(1000, wb.getSheetAt(i).getLastRowNum() + 1);
                for (Row row : wb.getSheetAt(i)) columns = Math.max(columns, row.getLastCellNum());
                sheets.add(Map.of("properties", Map.of("sheetId", i, "index", i, "title", wb.getSheetName(i),
                        "gridProperties", Map.of("rowCount", rows, "columnCount", columns))));
            }
        }
        // The title is the id and the URL points at this server, unlike Sheets, which returns the
        // file's own title and Google's own spreadsheet URL.
        reply(ex, 200, Map.of("spreadsheetId", id, "properties", Map.of("title", id),
                "spreadsheetUrl", "http://localhost:" + port + "/spreadsheets/d/" + id, "sheets", sheets));
    }

    static void values(HttpExchange ex, String id, String range) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        DataFormatter format = new DataFormatter();
        try (Workbook wb = open(id)) {
            Sheet sheet = sheet(wb, range);
            int[] r = bounds(range);
            int last = r[3] < 0 ? sheet.getLastRowNum() : r[3];
            for (int y = r[1]; y <= last; y++) {
                List<String> row = new ArrayList<>();
                Row cells = sheet.getRow(y);
                for (int x = r[0]; x <= r[2] && cells != null; x++)
                    row.add(format.formatCellValue(cells.getCell(x)));
                while (!row.isEmpty() && row.get(row.size() - 1).isEmpty()) row.remove(row.size() - 1);
                rows.add(row);
            }
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isEmpty()) rows.remove(rows.size() - 1);
        Map<String, Object> out = new HashMap<>(Map.of("range", range, "majorDimension", "ROWS"));
        if (!rows.isEmpty()) out.put("values", rows);
        reply(ex, 200, out);
    }

    @SuppressWarnings("unchecked")
    static void update(HttpExchange ex, String id, String range, byte[] body) throws IOException {
        // valueInputOption and other query parameters are ignored, so strings are stored as typed
        // text and never parsed as numbers, dates or formulas, unlike the USER_ENTERED option of
        // Sheets.
        List<List<Object>> rows = (List<List<Object>>) GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class).get("values");
        int[] r = bounds(range);
        try (Workbook wb = open(id)) {
            Sheet sheet = sheet(wb, range);
            for (int y = 0; y < rows.size(); y++) {
                Row row = sheet.getRow(r[1] + y) != null ? sheet.getRow(r[1] + y) : sheet.createRow(r[1] + y);
                for (int x = 0; x < rows.get(y).size(); x++) {
                    Object value = rows.get(y).get(x);
                    // createCell replaces any existing cell, so a null value leaves a blank cell
                    // where Sheets would skip the entry and keep the old value.
                    Cell cell = row.createCell(r[0] + x);
                    if (value instanceof Number) cell.setCellValue(((Number) value).doubleValue());
                    else if (value instanceof Boolean) cell.setCellValue((Boolean) value);
                    else if (value != null) cell.setCellValue(value.toString());
                }
            }
            save(wb, id);
        }
        reply(ex, 200, Map.of("spreadsheetId", id, "updatedRange", range, "updatedRows", rows.size()));
    }

    // uploadType=media: the body is the file; uploadType=multipart: JSON metadata, then the file.
    static void upload(HttpExchange ex, String id, String type, byte[] body) throws IOException {
        if (!Files.exists(file(id))) throw new NoSuchFileException(id);
        if (type.startsWith("multipart/")) {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary));
            String part = parts[parts.length - 2];
            body = part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(body))) {
            save(wb, id);
        }
        reply(ex, 200, Map.of("kind", "drive#file", "id", id, "mimeType", "application/vnd.google-apps.spreadsheet"));
    }

    static Path file(String id) throws IOException {
        Path file = dir.resolve(id + ".xlsx");
        if (Files.exists(file)) return file;
        try (var folders = Files.list(dir)) {
            return folders.map(f -> f.resolve(id + ".xlsx")).filter(Files::exists).findFirst().orElse(file);
        }
    }

    static Workbook open(String id) throws IOException {
        try (InputStream in = Files.newInputStream(file(id))) {
            return new XSSFWorkbook(in);
        }
    }

    static void save(Workbook wb, String id) throws IOException {
        try (OutputStream out = Files.newOutputStream(file(id))) {
            wb.write(out);
        }
    }

    // "Title!A2:I" or "'My title'!A4:I6"; no title means the first sheet.
    static Sheet sheet(Workbook wb, String range) {
        int bang = range.lastIndexOf('!');
        if (bang < 0) return wb.getSheetAt(0);
        String title = range.substring(0, bang);
        if (title.startsWith("'")) title = title.substring(1, title.length() - 1).replace("''", "'");
        Sheet sheet = wb.getSheet(title);
        if (sheet == null) throw new IllegalArgumentException("Unable to parse range: " + range);
        return sheet;
    }

    // {first column, first row, last column, last row or -1 for open}, all 0-based.
    static int[] bounds(String range) {
        Matcher m = A1.matcher(range.substring(range.lastIndexOf('!') + 1));
        if (!m.matches()) throw new IllegalArgumentException("Unable to parse range: " + range);
        int c1 = column(m.group(1)), r1 = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)) - 1;
        if (m.group(3) == null) return new int[] {c1, r1, c1, r1};
        return new int[] {c1, r1, column(m.group(3)), m.group(4).isEmpty() ? -1 : Integer.parseInt(m.group(4)) - 1};
    }

    static int column(String letters) {
        int n = 0;
        for (char c : letters.toCharArray()) n = n * 26 + (c - 'A' + 1);
        return n - 1;
    }

    static void error(HttpExchange ex, int code, String status) throws IOException {
        reply(ex, code, Map.of("error", Map.of("code", code, "message", status, "status", status)));
    }

    static void reply(HttpExchange ex, int code, Object json) throws IOException {
        byte[] out = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
