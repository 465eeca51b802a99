/*
 * Provides a panel with one button that runs ValidBgUpgrader for each selected row of the view.
 * Each upgrade receives the row's NR, DATUM_VON and DATUM_BIS. The selection is saved first, then
 * cleared and restored after all upgrades.
 */
package gew;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelValidBg extends AbstractCmdPanel  {
  private static final long serialVersionUID = 1L;

  public CmdPanelValidBg() {
    super();
  }

  public void init() {
    JPanel buttonPanel = new JPanel();
    XJButton upgradeBtn = new XJButton("Unterstrukturen anlegen/aktualisieren");
    // The button's enabled state is read from the view description once, when init runs.
    upgradeBtn.setEnabled(getViewPanel().getViewDesc().isEditable());
    upgradeBtn.addActionListener( (e) -> doUpgrade() );
    buttonPanel.add(upgradeBtn);

    setLayout(new BorderLayout());
    add(buttonPanel, BorderLayout.CENTER);
  }

  private void doUpgrade() {
    final ViewPanel viewPanel = getViewPanel();
    // The selection is saved before the upgrades so it can be brought back after the rows change.
    viewPanel.saveSelection();
    ValidBgUpgrader upgrader = new ValidBgUpgrader(getViewContext());
    ViewModel viewModel = viewPanel.getViewModel();
    int[] viewRows = JTables.selectedModelRowsOf(viewPanel.getJTable());
    for (int viewRow : viewRows) {
      // Values are read by column name and converted to the requested type, so the loop does not
      // depend on column positions.
      Long nr = (Long)ViewModels.getValueAt(viewModel, viewRow, "NR", Long.class);
      Date von = (Date)ViewModels.getValueAt(viewModel, viewRow, "DATUM_VON", Date.class);
      Date bis = (Date)ViewModels.getValueAt(viewModel, viewRow, "DATUM_BIS", Date.class);
      upgrader.upgrade(nr, von, bis);
    }
    // The selection is cleared before restoreSelection reapplies the saved one.
    viewPanel.clearSelection();
    viewPanel.restoreSelection();
  }
}
