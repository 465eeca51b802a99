// Stand-in for the xcnf host framework's SelectDialog (not the maker's code): shows a search form modally; keeps the select form's size.
package xcnf.xselectPackage;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class SelectDialog {
    static final String LAYOUT_CONTEXT = "$select";

    private SelectDialog() {
    }

    /** Shows the search form; on OK its entries are taken (a wrong one is shown, then the form again) and true is returned. */
    public static boolean open(Component owner, SelectDialogPanel form) {
        form.saveLastValues(); // cancelled: these again
        int answer;
        do {
            answer = !Global.showDialogs ? JOptionPane.OK_OPTION : JOptionPane.showConfirmDialog(owner, form,
                    "Selektion", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE); // silent: the preset values
        } while (Global.showDialogs && answer == JOptionPane.OK_OPTION && !form.take());
        if (answer != JOptionPane.OK_OPTION) {
            form.cancel();
            return false;
        }
        return true;
    }

    /** Stores the size of the select form of the view in XCNF_VIEW_LAYOUT (context "$select"). */
    public static void saveLayout(ISelectDialogPanel selPanel, String viewName) {
        ViewContext ctx = selPanel.getViewPanel().getViewContext();
        Component comp = selPanel instanceof Component ? (Component) selPanel : selPanel.getViewPanel().getComponent();
        try {
            SqlExecutor.executeCmd(ctx, "delete from XCNF_VIEW_LAYOUT where VIEW_NAME=? and CONTEXT=?", viewName, LAYOUT_CONTEXT);
            SqlExecutor.executeCmd(ctx, "insert into XCNF_VIEW_LAYOUT (VIEW_NAME, CONTEXT, X_WIDTH, Y_BOTTOM) values (?,?,?,?)",
                    viewName, LAYOUT_CONTEXT, comp.getWidth(), comp.getHeight());
        } catch (SQLException exc) {
            Global.err(ctx, "Layout nicht gespeichert", exc);
        }
    }
}
