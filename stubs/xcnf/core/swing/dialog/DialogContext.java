// Stand-in for the xcnf host framework's DialogContext (not the maker's code): options of the host's dialogs.
package xcnf.core.swing.dialog;

public final class DialogContext {

    /** CLOSE_WHEN_DONE: a progress dialog closes itself when the job ends without failure. */
    public enum DialogOption { CLOSE_WHEN_DONE }

    private DialogContext() {
    }
}
