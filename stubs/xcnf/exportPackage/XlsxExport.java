// Stand-in for the xcnf host framework's XlsxExport (not the maker's code): writes view models as sheets of an .xlsx workbook (poi-ooxml),
// with the columns of an export profile (Exporter.columns).
package xcnf.exportPackage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;

public class XlsxExport {
    private final Path path;
    private final ViewModel model;
    private final int fixedColumns;
    private final List<Exporter.Column> columns;
    private XSSFWorkbook workbook;

    XlsxExport(Path path, ViewModel model, int fixedColumns) {
        this(path, model, fixedColumns, Exporter.columns(model, null, null, 0));
    }

    XlsxExport(Path path, ViewModel model, int fixedColumns, List<Exporter.Column> columns) {
        this.path = path;
        this.model = model;
        this.fixedColumns = fixedColumns;
        this.columns = columns;
    }

    /** Writes the model as the only sheet and saves the file. */
    public XlsxExport export() throws IOException {
        return export(null, "Daten", true, true);
    }

    /** Adds the model as a sheet to previous' workbook (a new one if null); close saves the file. */
    public XlsxExport export(XlsxExport previous, String sheetName, boolean create, boolean close) throws IOException {
        XlsxExport target = previous != null ? previous : this;
        if (target.workbook == null) {
            target.workbook = new XSSFWorkbook();
        }
        writeSheet(target.workbook, sheetName);
        if (close) {
            try (OutputStream out = Files.newOutputStream(target.path)) {
                target.workbook.write(out);
            }
            target.workbook.close();
            target.workbook = null;
        }
        return target;
    }

    private void writeSheet(XSSFWorkbook wb, String sheetName) {
        Sheet sheet = wb.createSheet(sheetName);
        CellStyle dateStyle = wb.createCellStyle();
        dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy hh:mm"));
        SequentialViewModel rows = new SequentialViewModel(model);
        Row head = sheet.createRow(0);
        for (int i = 0; i < columns.size(); i++) {
            head.createCell(i).setCellValue(columns.get(i).label);
            AbstractColumnDesc cd = model.getColumnDesc(columns.get(i).index);
            if (cd != null && cd.columnExportWidth > 0) {
                sheet.setColumnWidth(i, Math.min(255 * 256, cd.columnExportWidth * 36));
            }
        }
        for (int r = 0; r < model.getRowCount(); r++) {
            Row row = sheet.createRow(r + 1);
            rows.setCurrentRow(r);
            for (int i = 0; i < columns.size(); i++) {
                int c = columns.get(i).index;
                Object v = model.getValueAt(r, c);
                if (columns.get(i).renderer != null) {
                    row.createCell(i).setCellValue(columns.get(i).text(rows, r));
                } else if (v instanceof Number && !(model.getColumnDesc(c) instanceof ColumnDescKeylist)) {
                    row.createCell(i).setCellValue(((Number) v).doubleValue());
                } else if (v instanceof Date) {
                    row.createCell(i).setCellValue((Date) v);
                    row.getCell(i).setCellStyle(dateStyle);
                } else if (v != null) {
                    row.createCell(i).setCellValue(Exporter.text(model, r, c));
                }
            }
        }
        sheet.createFreezePane(Math.min(fixedColumns, columns.size()), 1);
    }
}
