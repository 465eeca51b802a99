/*
 * Provides a double cell editor for expand-model cells. A plain click count matching myClickCount
 * edits the value inline. A shift-single-click instead opens a dialog on a one-row copy of the
 * underlying base row, and the copied values are written back only when that dialog is not
 * cancelled.
 */
package ofw;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.DoubleEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.model.ExpandModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.AbstractExpandPanel;
import xcnf.core.view.panel.ViewPanel;

public final class MwEditor implements EditorFactoryLegacy<EditField, EditField> {

	@Override
	public Editor getEditor(ViewContext ctx, String params) {
		return (Editor)Editors.initalizeEditor(ctx, new Editor(), params);
	}

	@Override
	public Editor getSelectEditor(ViewContext ctx, String params) {
		return getEditor(ctx, params);
	}

	/**
	 * isDialog is set in isCellEditable and read by startCellEditing and updateValue, so it
	 * carries the mode chosen by the click that started the edit.
	 */
	private static class Editor extends DoubleEditor {

		private static final long serialVersionUID = 1L;
		private ViewModel myDataModel;
		private ViewModel myCache;
		private int[] mySelected;
		private boolean isDialog;

		@Override
		public boolean isCellEditable(final EventObject anEvent) {
			// Non-mouse events never start editing.
			if (anEvent instanceof MouseEvent) {
				final MouseEvent mouseEvent = (MouseEvent)anEvent;
				if (mouseEvent.getClickCount() == 1 && mouseEvent.isShiftDown()) {
					isDialog = true;
					return true;
				} else if (mouseEvent.getClickCount() == myClickCount) {
					isDialog = false;
					return true;
				}
			}
			return false;
		}

		@Override
		public void startCellEditing() {
			if (!isDialog) {
				super.startCellEditing();
				return;
			}
			try {
				// identify parent model

				final ExpandModel expandModel = (ExpandModel)((ViewModel)myModel).getBaseModel();
				final int emRow = ((ViewModel)myModel).getBaseRow(myRow);
				final ExpandModel.CellMap cellMap = expandModel.getCellMap(emRow, myColumn);

				myDataModel = expandModel.getBase();
				mySelected = new int[1];
				mySelected[0] = cellMap.baseRow;
				// The dialog edits this copy, so the base model stays untouched until the values
				// are copied back.
				myCache = myDataModel.copy(mySelected, false, false);

				// clone the view desc

				myViewModel = (ViewModel)myModel;
				final ViewPanel viewPanel = myViewModel.getViewPanel();
				final ViewPanel sourcePanel = ((AbstractExpandPanel)viewPanel).getSourcePanel();
				// The source panel's ViewDesc is cloned, and the clone is reshaped into a detail
				// form with an EditCmdPanel, no table, no selector panel, no standard buttons, and
				// size reduced by one.
				final ViewDesc viewDesc = sourcePanel.getViewDesc().makeClone(myViewModel.getViewContext());
				viewDesc.setViewTable(false);
				viewDesc.setSelPanelType(null);
				viewDesc.setCmdPanelType(EditCmdPanel.class.getName());
				viewDesc.setStdButtons(false);
				viewDesc.setDetailType(1);
				viewDesc.setXWidth(viewDesc.getXWidth() - 1);
				viewDesc.setYBottom(viewDesc.getYBottom() - 1);

				// create window

				final ViewDialogGenerator gen = ViewDialogGenerator.generator(getViewContext());
				gen.setViewModel(myCache, viewDesc);
				final ViewDialog dialog = gen.makeViewDialog();

				final EditCmdPanel ecd = (EditCmdPanel)dialog.getViewPanel().getCmdPanel();

				dialog.getViewPanel().activateTab("Messwert");
				dialog.pack();

				// The current editor is captured before the dialog and restored afterwards,
				// because the dialog's own editors can replace it.
				final xcnf.core.view.column.editor.Editor<?> savedEditor = EditorControl.getCurrent();

				dialog.setVisible(true);
				dialog.dispose();

				// the dialog is modal

				if (!ecd.isCanceled()) {
					final int row = mySelected[0];
					final int columns = myDataModel.getColumnCount();
					for (int k = 0; k < columns; k++) {
						final Object value = myCache.getValueAt(0, k);
						myDataModel.setValueAt(value, row, k);
					}
					myValue = myModel.getValueAt(myRow, myColumn);
					textField.setText(XCNFSettings.getInstance().createDoubleFormat().format(myValue));
				}

				EditorControl.setCurrent(savedEditor);

				stopCellEditing();

				textField.requestFocus();

				// Cleared after stopCellEditing, so the editor keeps no reference to the table
				// model between edits.
				myModel = null;
			} catch (final Exception exc) {
				throw new IllegalStateException("can't create edit dialog", exc);
			}
		}

		@Override
		protected void updateValue() {
			super.updateValue();
			if (isDialog) {
				myModel.setValueAt(myValue, myRow, myColumn);
			} else {
				super.updateValue();
			}
		}
	} // Editor

}
