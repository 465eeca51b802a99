/*
 * Returns the media keylist from the context's KeylistManager, choosing GLB_MEDIUM when the
 * configured system type is FISGEW and UIS_SL_MEDIUM otherwise.
 */
package gew;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;

public final class Medium {

    private Medium() {
    }

    public static Keylist getKeylist(ViewContext ctx) {
        return ctx.getInstance(KeylistManager.class).getKeylist(getName());
    }

    private static String getName() {
        return XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW ? "GLB_MEDIUM" : "UIS_SL_MEDIUM";
    }
}
