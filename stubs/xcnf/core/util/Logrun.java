// Stand-in for the xcnf host framework's Logrun (not the maker's code): a job that writes a protocol into a
// LogWindow while doRun runs (see LogWindow.startLogging).
package xcnf.core.util;

public abstract class Logrun {

    /** The window showing the protocol (set by LogWindow.startLogging). */
    protected LogWindow myLog;
    /** A failure the job keeps for its caller. */
    protected Exception myException;

    protected abstract void doRun() throws Exception;

    protected void print(String text) {
        if (myLog != null) {
            myLog.append(text);
        }
    }

    protected void println(String text) {
        print(text + "\n");
    }

    public boolean isCancelled() {
        return myLog != null && myLog.isCancelled();
    }
}
