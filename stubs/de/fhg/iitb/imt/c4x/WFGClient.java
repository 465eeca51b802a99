// Stand-in for the GIS client's WFGClient (not the maker's code): plain; reports GIS failures to the log.
package de.fhg.iitb.imt.c4x;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WFGClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFGClient.class);

    /** The GIS map does not exist here. */
    public static final class NoMapException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public NoMapException(String message) {
            super(message);
        }
    }

    private WFGClient() {
    }

    public static void handleError(Exception exc) {
        handleError("GIS-Fehler", exc);
    }

    public static void handleError(String message, Exception exc) {
        LOGGER.warn("{}: {}", message, exc.getMessage(), exc);
    }
}
