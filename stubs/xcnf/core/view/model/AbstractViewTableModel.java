// Stand-in for the xcnf host framework's AbstractViewTableModel (not the maker's code): the table model base of view models.
package xcnf.core.view.model;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractViewTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
}
