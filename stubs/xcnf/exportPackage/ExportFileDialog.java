// Stand-in for the xcnf host framework's ExportFileDialog (not the maker's code): file chooser for export/import files with extension filters.
package xcnf.exportPackage;

import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.dialog.JDialogs;

public abstract class ExportFileDialog extends JFileChooser {
    private static final long serialVersionUID = 1L;
    public static final ExtensionFileFilter CSV_FILE_FILTER = new ExtensionFileFilter("csv", "CSV-Datei (*.csv)");
    public static final ExtensionFileFilter XLSX_FILE_FILTER = new ExtensionFileFilter("xlsx", "Excel-Datei (*.xlsx)");
    public static final ExtensionFileFilter ZIP_FILE_FILTER = new ExtensionFileFilter("zip", "ZIP-Datei (*.zip)");
    public static final ExtensionFileFilter JSON_FILE_FILTER = new ExtensionFileFilter("json", "JSON-Datei (*.json)");
    public static final ExtensionFileFilter UBA_FILE_FILTER = new ExtensionFileFilter("txt", "UBA-Datei (*.txt)");
    public static final ExtensionFileFilter FIBS_FILE_FILTER = new ExtensionFileFilter("csv", "FIBS-Datei (*.csv)");
    protected final transient ViewContext viewContext;

    protected ExportFileDialog(ViewContext ctx) {
        viewContext = ctx;
    }

    /**
     * Asks for the file to write (silent: -Dxcnf.dialogs.file); null if cancelled. The offered filter that accepts the
     * name becomes the chosen one; a name without extension gets the chosen filter's extension.
     */
    public String getExportFilePath() {
        if (JDialogs.isSilent()) {
            setSelectedFile(System.getProperty("xcnf.dialogs.file") == null ? null
                    : new File(System.getProperty("xcnf.dialogs.file")));
        } else if (showSaveDialog(Global.getMainFrame()) != APPROVE_OPTION) {
            return null;
        }
        if (getSelectedFile() == null) {
            return null;
        }
        String path = getSelectedFile().getAbsolutePath();
        for (FileFilter filter : getChoosableFileFilters()) {
            if (filter instanceof ExtensionFileFilter && filter.accept(getSelectedFile())) {
                setFileFilter(filter);
                return path;
            }
        }
        if (getFileFilter() instanceof ExtensionFileFilter && getSelectedFile().getName().indexOf('.') < 0) {
            path += "." + ((ExtensionFileFilter) getFileFilter()).getExtension();
        }
        return path;
    }

    /** Asks for the file to read (silent: -Dxcnf.dialogs.file); null if cancelled. */
    public String getImportFilePath() {
        if (JDialogs.isSilent()) {
            return System.getProperty("xcnf.dialogs.file");
        }
        return showOpenDialog(Global.getMainFrame()) == APPROVE_OPTION ? getSelectedFile().getAbsolutePath() : null;
    }

    public static class ExtensionFileFilter extends FileFilter {
        private final String extension;
        private final String description;

        public ExtensionFileFilter(String extension, String description) {
            this.extension = extension;
            this.description = description;
        }

        public String getExtension() {
            return extension;
        }

        @Override
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase(Locale.ROOT).endsWith("." + extension);
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
