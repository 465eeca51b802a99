// Stand-in for the xcnf host framework's Symbol (not the maker's code): one token of Stream with its type code,
// text and position. Type codes (the ones the project's parsers test): 3 identifier, 4 unsigned integer,
// 12 ( 13 ) 14 [ 15 ] 16 . 17 < 18 > 19 , 20 : 21 ; 22 { 23 } 24 ! 25 - 26 string ('...' or "...")
// 33 / 42 = 43 * 44 % 45 ^ 46 + 47 | ; 38 (the usual end code) or the code given to Stream.parse: end of input.
package xcnf.core.parser;

public final class Symbol {

    private final int type;
    private final String value;
    private final int line;
    private final int column;
    private final int pos;

    public Symbol(int type, String value, int line, int column, int pos) {
        this.type = type;
        this.value = value;
        this.line = line;
        this.column = column;
        this.pos = pos;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    /** Offset in the parsed text. */
    public int getPos() {
        return pos;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
