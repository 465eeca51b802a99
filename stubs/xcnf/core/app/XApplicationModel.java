// Stand-in for the xcnf host framework's XApplicationModel (not the maker's code): the running application (Global.app).
package xcnf.core.app;

import java.net.URL;

import javax.swing.ImageIcon;

import yaxub.app.ApplicationException;

public class XApplicationModel {

    /** The icon whose resource path or URL is the setting named property. */
    public ImageIcon createImageIcon(String property) throws ApplicationException {
        String path = XCNFSettings.getInstance().getProperty(property, null);
        if (path == null) {
            throw new ApplicationException("Kein Icon eingestellt: " + property);
        }
        URL url = XApplicationModel.class.getResource(path.startsWith("/") ? path : "/" + path);
        if (url == null) {
            throw new ApplicationException("Icon nicht gefunden: " + path);
        }
        return new ImageIcon(url);
    }
}
