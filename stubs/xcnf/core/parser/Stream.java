// Stand-in for the xcnf host framework's Stream (not the maker's code): a lexer over a text; nextSymbol reads the
// next Symbol, pushbSym steps back one symbol, getResetSym looks at the next one without reading it.
package xcnf.core.parser;

import java.util.ArrayList;
import java.util.List;

public final class Stream {

    public static final int END = 38;
    private static final String SINGLE = "()[].<>,:;{}!-/=*%^+|";
    private static final int[] SINGLE_TYPES = {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 33, 42, 43, 44,
        45, 46, 47};

    private final List<Symbol> symbols = new ArrayList<>();
    private int next;

    public Stream(String text) {
        parse(text);
    }

    public void parse(String text) {
        parse(text, 1, 1, END);
    }

    /** Reads text, which starts at line / column; endType is the type of the end symbol. */
    public void parse(String text, int line, int column, int endType) {
        symbols.clear();
        next = 0;
        String s = text == null ? "" : text;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int start = i;
            int startColumn = column;
            if (c == '\n') {
                line++;
                column = 1;
                i++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                i++;
                column++;
                continue;
            }
            int type;
            if (Character.isLetter(c) || c == '_' || c == '$') {
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'
                        || s.charAt(i) == '$')) {
                    i++;
                }
                type = 3;
            } else if (Character.isDigit(c)) {
                while (i < s.length() && Character.isDigit(s.charAt(i))) {
                    i++;
                }
                type = 4;
            } else if (c == '\'' || c == '"') {
                i = s.indexOf(c, i + 1);
                i = i < 0 ? s.length() : i + 1;
                String quoted = s.substring(start + 1, Math.max(start + 1, i - 1));
                symbols.add(new Symbol(26, quoted, line, startColumn, start));
                column += i - start;
                continue;
            } else {
                int k = SINGLE.indexOf(c);
                type = k < 0 ? 0 : SINGLE_TYPES[k];
                i++;
            }
            symbols.add(new Symbol(type, s.substring(start, i), line, startColumn, start));
            column += i - start;
        }
        symbols.add(new Symbol(endType, "", line, column, s.length()));
    }

    public Symbol nextSymbol() {
        Symbol sym = symbols.get(Math.min(next, symbols.size() - 1));
        if (next < symbols.size()) {
            next++;
        }
        return sym;
    }

    public void pushbSym() {
        if (next > 0) {
            next--;
        }
    }

    public Symbol getResetSym() {
        return symbols.get(Math.min(next, symbols.size() - 1));
    }
}
