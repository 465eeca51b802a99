// Stand-in for the xcnf host framework's ModUpdater (not the maker's code): updater hooks for a view edited through a satellite.
package xcnf.core.view.updater;

import java.sql.SQLException;

import xcnf.core.view.link.ViewSatellite;

public class ModUpdater extends UpdaterAdapter {

    /** After a satellite's single row was stored. */
    public void updateSingleAfter(ViewSatellite parent, int linkIndex, int[] valueIndices)
            throws SQLException, UpdaterException {
    }
}
