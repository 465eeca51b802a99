// Stand-in for the xcnf host framework's XCNFProperties (not the maker's code): the application settings of a context.
package xcnf.core.context;

import java.util.Properties;

import xcnf.core.app.XCNFSettings;

public class XCNFProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public XCNFProperties() {
        putAll(XCNFSettings.getInstance().getProperties());
    }
}
