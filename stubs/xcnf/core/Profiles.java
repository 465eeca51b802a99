// Stand-in for the xcnf host framework's Profiles (not the maker's code): user profiles; here they come from the settings.
package xcnf.core;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;

public final class Profiles {

    private Profiles() {
    }

    /** xcnf renames the user's profiles after the user; the stand-in keeps no profile table, so nothing to rename. */
    public static void updateProfileName(ViewContext ctx, Integer userId) throws SQLException {
    }
}
