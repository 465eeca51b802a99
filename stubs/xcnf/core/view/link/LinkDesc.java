// Stand-in for the xcnf host framework's LinkDesc (not the maker's code): one master/detail link (an XCNF_LINK row).
package xcnf.core.view.link;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import xcnf.core.context.ViewContext;

public class LinkDesc implements Cloneable {

    public String linkName, detailView, buttonLabel;
    public String[] masterColumns = new String[0], detailColumns = new String[0];
    public boolean isDefault, isSatellite, hasButton, contextMenu;
    /** Where-term of the detail with {@code @COLUMN} placeholders for the master row's values (instead of the columns). */
    public String whereTemplate;

    /** The links of a master view, ordered by name. */
    public static LinkDesc[] load(ViewContext ctx, String masterView) {
        List<LinkDesc> l = new ArrayList<>();
        try (Connection c = ctx.getDataSource().getConnection();
                PreparedStatement ps = c.prepareStatement(
                        "SELECT * FROM XCNF_LINK WHERE MASTER_VIEW = ? ORDER BY LINK_NAME")) {
            ps.setString(1, masterView);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    LinkDesc d = new LinkDesc();
                    d.linkName = rs.getString("LINK_NAME");
                    d.detailView = rs.getString("DETAIL_VIEW");
                    d.buttonLabel = d.linkName;
                    d.masterColumns = rs.getString("MASTER_COLUMNS").trim().split("\\s*,\\s*");
                    d.detailColumns = rs.getString("DETAIL_COLUMNS").trim().split("\\s*,\\s*");
                    d.isDefault = rs.getInt("IS_DEFAULT") != 0;
                    d.isSatellite = rs.getInt("IS_SATELLITE") != 0;
                    d.whereTemplate = rs.getString("WHERE_TEMPLATE");
                    l.add(d);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Links von " + masterView + " nicht lesbar", e);
        }
        return l.toArray(new LinkDesc[0]);
    }

    public static LinkDesc getByName(LinkDesc[] descs, String name) {
        if (descs != null) {
            for (LinkDesc d : descs) {
                if (d.linkName != null && d.linkName.equalsIgnoreCase(name)) {
                    return d;
                }
            }
        }
        return null;
    }

    public LinkDesc makeClone() {
        try {
            return (LinkDesc) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
