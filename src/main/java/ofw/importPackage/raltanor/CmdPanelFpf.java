/*
 * Button panel for a table view whose rows carry a formula column. It checks the formulas of the
 * selected rows for syntax, opens a filtered view of the Q numbers they reference, and on FISGEW
 * systems offers a background calculation. The calculation button is enabled or disabled on each
 * settled selection change, depending on whether the access-control column is editable in every
 * selected row. Each action first asks the view panel to handle unsaved changes and does nothing
 * when checkForSaveOnClose returns true.
 */
package ofw.importPackage.raltanor;

import java.awt.BorderLayout;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

@Deprecated(since = "11.2", forRemoval = true)
public final class CmdPanelFpf extends AbstractCmdPanel implements ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelFpf.class);

	private JButton calcButton;
	/**
	 * -2 means the FPF_ACCESS_CTRL column has not been looked up yet, and -1 that the view lacks
	 * it, after which the button state is never changed again.
	 */
	private int accessCtrlIndex = -2;

	public void init()
	{
		JPanel buttonPanel = new JPanel();

		JButton checkButton = new XJButton("Syntax-Prüfung");
		checkButton.addActionListener((e) -> doCheck());
		buttonPanel.add(checkButton);

		JButton showButton = new XJButton("fpe-Messstellen");
		showButton.addActionListener((e) -> doShow());
		buttonPanel.add(showButton);

		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
			calcButton = new XJButton("Berechnung");
			calcButton.addActionListener((e) -> doCalc());
			buttonPanel.add(calcButton);
		}

		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);

		getViewPanel().getJTable().getSelectionModel().addListSelectionListener(this);
		// Called with null to set the button state for the selection present at startup; a null
		// event passes the adjusting check.
		valueChanged(null);
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (e != null && e.getValueIsAdjusting()) {
			return;
		}

		JTable table = getViewPanel().getJTable();

		// An empty selection leaves the button as it was.
		if (table.getSelectionModel().isSelectionEmpty()) {
			return;
		}

		int[] selected = JTables.selectedModelRowsOf(table);
		checkCalc(selected);
	}

	private void checkCalc(int[] selected)
	{
		if (calcButton == null || accessCtrlIndex == -1) {
			return;
		}

		ViewModel viewModel = getViewPanel().getViewModel();
		if (accessCtrlIndex == -2) {
			accessCtrlIndex = viewModel.findColumn("FPF_ACCESS_CTRL");
			if (accessCtrlIndex == -1) {
				return;
			}
		}

		// The button stays enabled only if the access-control cell is editable in every selected
		// row; the first read-only row disables it.
		calcButton.setEnabled(true);
		for (int element : selected) {
			if (!viewModel.isCellEditable(element, accessCtrlIndex)) {
				calcButton.setEnabled(false);
				return;
			}
		}
	}

	void doCheck()
	{
		if (getViewPanel().checkForSaveOnClose()) {
			return;
		}

		ViewModel viewModel = getViewPanel().getViewModel();
		int formelIndex = viewModel.findColumn("ABFLUSS_FORMEL");
		JTable table = getViewPanel().getJTable();
		int[] selected = JTables.selectedModelRowsOf(table);
		AbflussFormelInterpreter afi = new AbflussFormelInterpreter();
		// One interpreter is reused for all rows. The loop stops at the first formula that fails,
		// selects that row and shows the parser message.
		for (int element : selected) {
			String formel = (String) viewModel.getValueAt(element, formelIndex);

			try {
				afi.parseFormel(formel);
			} catch (Exception exc) {
				Loggers.logHandledThrowable(logger, exc);
				JTables.selectModelRowOf(table, element, true);
				JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Syntax-Fehler",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		if (selected.length > 0) {
			JOptionPane.showMessageDialog(Global.getMainFrame(), "Für alle markierten Messstellen erfolgreich!",
					"Syntax-Prüfung", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	void doShow()
	{
		if (getViewPanel().checkForSaveOnClose()) {
			return;
		}

		ViewModel viewModel = getViewPanel().getViewModel();
		int formelIndex = viewModel.findColumn("ABFLUSS_FORMEL");
		JTable table = getViewPanel().getJTable();
		int[] selected = JTables.selectedModelRowsOf(table);
		// Stays true until a formula with at least one Q number is added, so rows without
		// variables add nothing, and no view opens if no row has any.
		boolean first = true;
		StringBuilder whereClauseBuilder = new StringBuilder();
		AbflussFormelInterpreter afi = new AbflussFormelInterpreter();

		for (int element : selected) {
			String formel = (String) viewModel.getValueAt(element, formelIndex);

			try {
				afi.parseFormel(formel);
				long[] mstNrs = afi.getFormalParams();
				if (mstNrs.length > 0) {
					addWhere(whereClauseBuilder, mstNrs, first);
					first = false;
				}
			} catch (Exception exc) {
				Loggers.logHandledThrowable(logger, exc);
				JTables.selectModelRowOf(table, element, true);
				JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Syntax-Fehler",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		if (!first) {
			// For example, rows referencing [7, 3] and [5] give MST.MST_NR in (7,3,5); numbers
			// repeated across rows are listed again.
			String whereClause = "MST.MST_NR in (" + whereClauseBuilder.toString() + ")";

			ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
			vfg.viewName("GEW_MST");
			vfg.andWhere(whereClause);
			vfg.viewModifier(new FpfViewDescModifier());
			vfg.generateViewFrame().setVisible(true);
		}
	}

	/**
	 * Appends the numbers comma-separated, with a leading comma unless this is the first group.
	 */
	private static void addWhere(StringBuilder buf, long[] mstNr, boolean first)
	{
		if (!first) {
			buf.append(',');
		}

		for (int i = 0; i < mstNr.length; i++) {
			if (i != 0) {
				buf.append(',');
			}
			buf.append(mstNr[i]);
		}
	}

	void doCalc()
	{
		if (getViewPanel().checkForSaveOnClose()) {
			return;
		}

		try {
			FpfUpdateWorker fpfUpdateWorker = new FpfUpdateWorker(getViewPanel());
			// Runs the worker with a cancellable progress dialog. Cancellation is only logged at
			// debug level, and a failure inside the worker is logged masked.
			SwingWorkers.doInBackgroundVerboseCancellable(fpfUpdateWorker,
					JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Berechung fiktiver Raltanor"));
		} catch (CancellationException e1) {
			logger.debug("Cancelled or interrupted.", e1);
		} catch (ExecutionException e2) {
			Loggers.logMaskedThrowable(logger, e2);
		}
	}

	/**
	 * Applied to the generated GEW_MST view: it appends the parameter 16 to the model parameters
	 * and turns off selecting the first row.
	 */
	private static class FpfViewDescModifier implements ViewDescModifier
	{
		public FpfViewDescModifier()
		{
			super();
		}

		@Override
		public void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc)
		{
			viewDesc.setModelParams(viewDesc.getModelParams() + " 16");
			viewDesc.setSelectFirst(false);
		}
	}
}
