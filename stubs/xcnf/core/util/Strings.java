// Stand-in for the xcnf host framework's Strings (not the maker's code): string tests.
package xcnf.core.util;

public final class Strings {

    private Strings() {
    }

    /** True for null, "" and text of white space only. */
    public static boolean isWhitespaceOnly(String text) {
        return text == null || text.isBlank();
    }
}
