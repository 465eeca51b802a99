// Stand-in for the xcnf host framework's Profiles (not the maker's code): user profiles. A user's own profile has the
// user's number (ViewContexts.getUserLayoutProfileFor) and is named after the user (XCNF_LAYOUT_PROFILE.NAME from the
// user table UIS_BENUTZER).
package xcnf.core;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class Profiles {

    private Profiles() {
    }

    /** Renames the user's profile after the user's (changed) name. */
    public static void updateProfileName(ViewContext ctx, Integer userId) throws SQLException {
        SqlExecutor.executeCmd(ctx, "update XCNF_LAYOUT_PROFILE set NAME=(select NAME from UIS_BENUTZER where BENUTZER_NR=?)"
                + " where PROFILE_NR=?", userId, userId);
    }
}
