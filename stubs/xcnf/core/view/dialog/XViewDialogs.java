// Stand-in for the xcnf host framework's XViewDialogs (not the maker's code): modal dialogs over views (satellite input rows, options, selection).
// In silent mode a row choice answers with -Dxcnf.dialogs.row (a view row index) or nothing.
package xcnf.core.view.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class XViewDialogs {
    private XViewDialogs() {
    }

    /** One new (unsaved) row of the dialog view. */
    public static ViewSatellite createSatellite(ViewContext ctx, String viewName) {
        ViewModel model = ViewModelGenerator.generator(ctx).viewName(viewName).noData().generateViewModel();
        return new ViewSatellite(model, new int[] {model.insertRow()});
    }

    /** Edits the satellite's row in a modal dialog: the satellite on OK, null on cancel. */
    public static ViewSatellite openDialog(ViewContext ctx, Window owner, Component locator, String viewName,
            ViewSatellite satellite) {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).setViewModel(satellite.getMasterBaseModel()).generateViewPanel();
        return show(owner, locator, panel) ? satellite : null;
    }

    /** Shows the panel in a modal dialog: the panel on OK, null on cancel. */
    public static ViewPanel openDialog(ViewContext ctx, Window owner, Component locator, String viewName,
            ViewPanel panel) {
        return show(owner, locator, panel) ? panel : null;
    }

    /** A new row of the dialog view edited in a modal dialog: its satellite on OK, null on cancel. */
    public static ViewSatellite openDialog(ViewContext ctx, Window owner, Component locator, String viewName) {
        return openDialog(ctx, owner, locator, viewName, createSatellite(ctx, viewName));
    }

    public static ViewPanel makeViewPanel(ViewContext ctx, String viewName) {
        return ViewPanelGenerator.generator(ctx).viewName(viewName).generateViewPanel();
    }

    /** The model row chosen in the panel's table, -1 on cancel. */
    public static int getSelectedModelRow(ViewContext ctx, Window owner, Component locator, String viewName,
            ViewPanel panel) {
        String preset = System.getProperty("xcnf.dialogs.row"); // silent mode: the row a user would pick
        if (!Global.showDialogs && preset != null && panel.getViewModel().getRowCount() > Integer.parseInt(preset)) {
            panel.getJTable().setRowSelectionInterval(Integer.parseInt(preset), Integer.parseInt(preset));
        }
        if (!show(owner, locator, panel) || panel.getJTable().getSelectedRow() < 0) {
            return -1;
        }
        return panel.getJTable().convertRowIndexToModel(panel.getJTable().getSelectedRow());
    }

    /** The options view's panel (one row for the profile; a new row if there is none). */
    public static ViewPanel initOptions(ViewContext ctx, String viewName, ViewPanel panel, String profile, String context) {
        ViewPanel p = panel != null ? panel : makeViewPanel(ctx, viewName);
        if (p.getViewModel().getRowCount() == 0) {
            p.getViewModel().insertRow();
        }
        return p;
    }

    /** Edits the options in a modal dialog and saves them: the panel on OK, null on cancel. */
    public static ViewPanel openOptions(ViewContext ctx, Component locator, String viewName, ViewPanel panel,
            String profile, String context, boolean save) {
        ViewPanel p = initOptions(ctx, viewName, panel, profile, context);
        if (!show(locator == null ? null : javax.swing.SwingUtilities.getWindowAncestor(locator), locator, p)) {
            return null;
        }
        return !save || p.doCommit() ? p : null;
    }

    /** Without dialogs (Global.showDialogs false, tests) the preset values are taken as if OK was pressed. */
    private static boolean show(Window owner, Component locator, ViewPanel panel) {
        panel.init();
        if (!Global.showDialogs) {
            return true;
        }
        JDialog dialog = new JDialog(owner, panel.getViewDesc().getViewTitle(), java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        boolean[] ok = {false};
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> {
            if (panel.stopEditing()) {
                ok[0] = true;
                dialog.dispose();
            }
        });
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancel);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        dialog.setLocationRelativeTo(locator);
        dialog.setVisible(true);
        dialog.getContentPane().remove(panel);
        return ok[0];
    }
}
