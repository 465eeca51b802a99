// Stand-in for the maker's configuration library's ConfigurationException (not the maker's code): a bad configuration.
package de.fraunhofer.iosb.ilt.configurable;

public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
