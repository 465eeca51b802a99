// Stand-in for the xcnf host framework's UpdaterException (not the maker's code): an updater refuses or fails the save.
package xcnf.core.view.updater;

public class UpdaterException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpdaterException(String msg) {
        super(msg);
    }

    /** The flag (show the stack trace) is not used here. */
    public UpdaterException(String msg, boolean showStack) {
        super(msg);
    }

    public UpdaterException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public UpdaterException(Throwable cause, boolean showStack) {
        this(cause);
    }

    public UpdaterException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public UpdaterException(String msg, Throwable cause, boolean showStack) {
        super(msg, cause);
    }
}
