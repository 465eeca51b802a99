// Stand-in for the xcnf host framework's CrossTable (not the maker's code): asks for a file and writes the (cross) view model as an Excel sheet.
package xcnf.exportPackage;

import java.io.IOException;
import java.nio.file.Path;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public class CrossTable {
    private final ViewContext ctx;

    public CrossTable(ViewContext ctx) {
        this.ctx = ctx;
    }

    /** Writes the model's rows (title = sheet name) to the .xlsx file the user chooses. */
    public void export(ViewModel model, String viewName, String title, int maxRows, boolean fixFirstColumn) throws IOException {
        ExportFileDialog dialog = new ExportSaveFileDialog(ctx);
        dialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
        String path = dialog.getExportFilePath();
        if (path != null) {
            new XlsxExport(Path.of(path), model, fixFirstColumn ? 1 : 0).export(null, title, true, true);
        }
    }
}
