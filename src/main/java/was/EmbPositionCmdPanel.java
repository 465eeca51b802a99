/*
 * Command panel for a detail view that lets the user pick or create a GEW_POSITION row in a modal
 * list-of-values dialog tied to the selected row of the master table. init lays out two buttons
 * and listens for selection changes in the master table. doAssign and doCreateAssign build or
 * reuse the GEW_POSITION view panel, and openMyDialog points its LovCmdPanel at the master table's
 * selected row and shows the dialog. After the dialog closes, checkSetPnst copies the master row's
 * TOP_POSITION_NR into the matching PNST row, but only when the master view is GEW_MST.
 */
package was;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

public final class EmbPositionCmdPanel extends AbstractEmbPositionCmdPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Panel shown by the next openMyDialog call: either the cached full panel or a new empty one
	 * from doCreateAssign.
	 */
	private ViewPanel myDialogPanel;
	/**
	 * Full GEW_POSITION panel built on the first doAssign and reused afterwards, so it is
	 * generated only once.
	 */
	private ViewPanel myFullDialogPanel;

	public void init() {
		this.setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new XJButton(getAssignAction()));
		buttonPanel.add(new XJButton(getCreateAssignAction()));
		this.add(buttonPanel, BorderLayout.WEST);
		// register as ListSelection listener of the master table
		myMasterPanel = getViewPanel().getMaster();
		if (myMasterPanel != null) {
			myTable = myMasterPanel.getJTable();
			myColumnIndex = myMasterPanel.getViewModel().findColumn(myColumn);
			if (myColumnIndex == -1) {
				Global.err(getViewContext(), "can't fidn column " + myColumn);
			}
			// Runs the selection handler once with no event, so the current selection is handled
			// before any change arrives.
			this.valueChanged(null);
			myTable.getSelectionModel().addListSelectionListener(this);
		}
	}

	@Override
	protected final void doAssign() {
		// The first call generates the full panel. Later calls restore it, which also replaces an
		// empty panel left behind by doCreateAssign.
		if (myFullDialogPanel == null) {
			makeMyPanel(false);
		} else {
			myDialogPanel = myFullDialogPanel;
		}
		myFullDialogPanel = myDialogPanel;
		openMyDialog();
	}

	/**
	 * With empty true, the view is limited by 1=0 so it loads no rows, first-row selection is
	 * turned off, and one new row is inserted and selected for the user to fill in. With false,
	 * the view is generated without that limit.
	 */
	private void makeMyPanel(final boolean empty) {
		ViewPanelGenerator<?> gen = ViewPanelGenerator.generator(getViewContext())
				.viewName("GEW_POSITION");
		gen.setCmdPanel(LovCmdPanel.class, getLovParams());
		if (empty) {
			gen.viewModifier((context, vdesc) -> vdesc.setSelectFirst(false));
			gen.andWhere("1=0");
		}
		myDialogPanel = gen.generateViewPanel();
		myDialogPanel.init();
		myDialogPanel.showSelectDialog();
		if (empty) {
			myDialogPanel.getViewModel().insertRow();
			ViewPanels.selectFirstRow(myDialogPanel);
		}
	}

	private void openMyDialog() {
		AbstractCmdPanel cmd = myDialogPanel.getCmdPanel();
		ViewModel masterModel = getViewPanel().getViewModel().getMasterModel();
		ViewPanel masterPanel = masterModel.getViewPanel();
		masterModel = masterPanel.getViewModel();
		JTable table = masterPanel.getJTable();
		int row = JTables.selectedModelRowOf(table);
		cmd.setEditingTable(table, masterModel, row, -1);
		// The dialog is modal, so setVisible blocks until the user closes it; dispose and the PNST
		// update run only after that.
		ViewDialog viewDialog = new ViewDialog(Global.getMainFrame(), true);
		viewDialog.setViewPanel(myDialogPanel);
		viewDialog.setTitle(myDialogPanel.getViewDesc().getViewTitle());
		viewDialog.setVisible(true);
		viewDialog.dispose();
		// Spezialfall: PNSt: in die Probenst die neue Position setzen
		this.checkSetPnst();
	}

	private void checkSetPnst() {
		ViewModel mstModel = getViewPanel().getViewModel().getMasterModel();
		// Applies only when the master view is GEW_MST; for any other master the method returns at
		// once.
		if (!"GEW_MST".equals(mstModel.getViewDesc().getViewName())) {
			return;
		}
		// hole die Pos_nr der selektierten Probe
		ViewPanel mstPanel = mstModel.getViewPanel();
		JTable table = mstPanel.getJTable();
		int row = JTables.selectedModelRowOf(table);
		Long posNr = (Long) ViewModels.getValueAt(mstModel, row, "TOP_POSITION_NR", Long.class);
		if (posNr == null)
			return;
		// hole evtl. die PNSt der Probe
		TabbedViewPanel tvp = mstPanel.getTabbedViewPanel();
		if (tvp == null) {
			return;
		}
		// If the PNST tab's panel did not exist yet, it is refreshed first so that its model has
		// rows to search.
		int tabIndex = tvp.getIndex("PNST");
		boolean exist = tvp.existViewPanel(tabIndex);
		ViewPanel detailPanel = tvp.getPanel(tabIndex);
		ViewModel pnstModel = detailPanel.getViewModel();
		if (!exist) {
			tvp.refreshPanel(tabIndex, detailPanel);
		}
		Long mstNr = (Long) ViewModels.getValueAt(mstModel, row, "MST_NR", Long.class);
		int pnstNr = pnstModel.findColumn("PNST_NR");
		int rows = pnstModel.getRowCount();
		// Looks for the PNST row whose PNST_NR equals the master's MST_NR. For example, MST_NR 5
		// matches the row with PNST_NR 5, and a save and tab refresh follow only if setPosNr
		// changed that row.
		for (int i = 0; i < rows; i++) {
			if (pnstModel.getValueAt(i, pnstNr).equals(mstNr)) {
				boolean set = setPosNr(pnstModel, posNr, i);
				if (set) {
					try {
						pnstModel.save(false);
					} catch (Exception exc) {
						Global.err(getViewContext(), "can't save PNST-Model", exc);
					}
					// refresh PNST
					tvp.refreshPanel(tabIndex, null);
				}
				break; // only the first matching row is handled
			}
		}
	}

	/**
	 * Writes posNr only into an empty POSITION_NR cell. With posNr 42 and a null cell, the cell
	 * becomes 42 and true is returned; an existing 7, or a model without that column (index -1),
	 * is left alone and false is returned.
	 */
	private static boolean setPosNr(ViewModel model, Object posNr, int row) {
		int posNrIndex = model.findColumn("POSITION_NR");
		if (posNrIndex != -1 && model.getValueAt(row, posNrIndex) == null) {
			model.setValueAt(posNr, row, posNrIndex);
			return true;
		}
		return false;
	}

	@Override
	protected final void doCreateAssign() {
		// The empty panel is not stored in myFullDialogPanel, so the next doAssign shows the full
		// list again.
		this.makeMyPanel(true);
		this.openMyDialog();
	}
}
