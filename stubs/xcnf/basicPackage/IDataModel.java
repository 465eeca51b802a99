// Stand-in for the xcnf host framework's IDataModel (not the maker's code): the table model of a view (ViewModel implements it).
package xcnf.basicPackage;

import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

public interface IDataModel extends TableModel {
    int findColumn(String columnName);

    EditDesc getEditDesc(int column);

    AbstractColumnDesc getColumnDesc(int column);

    ViewContext getViewContext();

    int getBaseRow(int row);

    ViewModel getBaseModel();

    boolean isNew(int row);

    /** Checks a value an editor wants to store; null when it is fine, else the error text. */
    default String checkValueAt(Object value, int row, int column) {
        return null;
    }
}
