// Stand-in for the xcnf host framework's ViewProperties (not the maker's code): reads a view property from XCNF_VIEW_PROPERTY.
package xcnf.core.view;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public final class ViewProperties {
    private ViewProperties() {
    }

    public static String loadProperty(DataSource ds, String viewName, String property) throws SQLException {
        try (Connection c = ds.getConnection(); PreparedStatement ps = c.prepareStatement(
                "SELECT PROPERTY_VALUE FROM XCNF_VIEW_PROPERTY WHERE VIEW_NAME = ? AND PROPERTY_NAME = ?")) {
            ps.setString(1, viewName);
            ps.setString(2, property);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
