/*
 * Lets the user pick values from a choice dialog that lists leaf type descriptors for a table
 * cell. startCellEditing finds the view model behind the cell and takes the leaf descriptors from
 * the panel's structure model, its master, or a keylist type tree. It then shows the dialog and
 * ends editing by cancelling or committing its value.
 */
package wfis.view.column.editor;

import xcnf.basicPackage.ISelectModel;
import xcnf.core.Global;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.MultipleChoiceEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.structuredPackage.KeylistTypeTree;
import xcnf.structuredPackage.SChoiceDialog;
import xcnf.structuredPackage.StructModel;
import xcnf.structuredPackage.TypeDesc;

public final class LeafChoiceEditor extends MultipleChoiceEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Built on first use in getAllLeafDescs and reused for later edits by this editor instance.
     */
    private KeylistTypeTree myTypeTree;

    @Override
    protected void updateValue() {
        myValue = myDialog.getValue();
    }
    

    @Override
    public void startCellEditing() {
        ViewModel model;

        // Only view models and select models are accepted; any other model reports an error and
        // returns without opening a dialog.
        if (myModel instanceof ViewModel) {
            model = (ViewModel) myModel;
        } else if (myModel instanceof ISelectModel) {
            model = ((ISelectModel) myModel).getViewModel();
        } else {
            Global.err(getViewContext(), "can't use editor in this context");
            return;
        }

        TypeDesc[] typeDescs;

    	final ViewPanel viewPanel = model.getViewPanel();
		final ViewModel baseModel = viewPanel.getViewModel().getBaseModel();
    	// Leaf descriptors come from the base model if it is a StructModel, else from its master
    	// model if that is one, else from the full type tree.
    	if(baseModel instanceof StructModel) {
    		typeDescs = ((StructModel) baseModel).getLeafDescs();
    	}
    	else {
    		final ViewModel master = baseModel.getMasterModel();
			if(master instanceof StructModel) {
				typeDescs = ((StructModel) master).getLeafDescs();
			} else {
				typeDescs = getAllLeafDescs();
			}
    	}
        final SChoiceDialog dialog = new SChoiceDialog(getViewContext(), Global.getMainFrame(), textField,
                getPreferredChoiceColumnWidthSupplier(), myOrdered, isSelectMode);
        dialog.setTypeDesc(typeDescs);
        myDialog = dialog;
        myDialog.init(getKeylistName(), sortColumn, validColumn, leafColumn, myInfoColumn, myInfoWidth, choiceModel);
        myDialog.setNotEmpty("SEL");
        myDialog.setValue(myValue);
        myDialog.setTitle(getEditDesc().columnLabel);
        // Ein Titel in eckigen Klammern in den Parametern ersetzt die Spaltenbeschriftung
        final int startIndex = myParams.indexOf('[');
        if (startIndex != -1) {
            final int endIndex = myParams.indexOf(']');
            final String title = myParams.substring(startIndex + 1, endIndex);
            myDialog.setTitle(title);
        } else {
            myDialog.setTitle(getEditDesc().columnLabel);
        }
        EditorControl.push();
        myDialog.setVisible(true);
        myDialog.dispose();
        EditorControl.pop();
        myValue = myDialog.getValue();
        if (myDialog.isCancelled()) {
            cancelCellEditing();
        } else {
            // If the value is rejected, the dialog is opened again by a recursive call, until a
            // value is accepted or the user cancels.
            while (!stopCellEditing()) {
                startCellEditing();
            }
        }
        textField.requestFocus();
    }

	private TypeDesc[] getAllLeafDescs() {
		// The tree is parsed and built against this editor's view context only once.
		if (myTypeTree == null) {
			myTypeTree = new KeylistTypeTree();
			myTypeTree.parseParams("GEW_SL_MST_TYP MST_TYP_NR BASE_VIEW IS_LEAF OBERTYP_NR GUELTIG TABLE_SYN SKIP_FROM");
			myTypeTree.build(getViewContext());
		}
		return myTypeTree.getLeafDescs();
	}
}
