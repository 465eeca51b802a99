package wfis.parber;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.swing.progress.ProgressTracker;

/**
 * The Log handler class is used to provide information about tasks that
 * are being processed.
 *
 */
public final class LogHandler {

    /**
     * Track messages to be displayed
     */
    private ProgressTracker tracker;

    /**
     * A log which can be pushed into the tracker component at a later time.
     */
    private StringBuilder longLog = new StringBuilder();

    /**
     * If specified, the appender will contain the log
     */
    private StringBuilder appenderLog;

    /**
     * {@code true} if appender should contain the long log, otherwise
     * {@code false}
     */
    private boolean appenderLong = true;

    /**
     * Current indenting depth of the logger.
     */
    private int depth;

    /**
     * Current indenting depth in the appender
     */
    private int appenderDepth;

    /**
     * Current indentation string.
     */
    private String indent = "";

    /**
     * Current indentation for the appender
     */
    private String appenderIndent = "";

    /**
     * {@code true} if we should only log to the long log, otherwise
     * {@code false}
     */
    private boolean hold;


    /**
     * Set the tracker
     *
     * @param tracker ProgressTracker to send output to
     */
    public void setTracker(ProgressTracker tracker) {
        this.tracker = tracker;
    }


    /**
     * Set the appender
     *
     * @param appender StringBuilder to append the output to.
     */
    public void setAppender(StringBuilder appender) {
        // The single-argument form writes short messages to the appender where they exist,
        // although the field's own default is the long form.
        setAppender(appender, false);
    }


    /**
     * Set the appender
     *
     * @param appender StringBuilder to append the output to.
     * @param logLong true if we should log the long version, false otherwise
     */
    public void setAppender(StringBuilder appender, boolean logLong) {
        appenderLog = appender;
        // Only the appender's depth is reset here. The tracker keeps its current indentation.
        appenderDepth = 0;
        appenderLong = logLong;
    }


    /**
     * Log an information message
     *
     * @param message MessageString to log
     */
    public void log(String message) {
        log(message, null);
    }


    /**
     * Log an information message
     *
     * @param message MessageString to log
     * @param shortVersion the short version of the message
     */
    public void log(String message, String shortVersion) {
        // Hold affects only the tracker, and those messages go to the long log instead. The
        // appender still receives every message at once.
        if (hold) {
            longLog.append(indent).append(message).append('\n');
        } else if (tracker != null) {
            tracker.info(indent, true);
            tracker.info(message);
        }

        if (appenderLog != null) {
            // The short version is used only when one is given and the appender is not set to the
            // long form.
            if (shortVersion != null && ! appenderLong) {
                appenderLog.append(appenderIndent).append(shortVersion).append('\n');
            } else {
                appenderLog.append(appenderIndent).append(message).append('\n');
            }
        }
    }


    /**
     * Indicates that all messages sent to the log should be stored and not
     * put into the tracker.  A call to the {@link #apply()} method outputs
     * the stored messages.
     */
    public void hold() {
        this.hold = true;
    }


    /**
     * Output the current buffered, put messages into the tracker.
     *
     * Mark that further messages can go to the tracker.
     */
    public void apply() {
        hold = false;
        if (tracker != null) {
            // Buffered messages are sent to the tracker in one info call. The buffer is discarded
            // even when there is no tracker.
            tracker.info(longLog.toString());
        }
        longLog = new StringBuilder();
    }


    /**
     * Clear the current buffered, no messages put into the tracker.
     *
     * Mark that further messages can go to the tracker.
     */
    public void rewind() {
        hold = false;
        longLog = new StringBuilder();
    }


    /**
     * Increase the indenting level.
     */
    public void indentInc() {
        depth++;
        appenderDepth++;

        // The tracker indents two spaces per level and the appender one. At depth 3 that is six
        // spaces in the tracker and three in the appender.
        indent = StringUtils.repeat("  ", depth);
        appenderIndent = StringUtils.repeat(" ", appenderDepth);
    }


    /**
     * Decrease the indenting level
     */
    public void indentDec() {
        // Depth never goes below zero, so extra decrease calls are ignored.
        if (depth > 0) {
            depth--;
            indent = StringUtils.repeat("  ", depth);
        }

        if (appenderDepth > 0) {
            appenderDepth--;
            appenderIndent = StringUtils.repeat(" ", appenderDepth);
        }
    }


    /**
     * Reset the indenting level
     */
    public void indentReset() {
        depth = 0;
        appenderDepth = 0;

        // With depth 0, both indents become empty strings.
        indent = StringUtils.repeat("  ", depth);
        appenderIndent = StringUtils.repeat(" ", appenderDepth);
    }
}
