package unnamed;

import java.io.IOException;
import java.util.List;

import com.google.api.services.sheets.v4.model.Spreadsheet;

/**
 * Reads and writes Google Sheets for the remote data rows and the output copy.
 */
public class GoogleSheetUploader {

    public static Spreadsheet getSpreadsheet(String id) throws IOException {
        throw new IOException("not yet");
    }

    public static List<List<Object>> readValues(String spreadsheetId, String sheetTitle, String from, String toColumn) throws IOException {
        throw new IOException("not yet");
    }

    public static void writeValues(Spreadsheet spreadsheet, List<List<Object>> rows, String sheetTitle, String from, String to) throws IOException {
        throw new IOException("not yet");
    }

    public static void convertOutput(String target) throws IOException {
        throw new IOException("not yet");
    }
}
