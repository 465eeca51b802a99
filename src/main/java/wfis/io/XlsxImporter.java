package wfis.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Importiert xlsx-Dateien in XCNF-Models.
 *
 */
public final class XlsxImporter {

    private XlsxImporter() {
    }

    /**
     * Ordnet die Spaltennamen des {@link ViewModel}, denen des Tabellenblatts zu.
     *
     * @param headerRow   Kopfzeile der Tabelle
     * @param importModel {@link ViewModel} mit den gesuchten Spaltennamen
     * @return Map der Spaltennamen zum Index
     */
    private static Map<String, Integer> mapColumNamesToExcelColumns(Row headerRow, ViewModel importModel) {
        // Header cells are matched by their text, so a numeric header cell makes
        // getStringCellValue throw. Sheet columns the model does not know are dropped. Model
        // columns missing from the sheet are never written. Two header cells with the same known
        // name make toMap throw an IllegalStateException.
        return StreamSupport.stream(headerRow.spliterator(), false)
                .filter(cell -> importModel.findColumn(cell.getStringCellValue()) != -1)
                .collect(Collectors.toMap(Cell::getStringCellValue, Cell::getColumnIndex));
    }

    /**
     * Liest die Zelle in ein Objekt ein.
     *
     * @param cell zu lesende Zelle.
     * @return Objekt
     */
    private static Object readCellValue(Cell cell) {

        // A row has no cell object where nothing was ever written, so getCell gives null for it.
        if (cell == null) {
            return null;
        }

        // Formulas are not evaluated. The result cached in the file is read, as it was when the
        // file was last saved.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                // Every numeric cell arrives as a Double, including cells formatted as dates,
                // which carry their serial number.
                return cell.getNumericCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            case ERROR:
                // Error cells are treated like empty ones.
                return null;
            default:
                // This covers STRING and BLANK cells. A blank cell yields an empty string, which
                // mapValue turns into null.
                return cell.getStringCellValue();
        }
    }

    /**
     * Liest den Wert in das ViewModel.
     *
     * @param viewModel  {@link ViewModel}
     * @param value      Wert
     * @param columnName Name der Spalte
     * @return geladener, zu speichernder Wert.
     */
    private static Object mapValue(ViewModel viewModel, Object value, String columnName) {

        // Both null and an empty string store null without calling loadValue. A number is never
        // empty here, because its toString always has digits.
        if (Objects.toString(value, "").isEmpty()) {
            return null;
        }
        return ViewModels.findColumnDesc(viewModel, columnName).loadValue(value);
    }

    /**
     * Ruft {@link XlsxImporter#mapValue(ViewModel, Object, String)} auf und speichert anschließend den Wert.
     *
     * @param viewModel  {@link ViewModel}
     * @param value      Wert
     * @param rowNr      Nr. der Zeile zum Speichern.
     * @param columnName Name der Spalte
     */
    private static void setValueToModel(ViewModel viewModel, Object value, int rowNr, String columnName) {
        Object mappedValue = mapValue(viewModel, value, columnName);
        ViewModels.setValueAt(viewModel, mappedValue, rowNr, columnName);
    }

    /**
     * liest ein Tabellenblatt, welches von sheetProvider weitergegeben wird, in ein XCNF-Model.
     *
     * @param importModel       zu ladendes Model
     * @param importFile        zu ladende Datei
     * @param sheetProvider     Funktion, welche aus dem Workbook das passende Tabellenblatt eintnimmt und als {@link Optional} ausgibt
     * @param beforeXcnfMapping Funktion, welche vor dem Einfügen in das Model aufgerufen wird. Ausgabewert wird eingefügt.
     * @throws IOException Fehler beim lesen der Datei
     * @see ViewModel
     */
    private static void readSheetIntoModel(ViewModel importModel,
                                           Path importFile,
                                           Function<XSSFWorkbook, Optional<XSSFSheet>> sheetProvider,
                                           BiFunction<Object, String, Object> beforeXcnfMapping) throws IOException {

        // The try block closes the workbook on every path, including the exceptions below.
        try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(importFile))) {

            Optional<XSSFSheet> sOpt = sheetProvider.apply(wb);
            // A sheet that cannot be found is reported as an IOException, the same as a read
            // error.
            XSSFSheet s = sOpt.orElseThrow(() -> new IOException("Kein Tabellenblatt zum Importieren."));
            Iterator<Row> it = s.iterator();

            // An empty sheet has no header row and leaves the model unchanged.
            if (!it.hasNext()) {
                return;
            }

            // The iterator skips rows that were never written. The first row present becomes the
            // header, even if it is not the sheet's first row.
            Map<String, Integer> mappings = mapColumNamesToExcelColumns(it.next(), importModel);
            while (it.hasNext()) {
                // Every row after the header inserts a model row, even if all of its mapped cells
                // are empty.
                int insertRow = importModel.insertRow();
                Row currentRow = it.next();
                for (Map.Entry<String, Integer> me : mappings.entrySet()) {
                    Cell cell = currentRow.getCell((me.getValue()));
                    Object value = readCellValue(cell);
                    // The hook sees the raw cell value before the empty check and loadValue.
                    // Returning null or "" stores null.
                    value = beforeXcnfMapping.apply(value, me.getKey());
                    setValueToModel(importModel, value, insertRow, me.getKey());
                }

            }
        }
    }


    /**
     * Ladet eine Xlsx-Datei in ein Viewmodel. Als Quelle wird immer das erste Tabellenblatt verwendet.
     *
     * @param importModel Zumodel
     * @param importFile  Xlsx-Datei
     * @throws IOException Fehler beim Lesen der Dateien.
     */
    public static void readFileIntoModel(ViewModel importModel, Path importFile) throws IOException {

        // This identity hook passes values through unchanged.
        BiFunction<Object, String, Object> beforeXcnfInformation = (v, s) -> v;
        readSheetIntoModel(importModel, importFile, wb -> Optional.ofNullable(wb.getSheetAt(0)), beforeXcnfInformation);
    }

    /**
     * Ladet eine Xlsx-Datei in ein Viewmodel unter zur Hilfenahme eines bestimmten Tabellenblatts.
     *
     * @param importModel Zielmodel
     * @param importFile  Xlsx-Datei
     * @param sheetName   Name des Tabellenblatts
     * @throws IOException Fehler beim Lesen der Datei
     */
    public static void readFileIntoModel(ViewModel importModel, Path importFile, String sheetName) throws IOException {

        BiFunction<Object, String, Object> beforeXcnfInformation = (v, s) -> v;
        readSheetIntoModel(importModel, importFile, wb -> Optional.ofNullable(wb.getSheet(sheetName)), beforeXcnfInformation);
    }


    /**
     * Ladet eine Xlsx-Datei in ein Viewmodel. Als Quelle wird immer das Tabellenblatt bestimmte Tabellenblatt verwendet.
     *
     * @param importModel       Zielmodel
     * @param importFile        Xlsx-Datei
     * @param sheetName         Name des Tabellenblatts
     * @param beforeXcnfMapping Funktion, welche vor dem Einfügen in das Model aufgerufen wird. Ausgabewert wird eingefügt.
     * @throws IOException Fehler beim Lesen der Dateien.
     */
    public static void readFileIntoModel(ViewModel importModel, Path importFile, String sheetName, BiFunction<Object, String, Object> beforeXcnfMapping) throws IOException {

        readSheetIntoModel(importModel, importFile, wb -> Optional.ofNullable(wb.getSheet(sheetName)), beforeXcnfMapping);
    }
}
