// Stand-in for the xcnf host framework's UserErrorException (not the maker's code): an error the user caused, shown as a message.
package xcnf.basicPackage;

public class UserErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserErrorException(String message) {
        super(message);
    }

    public UserErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
