// Stand-in for the xcnf host framework's CellRenderer (not the maker's code): renders a cell of a data model (table or mask).
package xcnf.core.view.column.renderer;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;

import xcnf.basicPackage.IDataModel;

public interface CellRenderer extends TableCellRenderer {
    Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column);

    CellRenderer makeClone();
}
