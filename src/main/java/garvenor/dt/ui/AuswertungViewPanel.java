/*
 * Runs an analysis on the record selected in a view panel's table. The action from
 * getAnalysisAction calls the subclass's doAnalyse(), which picks an IAusw and passes it to
 * doAnalyse(IAusw) or doAnalyseInBackground(IAusw). Both lead to one private method that ends cell
 * editing, finds the selected model row and asks the IAusw for a frame. checkGewMwSel separately
 * checks the selection BDO number stored in row 0 of the view model against GEW_BDO.
 */
package garvenor.dt.ui;

import gew.ausw.IAusw;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModels;

/**
 * Klasse für View Panels eine Auswertung zur Verfügung zu stellen.
 */
public abstract class AuswertungViewPanel extends BdoViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(AuswertungViewPanel.class);

	/**
	 * Built on the first call to getAnalysisAction. If a subclass sets it beforehand, that action
	 * is used instead.
	 */
	protected Action analysisAction;

	/**
	 * Creates the action once, so every caller gets the same instance and its enabled state.
	 */
	Action getAnalysisAction() {
		if (null == analysisAction) {
			analysisAction = new AbstractAction("Ausführen...") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
					doAnalyse();
				}
			};
		}
		return analysisAction;
	}

	protected final void doAnalyse(IAusw auswertung) {
		doAnalyse(auswertung, true);
	}
	
	protected final void doAnalyseInBackground(IAusw auswertung) {
		doAnalyse(auswertung, false);
	}

	private void doAnalyse(IAusw auswertung, boolean setFrameVisible) {
		// Pending cell edits are committed first so the analysis sees current values; if editing
		// cannot be stopped, nothing runs.
		if (!EditorControl.stopEditing()) {
			return;
		}
		JTable table = getJTable();
		// Uses the model row, not the view row, so sorting the table does not change which record
		// is analysed; -1 means no selection, and nothing happens.
		int row = JTables.selectedModelRowOf(table);
		if (row == -1) {
			return;
		}
		try {
			JInternalFrame frame = auswertung.makeFrame(getViewModel(), row);
			// A null frame is accepted silently; in background mode the frame is built but stays
			// hidden.
			if (frame != null && setFrameVisible) {
				frame.setVisible(true);
			}
		} catch (UserErrorException exc) {
			logger.debug("", exc);
			JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler",
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception exc) {
			Global.err(getViewContext(), exc);
		}
	}

	protected abstract void doAnalyse();
	
	/**
	 * Returns true in every case except a failed CheckGewMwBdo.verify: when no BDO number is set,
	 * when the BDO no longer exists (after resetting the columns and warning), or when the query
	 * fails.
	 */
	protected boolean checkGewMwSel(String bdoNrColumnName, String bdoNameColumnName) {
		// connect to view model
		Object bdoNr = ViewModels.getValueAt(getViewModel(), 0, bdoNrColumnName);
		if (bdoNr == null) {
			return true;
		}
		// check if reference exists
		try {
			Optional<String> bdoNameOption = SqlExecutor.selectOptionalValue(getViewContext(), "select NAME from GEW_BDO where BDO_NR=?",
					String.class, bdoNr);
			if (!bdoNameOption.isPresent()) {
				// Marks the stale selection by writing -1 into the number column and a notice into
				// the name column of row 0.
				ViewModels.setValueAt(getViewModel(), -1, 0, bdoNrColumnName);
				ViewModels.setValueAt(getViewModel(), "*** Selektions-BDO: existiert nicht mehr", 0, bdoNameColumnName);
				JOptionPane.showMessageDialog(Global.getMainFrame(), "Das eingestellte Selektions-BDO existiert nicht mehr",
						"Warnung", JOptionPane.WARNING_MESSAGE);
				return true;
			}
			CheckGewMwBdo gewMwBdoChecker = new CheckGewMwBdo(getViewContext(), "Messwert-Selektion: ");
			return gewMwBdoChecker.verify(bdoNr);
		} catch (SQLException sqle) {
			Global.err(getViewContext(), "Die Selektions-BDO Überprüfung ist fehlgeschlagen.", sqle);
		}
		return true;
	}
}
