/*
 * Lets the user pick one calculation profile from the "GEW_PAR_BER_PROFILE" view and runs a
 * CalculationRunner for it. doCompute builds the profile panel on its first call with single
 * selection and reuses it after that. The row chosen in the dialog yields the profile's NR, which
 * doParBer passes to the runner together with this command panel's view panel.
 */
package was;

import gew.CmdPanelGewProbe;

import javax.swing.ListSelectionModel;

import wfis.parber.CalculationRunner;

import xcnf.core.Global;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.TableModels;

public class CmdPanelChProbe extends CmdPanelGewProbe {

	private static final long serialVersionUID = 1L;

	private ViewPanel profilePanel;

	@Override
	protected void doCompute() {
		String viewName = "GEW_PAR_BER_PROFILE";
		if (profilePanel == null) {
			profilePanel = ViewPanelGenerators.generateViewPanel(getViewPanel()
					.getViewContext(), viewName, false);
			profilePanel.init();
			profilePanel.getJTable().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			profilePanel.start();
		}
		int row = XViewDialogs.getSelectedModelRow(getViewPanel()
				.getViewContext(), Global.getMainFrame(), this, viewName,
				profilePanel);
		// A negative row means the dialog ended without a choice, so no calculation runs.
		if (row < 0) {
			return;
		}
		ViewModel viewModel = profilePanel.getViewModel();
		Integer profileNr = TableModels.getValueAt(viewModel, row, "NR",
				Integer.class);
		doParBer(profileNr);
	}

	protected final void doParBer(Integer profileNr) {
		CalculationRunner runner = new CalculationRunner(getViewContext(), profileNr);
		runner.setProbeViewPanel(getViewPanel());
		runner.process();
	}
}
