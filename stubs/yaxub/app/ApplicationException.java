// Stand-in for the maker's yaxub.app ApplicationException (not the maker's code): a failure of the application frame
// (e.g. a missing icon resource).
package yaxub.app;

public class ApplicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
