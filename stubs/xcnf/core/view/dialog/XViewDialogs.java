// Stand-in for the xcnf host framework's XViewDialogs (not the maker's code): modal dialogs over views (satellite input rows, options, selection).
// In silent mode a row choice answers with -Dxcnf.dialogs.row (a view row index) or nothing.
package xcnf.core.view.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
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

    /**
     * The options view's panel with one row: the view's defaults (a new row if it has none), overwritten by the values
     * stored for the profile and context (XCNF_PARAMETER, NAME 'options', VALUE "<COLUMN>value</COLUMN>...").
     */
    public static ViewPanel initOptions(ViewContext ctx, String viewName, ViewPanel panel, String profile, String context) {
        ViewPanel p = panel != null ? panel : makeViewPanel(ctx, viewName);
        ViewModel m = p.getViewModel();
        try {
            m.refresh(null);
            if (m.getRowCount() == 0) {
                m.insertRow();
            }
            XmlIn in = new XmlIn(SqlExecutor.selectOptionalValue(ctx, "select VALUE from XCNF_PARAMETER where PROFILE_NR=?"
                    + " and VIEW_NAME=? and CONTEXT=? and NAME='options'", String.class, profile, p.getViewName(), context)
                    .orElse(""));
            for (String tag = in.nextStartTag(); tag != null; tag = in.nextStartTag()) {
                String text = in.readContents();
                int c = m.findColumn(tag);
                if (c >= 0) {
                    m.setValueAt(m.getColumnDesc(c).xmlObject(text), 0, c);
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Optionen " + viewName + ": " + e.getMessage(), e);
        }
        m.confirm();
        return p;
    }

    /** Edits the options in a modal dialog and stores them (save): the panel on OK, null on cancel. */
    public static ViewPanel openOptions(ViewContext ctx, Component locator, String viewName, ViewPanel panel,
            String profile, String context, boolean save) {
        ViewPanel p = initOptions(ctx, viewName, panel, profile, context);
        if (!show(locator == null ? null : javax.swing.SwingUtilities.getWindowAncestor(locator), locator, p)) {
            initOptions(ctx, viewName, p, profile, context);
            return null;
        }
        ViewModel m = p.getViewModel();
        StringBuilder options = new StringBuilder();
        for (int c = 0; c < m.getColumnCount(); c++) {
            options.append('<').append(m.getColumnName(c)).append('>')
                    .append(m.getColumnDesc(c).xmlValue(m, 0, m.getValueAt(0, c), false))
                    .append("</").append(m.getColumnName(c)).append('>');
        }
        try {
            if (save) {
                SqlExecutor.executeCmd(ctx, "merge into XCNF_PARAMETER (PROFILE_NR, VIEW_NAME, CONTEXT, NAME, VALUE)"
                        + " values (?, ?, ?, 'options', ?)", profile, p.getViewName(), context, options.toString());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Optionen " + viewName + ": " + e.getMessage(), e);
        }
        m.confirm();
        return p;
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
