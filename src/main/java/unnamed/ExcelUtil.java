package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Cell helpers over POI. Reads never create rows or cells and give "" for a missing cell; the
 * get methods create what is missing.
 */
public class ExcelUtil {

    /** The value of the cell in column col, row row. */
    public static String readCell(Sheet sheet, int col, int row) {
        // Takes column before row, unlike getCellValue.
        return getCellValue(sheet, row, col);
    }

    /** The value of the cell in row row, column col. */
    public static String getCellValue(Sheet sheet, int row, int col) {
        return getRowCellValue(sheet.getRow(row), col);
    }

    /**
     * A number reads as Java prints a double ("500.0"), and a formula cell as its cached result.
     */
    public static String getRowCellValue(Row row, int col) {
        // A missing row or cell reads as "", and nothing is created.
        Cell cell = row == null ? null : row.getCell(col);
        if (cell == null)
            return "";
        // A formula whose cached result is an error or blank reads as "".
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                // Double.toString form: 500 gives "500.0", and 10000000 gives "1.0E7".
                return String.valueOf(cell.getNumericCellValue());
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                return "";
        }
    }

    /**
     * Creates the row when it is missing, so use it only for writing.
     */
    public static Row getRow(Sheet sheet, int i) {
        Row row = sheet.getRow(i);
        return row == null ? sheet.createRow(i) : row;
    }

    public static Cell getCell(Row row, int i) {
        Cell cell = row.getCell(i);
        return cell == null ? row.createCell(i) : cell;
    }

    public static Cell getCellAt(Sheet sheet, int row, int col) {
        return getCell(getRow(sheet, row), col);
    }

    /** The number of cells up to the last one in the row; 0 for a missing row. */
    public static int getColumnCount(Sheet sheet, int row) {
        Row r = sheet.getRow(row);
        // getLastCellNum is the last index plus one, or -1 for a row without cells. Cells in A and
        // C give 3.
        return r == null ? 0 : Math.max(0, r.getLastCellNum());
    }

    /** The number of rows from the top before the first blank cell in column col. */
    public static int getRowCount(Sheet sheet, int col) {
        // Counts from row 0, so a header counts too; a gap or a missing row ends the count.
        int i = 0;
        while (getCellValue(sheet, i, col).trim().length() > 0)
            i++;
        return i;
    }

    /** The row's values for a label, as " [a, b]". */
    public static String formatRow(Row row) {
        List<String> values = new ArrayList<>();
        // A null row gives " []".
        for (int i = 0; row != null && i < row.getLastCellNum(); i++)
            values.add(getRowCellValue(row, i));
        return " " + values;
    }

    public static void styleHeader(Workbook wb, Cell cell) {
        // Each call adds a new style and font to the workbook.
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }

    public static void fillCell(Workbook wb, Cell cell, IndexedColors color) {
        // Replaces the cell's whole style, so any earlier font or border is dropped.
        CellStyle style = wb.createCellStyle();
        style.setFillForegroundColor(color.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }

    public static void setHyperlink(Workbook wb, Cell cell, String url) {
        Hyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
        link.setAddress(url);
        cell.setHyperlink(link);
    }
}
