// Stand-in for the xcnf host framework's ProgressTracker (not the maker's code): where a background job writes its
// protocol (info), its current step (issue) and its progress; the verbose progress dialog shows it.
package xcnf.core.swing.progress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ProgressTracker {

    /** Appends a protocol line. */
    default void info(String message) {
        info(message, false);
    }

    /** Appends message to the protocol; sameLine: without a line break (continues the current line). */
    void info(String message, boolean sameLine);

    /** Shows the current step. */
    void issue(String message);

    void setMinimum(int minimum);

    void setMaximum(int maximum);

    void setValue(int value);

    int getValue();

    default void increaseValue() {
        setValue(getValue() + 1);
    }

    void setIndeterminate(boolean indeterminate);

    void setPercentPainted(boolean painted);

    /** A tracker that only logs (debug) and counts. */
    static ProgressTracker idle() {
        Logger logger = LoggerFactory.getLogger(ProgressTracker.class);
        return new ProgressTracker() {
            private int value;

            @Override
            public void info(String message, boolean sameLine) {
                logger.debug("{}", message);
            }

            @Override
            public void issue(String message) {
                logger.debug("{}", message);
            }

            @Override
            public void setMinimum(int minimum) {
            }

            @Override
            public void setMaximum(int maximum) {
            }

            @Override
            public void setValue(int v) {
                value = v;
            }

            @Override
            public int getValue() {
                return value;
            }

            @Override
            public void setIndeterminate(boolean indeterminate) {
            }

            @Override
            public void setPercentPainted(boolean painted) {
            }
        };
    }
}
