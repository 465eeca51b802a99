// Stand-in for the xcnf host framework's DefaultErrorHandler (not the maker's code): logs and shows errors through Global.err.
package xcnf.core.error;

import xcnf.core.Global;

public class DefaultErrorHandler implements ErrorHandler {

    @Override
    public void handle(Object errorSrc, Throwable exc) {
        Global.err(null, errorSrc instanceof String ? (String) errorSrc : "Es ist ein Fehler aufgetreten.", exc);
    }

    @Override
    public void fatal(Object errorSrc, Throwable exc) {
        Global.err(null, "Schwerer Fehler: " + (errorSrc instanceof String ? errorSrc : exc), exc);
    }
}
