// Stand-in for the xcnf host framework's LexException (not the maker's code): a text the lexer cannot read.
package xcnf.core.parser;

public class LexException extends Exception {

    private static final long serialVersionUID = 1L;

    public LexException(String message) {
        super(message);
    }
}
