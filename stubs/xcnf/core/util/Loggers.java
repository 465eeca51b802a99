// Stand-in for the xcnf host framework's Loggers (not the maker's code): logs handled/ignored/masked throwables.
package xcnf.core.util;

import org.slf4j.Logger;

public final class Loggers {

    private Loggers() {
    }

    public static void logHandledThrowable(Logger logger, Throwable t) {
        logger.debug("Handled: {}", t.toString(), t);
    }

    public static void logIgnoredThrowable(Logger logger, Throwable t) {
        logger.debug("Ignored: {}", t.toString(), t);
    }

    public static void logMaskedThrowable(Logger logger, Throwable t) {
        logger.debug("Masked: {}", t.toString(), t);
    }
}
