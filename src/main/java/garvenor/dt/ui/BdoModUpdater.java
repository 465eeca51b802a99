/*
 * Before a BDO record is stored, a record flagged TEMPORAER is made permanent by clearing its flag
 * and saving the master model. If its name still starts with unbenannt-, a modal dialog first asks
 * for a name, and cancelling it aborts the whole step, including the superclass update. Records
 * without the column or flag go straight to ModUpdater.
 */
package garvenor.dt.ui;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.LabeledPairLayout;
import xcnf.core.swing.TextInputField;
import xcnf.core.swing.dialog.AbstractInputDialog;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.ModUpdater;
import xcnf.core.view.updater.UpdaterException;

/**
 * ModUpdater, der temporäre BDOs vor dem Speichern benennen lässt und festschreibt.
 */
public class BdoModUpdater extends ModUpdater {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * @see ModUpdater#updateBeforeStore(ViewModel)
	 */
	@Override
	public void updateBeforeStore(ViewModel model) throws UpdaterException {
		ViewSatellite satellite = model.getSatellite();
		int tmpColumn = satellite.findColumn("TEMPORAER");
		if (tmpColumn != -1) {
			Object tmpColumnVal = satellite.getValueAt(tmpColumn);
			// Only an actual Boolean true counts; null or any other type is treated as not
			// temporary.
			boolean tmp = (tmpColumnVal instanceof Boolean && (Boolean) tmpColumnVal);
			if (tmp) {
				int nameColumn = satellite.findColumn("NAME");
				if (nameColumn != -1) {
					String name = (String) satellite.getValueAt(nameColumn);
					if (null != name && name.startsWith("unbenannt-")) {
						// The dialog is modal, so setVisible blocks until OK or Cancel; with a
						// null owner it is not tied to a window.
						SaveViewAsDialog dialog = new SaveViewAsDialog(null, satellite);
						dialog.setVisible(true);
						if (dialog.isCancelled()) {
							// Returns without calling super.updateBeforeStore, so the record stays
							// temporary and unsaved by this step.
							return;
						}
					}
				}
				satellite.setValueAt(Boolean.FALSE, tmpColumn);
				try {
					satellite.getMasterBaseModel().save(false);
				} catch (Exception exc) {
					// Any save failure is wrapped so that callers only have to handle
					// UpdaterException.
					throw new UpdaterException(exc);
				}
			}
		}
		super.updateBeforeStore(model);
	}

	/** Dialog zur Eingabe des Namens. */
	private class SaveViewAsDialog extends AbstractInputDialog {

		private static final long serialVersionUID = 1L;

		private TextInputField nameField;

		private final ViewSatellite satellite;

		private final int nameColumn;

		/**
		 * Set only by okClicked. isCancelled returns its negation, so closing the dialog any other
		 * way counts as cancelled.
		 */
		private boolean confirmed;

		public SaveViewAsDialog(Window owner, ViewSatellite satellite) {
			super(owner, "Speichern unter", Dialog.DEFAULT_MODALITY_TYPE, (byte) 3, true);
			this.satellite = satellite;
			this.nameColumn = satellite.findColumn("NAME");
			String name = (String) satellite.getValueAt(nameColumn);
			try {
				getRootPane().setDefaultButton(getOkButton());
				JPanel namePanel = new JPanel(new LabeledPairLayout());
				this.nameField = new TextInputField(40);
				namePanel.add(new JLabel("Name:"), "label");
				namePanel.add(this.nameField, "field");
				this.nameField.setValue(name);
				setContent(namePanel);
				pack();
				setLocationRelativeTo(owner);
			} catch (Exception err) {
				Global.err(satellite.getMasterModel().getViewContext(), err);
			}
		}

		/**
		 * 
		 * @see AbstractInputDialog#cancelClicked(java.awt.event.ActionEvent)
		 */
		@Override
		public void cancelClicked(ActionEvent event) {
			setVisible(false);
			dispose();
		}

		/**
		 * 
		 * @see AbstractInputDialog#okClicked(java.awt.event.ActionEvent)
		 */
		@Override
		public void okClicked(ActionEvent event) {
			// Writes the entered name into NAME and saves. A failed save is only logged, and the
			// dialog still counts as confirmed.
			String newName = nameField.getText();
			satellite.setValueAt(newName, nameColumn);
			try {
				satellite.getMasterBaseModel().save(true);
			} catch (Exception ignored) {
				BdoModUpdater.this.logger.warn("ignored Exception", ignored);
			}
			confirmed = true;
			setVisible(false);
			dispose();
		}

		boolean isCancelled() {
			return !confirmed;
		}
	}
}
