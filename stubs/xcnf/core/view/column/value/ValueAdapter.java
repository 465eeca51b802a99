// Stand-in for the xcnf host framework's ValueAdapter (not the maker's code): a cell value that carries its own column desc.
package xcnf.core.view.column.value;

import xcnf.core.view.column.AbstractColumnDesc;

public interface ValueAdapter {
    Object getValue();

    AbstractColumnDesc getColumnDesc();
}
