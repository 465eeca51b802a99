/*
 * Gives the whole program one shared DefaultErrorHandler through static methods that forward
 * handle and fatal calls to it.
 */
package wfis.dt;

import xcnf.core.error.DefaultErrorHandler;
import xcnf.core.error.ErrorHandler;

/**
 * static access to the shared error handler
 *
 *
 */
public final class WFISErrorHandler {

    /**
     * static error handler instance
     */
    private static final ErrorHandler HANDLER_INSTANCE = new DefaultErrorHandler();

    private WFISErrorHandler() {
        // Throwing here keeps even reflective instantiation from producing an instance.
        throw new NoSuchMethodError("WFISErrorHandler cannot be instantiated.");
    }

    public static ErrorHandler getErrorHandler() {
        return HANDLER_INSTANCE;
    }

    public static void handle(Object errorSrc, Throwable exc) {
        HANDLER_INSTANCE.handle(errorSrc, exc);
    }

    public static void fatal(Object errorSrc, Throwable exc) {
        HANDLER_INSTANCE.fatal(errorSrc, exc);
    }
}
