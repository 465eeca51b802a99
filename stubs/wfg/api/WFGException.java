// Stand-in for the GIS service API's WFGException (not the maker's code): a failure of the geometry service.
package wfg.api;

public class WFGException extends Exception {

    private static final long serialVersionUID = 1L;

    public WFGException(String message) {
        super(message);
    }
}
