// Stand-in for the xcnf host framework's VariableManager (not the maker's code): named variables from the settings (var.<name>).
package xcnf.core.context;

import xcnf.core.app.XCNFSettings;

public class VariableManager {

    public String getValue(String name, String dflt) {
        return XCNFSettings.getInstance().getProperty("var." + name, dflt);
    }

    public String getString(String name) {
        return getValue(name, null);
    }
}
