/*
 * Lets the user choose a layout profile from a table of profiles. "Einstellen" or a double-click
 * sets the context's layout profile to the selected row's PROFILE_NR and hides the enclosing
 * ViewFrame. "Rücksetzen" returns to the user's own layout profile and selects its row. On init
 * the row of the current profile is selected, and both buttons are enabled only while exactly one
 * row is selected.
 */
package gew;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelLayout extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private JButton setButton;
    private JButton resetButton;

    @Override
    public void init() {
        setLayout(new BorderLayout());

        final JPanel buttonPanel = new JPanel();

        setButton = new XJButton("Einstellen");
        setButton.addActionListener(e -> doSet());
        resetButton = new XJButton("Rücksetzen");
        resetButton.addActionListener(e -> doReset());

        buttonPanel.add(setButton);
        buttonPanel.add(resetButton);
        this.add(buttonPanel, BorderLayout.CENTER);
        // The context stores profile numbers as text while the table holds Integers; setToProfile
        // converts them. If the profile is not in the table, no row is selected.
        setToProfile(ViewContexts.getLayoutProfileFor(getViewContext()));
    }

    private void doSet() {
        // -1 means nothing is selected, so a set or double-click then does nothing.
        final int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
        if (row == -1) {
            return;
        }

        final ViewModel viewModel = getViewPanel().getViewModel();
        // The context receives the number as text, e.g. PROFILE_NR 4 is stored as "4".
        ViewContexts.setLayoutProfileFor(getViewContext(), ViewModels.getValueAt(viewModel, row, "PROFILE_NR", Integer.class).toString());

        // The frame is hidden only after the new profile has been set.
        closeFrame();
    }

    @Override
    public void doubleClick() {
        doSet();
    }

    private void doReset() {
        final String userLayoutProfile = ViewContexts.getUserLayoutProfileFor(getViewContext());
        ViewContexts.setLayoutProfileFor(getViewContext(), userLayoutProfile);
        // Unlike doSet, the frame stays open and the user profile's row is selected instead.
        setToProfile(userLayoutProfile);
    }

    private void setToProfile(final String profileNr) {
        // A non-numeric profile string makes Integer.valueOf throw NumberFormatException.
        final Integer nr = Integer.valueOf(profileNr);

        final ViewModel viewModel = getViewPanel().getViewModel();
        final int index = viewModel.findColumn("PROFILE_NR");
        final int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; ++i) {
            final Integer pnr = (Integer) viewModel.getValueAt(i, index);
            // Integer values are compared with equals; the first matching row is selected and the
            // search stops.
            if (pnr.equals(nr)) {
                final JTable table = getViewPanel().getJTable();
                table.setRowSelectionInterval(i, i);
                break;
            }
        }
    }

    /**
     * schließt das containing frame
     */
    private void closeFrame() {
        // Walks up the Swing parent chain and hides the nearest ViewFrame; if none is found, an
        // error is reported through Global.err.
        for (Container parent = getParent(); parent != null; parent = parent.getParent())
         {
            if (parent instanceof ViewFrame) {
                parent.setVisible(false);
                return;
            }
        }
        Global.err(getViewContext(), "can't find ViewFrame");
    }

    @Override
    public void selectionChanged(final int[] selected) {
        // For example, two selected rows disable both buttons. The buttons are created in init, so
        // this relies on init having run first.
        final boolean enabled = selected.length == 1;
        setButton.setEnabled(enabled);
        resetButton.setEnabled(enabled);
    }
}
