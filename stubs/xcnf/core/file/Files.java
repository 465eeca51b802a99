// Stand-in for the xcnf host framework's Files (not the maker's code): file name helpers.
package xcnf.core.file;

import java.nio.file.Path;

public final class Files {

    private Files() {
    }

    /** The extension without the dot ("" if the file name has none). */
    public static String fileExtensionOf(Path path) {
        Path name = path.getFileName();
        String s = name == null ? "" : name.toString();
        int dot = s.lastIndexOf('.');
        return dot <= 0 ? "" : s.substring(dot + 1);
    }
}
