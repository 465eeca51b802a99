// Stand-in helper of the xcnf host framework's select dialog (not the maker's code): one row, one column per selector desc of a view model (value = its select value).
package xcnf.xselectPackage;

import javax.swing.table.AbstractTableModel;

import xcnf.basicPackage.ISelectModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;

public class SelectModel extends AbstractTableModel implements ISelectModel {
    private static final long serialVersionUID = 1L;
    private final transient ViewModel viewModel;

    public SelectModel(ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private SelectorDesc[] descs() {
        SelectorDesc[] d = viewModel.getAllSelectorDescs();
        return d == null ? new SelectorDesc[0] : d;
    }

    @Override
    public ViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return descs().length;
    }

    @Override
    public String getColumnName(int column) {
        return descs()[column].columnName;
    }

    @Override
    public int findColumn(String columnName) {
        return EditDesc.getIndexByName(descs(), columnName);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return descs()[column].getSelectValue();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        descs()[column].setSelectValue(value);
    }

    @Override
    public EditDesc getEditDesc(int column) {
        return descs()[column];
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return descs()[column] instanceof AbstractColumnDesc ? (AbstractColumnDesc) descs()[column] : null;
    }

    @Override
    public ViewContext getViewContext() {
        return viewModel.getViewContext();
    }

    @Override
    public int getBaseRow(int row) {
        return row;
    }

    @Override
    public ViewModel getBaseModel() {
        return viewModel.getBaseModel();
    }

    @Override
    public boolean isNew(int row) {
        return false;
    }
}
