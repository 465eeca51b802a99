/*
 * Before the view is stored, reads MST_NR of every new row in the base model and sets that same
 * value again through setValueAt; rows that are not new are left alone.
 */
package was;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;

public final class PnstUpdater extends UpdaterAdapter {

    @Override
    public void updateBeforeStore(ViewModel viewModel) {
        //retrieve basemodel
        ViewModel baseModel = viewModel.getBaseModel();
        int mstNrIndex = baseModel.findColumn("MST_NR");
        int rows = baseModel.getRowCount();
        Object value;
        for (int row = 0; row < rows; row++) {
            if (baseModel.isNew(row)) {
                //write MST_NR of new rows back into the model
                value = baseModel.getValueAt(row, mstNrIndex);
                baseModel.setValueAt(value, row, mstNrIndex);
            }
        }
    }

}
