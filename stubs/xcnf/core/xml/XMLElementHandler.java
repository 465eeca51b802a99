// Stand-in for the xcnf host framework's XMLElementHandler (not the maker's code): handles one element read from an
// XML stream.
package xcnf.core.xml;

public interface XMLElementHandler<T> {

    void handleElement(T element) throws XMLHandlingException;

    class XMLHandlingException extends Exception {

        private static final long serialVersionUID = 1L;

        public XMLHandlingException(String message) {
            super(message);
        }

        public XMLHandlingException(Throwable cause) {
            super(cause);
        }

        public XMLHandlingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
