// Stand-in for the xcnf host framework's ErrorHandler (not the maker's code): reports errors to the user.
package xcnf.core.error;

public interface ErrorHandler {

    void handle(Object errorSrc, Throwable exc);

    void fatal(Object errorSrc, Throwable exc);
}
