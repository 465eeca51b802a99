/*
 * Builds small XLSX workbooks with Apache POI in a temporary directory, loads an empty model of
 * view GEW_CP_VB_PARAMS and lets XlsxImporter.readFileIntoModel fill it from the named sheet. It
 * then checks the converted values. Row 0 of the sheet is the header that picks view columns by
 * name.
 */
package wfis.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wfis.TestHost;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/** The XLSX import fills the columns of a view named in the header row of the named sheet. */
class XlsxImporterTest {

    @TempDir
    Path dir;

    @Test
    void sheetRowsBecomeViewRowsByHeaderName() throws Exception {
        Path file = dir.resolve("werte.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            // A sheet ahead of the named one, so reading the first sheet instead would find no
            // header.
            wb.createSheet("Andere");
            XSSFSheet sheet = wb.createSheet("Werte");
            XSSFRow head = sheet.createRow(0);
            head.createCell(0).setCellValue("VB_MIN_VALUE");
            // KOMMENTAR has no column in the view, and the header order differs from the view's,
            // so cells must be placed by name.
            head.createCell(1).setCellValue("KOMMENTAR");
            head.createCell(2).setCellValue("PARAMETER_NR");
            XSSFRow row = sheet.createRow(1);
            // Text with a decimal comma, expected as 0.25 in the decimal column, while the numeric
            // cell 9404 becomes an integer.
            row.createCell(0).setCellValue("0,25");
            row.createCell(1).setCellValue("ohne Spalte");
            row.createCell(2).setCellValue(9404);
            wb.write(out);
        }
        // The where clause 1=0 loads no rows, so the model holds only what the import adds.
        ViewModel model = ViewModelGenerators.generateViewModel(TestHost.start(), "GEW_CP_VB_PARAMS", "1=0");
        XlsxImporter.readFileIntoModel(model, file, "Werte");
        assertEquals(1, model.getRowCount());
        assertEquals(9404, model.getValueAt(0, model.findColumn("PARAMETER_NR")));
        assertEquals(0.25, model.getValueAt(0, model.findColumn("VB_MIN_VALUE")));
    }

    /** A formula cell is read by its computed value. */
    @Test
    void formulaCellGivesItsResult() throws Exception {
        Path file = dir.resolve("formel.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            XSSFSheet sheet = wb.createSheet("Werte");
            sheet.createRow(0).createCell(0).setCellValue("PARAMETER_NR");
            sheet.createRow(1).createCell(0).setCellFormula("6770+7");
            // Evaluating before writing stores each formula's result in the file, and the import
            // is expected to give 6777 rather than the formula text.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(out);
        }
        ViewModel model = ViewModelGenerators.generateViewModel(TestHost.start(), "GEW_CP_VB_PARAMS", "1=0");
        XlsxImporter.readFileIntoModel(model, file, "Werte");
        assertEquals(6777, model.getValueAt(0, model.findColumn("PARAMETER_NR")));
    }
}
