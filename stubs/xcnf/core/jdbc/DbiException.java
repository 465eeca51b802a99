// Stand-in for the xcnf host framework's DbiException (not the maker's code): a failed store of a view model.
package xcnf.core.jdbc;

public class DbiException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbiException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
