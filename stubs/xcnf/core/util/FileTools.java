// Stand-in for the xcnf host framework's FileTools (not the maker's code): zip file systems and file choosers.
// In silent mode (JDialogs.isSilent) a chooser answers with -Dxcnf.dialogs.file (or null: cancelled).
package xcnf.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.dialog.JDialogs;

public final class FileTools {

    private FileTools() {
    }

    /** Opens an existing zip file as a file system. */
    public static FileSystem newZipFileSystem(Path zip) throws IOException {
        return FileSystems.newFileSystem(zip, Map.of());
    }

    /** create: a missing zip file is made. */
    public static FileSystem newZipFileSystem(Path zip, boolean create) throws IOException {
        return FileSystems.newFileSystem(zip, Map.of("create", String.valueOf(create)));
    }

    /** Entry names in the given charset. */
    public static FileSystem newZipFileSystem(Path zip, Charset charset) throws IOException {
        return FileSystems.newFileSystem(zip, Map.of("encoding", charset.name()));
    }

    /** Asks for a file to import; null if cancelled. */
    public static String retrieveImportFileName(ViewContext ctx, String defaultName, FileFilter[] filters) {
        return choose(defaultName, filters, false);
    }

    public static String retrieveXDEImportFileName(ViewContext ctx, String defaultName) {
        return choose(defaultName, new FileFilter[] {new FileNameExtensionFilter("XDE (*.zip)", "zip")}, false);
    }

    /** Asks for the zip file to export to (".zip" added); null if cancelled. */
    public static String retrieveXDEExportFileName(ViewContext ctx, String defaultName) {
        String name = choose(defaultName, new FileFilter[] {new FileNameExtensionFilter("XDE (*.zip)", "zip")},
                true);
        return name == null || name.toLowerCase().endsWith(".zip") ? name : name + ".zip";
    }

    private static String choose(String defaultName, FileFilter[] filters, boolean save) {
        if (JDialogs.isSilent()) {
            return System.getProperty("xcnf.dialogs.file");
        }
        JFileChooser chooser = new JFileChooser();
        for (FileFilter f : filters) {
            chooser.addChoosableFileFilter(f);
        }
        if (filters.length > 0) {
            chooser.setFileFilter(filters[0]);
        }
        if (defaultName != null && !defaultName.isEmpty()) {
            chooser.setSelectedFile(new File(defaultName));
        }
        int answer = save ? chooser.showSaveDialog(Global.getMainFrame())
                : chooser.showOpenDialog(Global.getMainFrame());
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getAbsolutePath() : null;
    }
}
