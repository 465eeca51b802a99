/*
 * Lets the user assign literature entries to the current master record through a tick-box dialog.
 * doAssign, called from the button or a double click, builds the OFW_TAXA_LITERATUR dialog panel
 * once and loads it for the master row's DV_NR. It then ticks SEL for literature numbers already
 * present in this view. On confirmation it replaces all rows of this view with the ticked entries
 * by copy and paste, then saves. Any exception in this sequence is reported through Global.err.
 */
package was;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelLit extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private ViewPanel dialogPanel;

	public void init() {
		JPanel buttonPanel = new JPanel();
		XJButton assignButton = new XJButton("Literatur zuordnen");
		assignButton.addActionListener(
			event -> {
				doAssign();
			});
		buttonPanel.add(assignButton);
		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);
	}

	public void doubleClick() {
		doAssign();
	}

	private void doAssign() {
		try {
			makeDialogPanel();
			refreshDialogPanel();
			initDialogPanel();
			Component component = getViewPanel().getJTable();
			ViewPanel result =
				XViewDialogs.openDialog(
						(ViewContext)null,
						Global.getMainFrame(),
						component,
						(String)null,
						dialogPanel);
			// A null result leaves this view unchanged.
			if (result != null) {
				processDialogPanel();
			}
		} catch (Exception failure) {
			Global.err(getViewContext(), failure);
		}
	}

	/**
	 * The panel is generated only on the first call and reused afterwards. It is initialised here,
	 * but refreshDialogPanel is what starts it.
	 */
	private void makeDialogPanel() {
		if (dialogPanel != null) {
			return;
		}
		dialogPanel =
			ViewPanelGenerator.generator(getViewContext())
				.viewName("OFW_TAXA_LITERATUR")
				.noData()
				.viewModifier((viewContext, viewDesc) -> {
					viewDesc.setStdButtons(false);
					// Auswahlspalte voranstellen ...
					viewDesc.setColumnLayout(
							"SEL 0 60 " + viewDesc.getColumnLayout());
				})
				.generateViewPanel();
		dialogPanel.init();
	}

	private void refreshDialogPanel() throws IOException {
		// Without a master row the dialog model is neither refreshed nor started, so the dialog
		// shows whatever it last held.
		int row = getViewPanel().getViewModel().getMasterBaseRow();
		if (row == -1) {
			return;
		}
		ViewModel masterBaseModel = (ViewModel)getViewPanel().getViewModel()
				.getMasterModel().getBaseModel();
		// DV_NR is read from the master's base model at the master base row and becomes the
		// filter, e.g. "Y.DV_NR=17".
		Integer dvNr = (Integer)masterBaseModel.getValueAt(row,
				masterBaseModel.findColumn("DV_NR"));
		ViewModel dialogModel = dialogPanel.getViewModel();
		dialogModel.refresh("Y.DV_NR=" + dvNr);
		dialogPanel.start();
	}

	private void initDialogPanel() {
		ViewModel dst = dialogPanel.getViewModel();
		int selIndex = dst.findColumn("SEL");
		int dstLitIndex = dst.findColumn("LIT_NR");
		// All ticks are cleared first. Then each LIT_NR of this view ticks the first dialog row
		// with an equal LIT_NR; the break stops the search there, so a duplicate LIT_NR further
		// down the dialog stays unticked.
		for (int i = 0, rows = dst.getRowCount(); i < rows; i++) {
			dst.setValueAt(false, i, selIndex);
		}
		ViewModel src = getViewPanel().getViewModel();
		int srcLitIndex = src.findColumn("LIT_NR");
		for (int srcRow = 0, srcRows = src.getRowCount(), 
				dstRows = dst.getRowCount(); srcRow < srcRows; srcRow++) {
			Object srcLitNr = src.getValueAt(srcRow, srcLitIndex);
			for (int dstRow = 0; dstRow < dstRows; dstRow++) {
				Object dstLitNr = dst.getValueAt(dstRow, dstLitIndex);
				if (srcLitNr.equals(dstLitNr)) {
					dst.setValueAt(true, dstRow, selIndex);
					break;
				}
			}
		}
		dst.confirm();
	}

	private void processDialogPanel() throws Exception {
		ViewModel dst = getViewPanel().getViewModel();
		// Rows are deleted from the last one down so the remaining indices do not shift during the
		// loop.
		for (int i = dst.getRowCount() - 1; i >= 0; i--) {
			dst.deleteRow(i);
		}
		ViewDesc viewDesc = dst.getViewDesc();
		// The paste description is swapped only for the copy and paste below. The finally block
		// restores it even when the paste or the save throws.
		String savedPasteDesc = viewDesc.getPasteDesc();
		try {
			viewDesc.setPasteDesc("OFW_TAXA_LITERATUR" +
								 " [ " +
								 " LIT_NR . " + " KURZNAME . " +
								 " AUTOR . " + " JAHRESZAHL . " +
								 " TITEL  " + " BEMERKUNG . ]");
			JTable dialogTable = dialogPanel.getJTable();
			dialogTable.clearSelection();
			ViewModel src = (ViewModel)dialogPanel.getViewModel();
			int selIndex = src.findColumn("SEL");
			boolean anySelected = false;
			// The table selection is rebuilt from the SEL ticks so that the ticked rows are the
			// selected rows when doCopy runs.
			for (int p = 0, max = src.getRowCount(); p < max; p++) {
				Boolean sel = (Boolean)src.getValueAt(p, selIndex);
				if (sel) {
					JTables.addModelRowSelectionOn(dialogTable, p);
					anySelected = true;
				}
			}
			if (anySelected) {
				List<CopyBuffer> copyBuffers =
					dialogPanel.doCopy();
				getViewPanel().doPaste(copyBuffers, false);
			}
			// The save also runs when nothing was ticked, so clearing every tick removes all
			// assignments.
			dst.save(true);
		} finally {
			viewDesc.setPasteDesc(savedPasteDesc);
		}
	}
}
