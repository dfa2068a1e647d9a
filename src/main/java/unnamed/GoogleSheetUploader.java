package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.SheetsScopes;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;

/**
 * Reads and writes Google Sheets for the test spreadsheets, the remote data rows and the output
 * copy. Credentials are
 * the Application Default Credentials (GOOGLE_APPLICATION_CREDENTIALS); the system property
 * google.api.root, when set, replaces the root URL of both services (e.g. a local stand-in).
 */
public class GoogleSheetUploader {

    private static final String APPLICATION_NAME = "codeless-runner";
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String GOOGLE_SHEET = "application/vnd.google-apps.spreadsheet";

    private static final HttpTransport TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

    private static HttpRequestInitializer credentials() throws IOException {
        // Looked up again each time a client is built. Full Sheets and Drive scopes are needed to
        // read, write and replace files.
        GoogleCredentials credentials = GoogleCredentials.getApplicationDefault()
                .createScoped(Arrays.asList(SheetsScopes.SPREADSHEETS, DriveScopes.DRIVE));
        return new HttpCredentialsAdapter(credentials);
    }

    private static Sheets sheets() throws IOException {
        Sheets.Builder builder = new Sheets.Builder(TRANSPORT, JSON, credentials()).setApplicationName(APPLICATION_NAME);
        // Read on every call, so a property set later applies to the next client.
        String root = System.getProperty("google.api.root");
        if (root != null) builder.setRootUrl(root);
        return builder.build();
    }

    private static Drive drive() throws IOException {
        Drive.Builder builder = new Drive.Builder(TRANSPORT, JSON, credentials()).setApplicationName(APPLICATION_NAME);
        String root = System.getProperty("google.api.root");
        if (root != null) builder.setRootUrl(root);
        return builder.build();
    }

    /** The ids of the Google Sheets in the Drive folder. */
    public static List<String> listSpreadsheets(String folderId) throws IOException {
        List<String> ids = new ArrayList<>();
        String pageToken = null;
        // Drive returns results in pages; the first request has no token, and the loop ends when a
        // page has no nextPageToken.
        do {
            // fields limits each response to the file ids and the next-page token.
            FileList list = drive().files().list().setQ("'" + folderId + "' in parents and mimeType = '" + GOOGLE_SHEET + "'")
                    .setFields("nextPageToken, files(id)").setPageToken(pageToken).execute();
            list.getFiles().forEach(file -> ids.add(file.getId()));
            pageToken = list.getNextPageToken();
        } while (pageToken != null);
        return ids;
    }

    /**
     * The values of each sheet of the spreadsheet, in sheet order, each range named by its sheet's
     * title.
     */
    public static List<ValueRange> readSheets(Spreadsheet spreadsheet) throws IOException {
        List<ValueRange> ranges = new ArrayList<>();
        for (Sheet sheet : spreadsheet.getSheets()) {
            String title = sheet.getProperties().getTitle();
            // The column count is 1-based: 26 columns give "Z". With no row number after it, the
            // range runs to the sheet's last row.
            String lastColumn = CellReference.convertNumToColString(sheet.getProperties().getGridProperties().getColumnCount() - 1);
            // One request per sheet.
            ranges.add(new ValueRange().setRange(title).setValues(readValues(spreadsheet.getSpreadsheetId(), title, "A1", lastColumn)));
        }
        return ranges;
    }

    /**
     * An in-memory workbook of the values, one sheet per range, so a spreadsheet runs as a tests/
     * workbook does.
     */
    public static XSSFWorkbook toWorkbook(List<ValueRange> ranges) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        for (ValueRange range : ranges) {
            // Uses the range as the sheet name; readSheets sets it to the sheet's title.
            XSSFSheet sheet = workbook.createSheet(range.getRange());
            // An empty sheet comes back with no values and gives an empty sheet here.
            List<List<Object>> rows = range.getValues() == null ? List.of() : range.getValues();
            // Every value is stored as a string cell, so getRowCellValue returns the text as read,
            // with no ".0" added.
            for (int r = 0; r < rows.size(); r++)
                for (int c = 0; c < rows.get(r).size(); c++)
                    ExcelUtil.getCellAt(sheet, r, c).setCellValue(String.valueOf(rows.get(r).get(c)));
        }
        return workbook;
    }

    public static Spreadsheet getSpreadsheet(String id) throws IOException {
        return sheets().spreadsheets().get(id).execute();
    }

    /** The values of "sheetTitle!from:toColumn", one list per row; null when the range is empty. */
    public static List<List<Object>> readValues(String spreadsheetId, String sheetTitle, String from, String toColumn) throws IOException {
        return sheets().spreadsheets().values().get(spreadsheetId, sheetTitle + "!" + from + ":" + toColumn).execute().getValues();
    }

    public static void writeValues(Spreadsheet spreadsheet, List<List<Object>> rows, String sheetTitle, String from, String to) throws IOException {
        ValueRange body = new ValueRange().setValues(rows);
        // USER_ENTERED parses values as if typed: "500" becomes a number and "=A1" a formula.
        sheets().spreadsheets().values().update(spreadsheet.getSpreadsheetId(), sheetTitle + "!" + from + ":" + to, body)
                .setValueInputOption("USER_ENTERED").execute();
    }

    /** Uploads output/output.xlsx over the Drive file target, converted to a Google Sheet. */
    public static void convertOutput(String target) throws IOException {
        System.out.println(">>> Converting output file to google sheet... ");
        // Giving the Google Sheets type converts the uploaded xlsx. The path is relative to the
        // working directory.
        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File().setMimeType(GOOGLE_SHEET);
        FileContent content = new FileContent(XLSX, new File("output/output.xlsx"));
        // Replaces the content of the existing file target, which keeps its id.
        Drive.Files.Update update = drive().files().update(target, metadata, content);
        // One request instead of a resumable session.
        update.getMediaHttpUploader().setDirectUploadEnabled(true);
        update.execute();
    }
}
