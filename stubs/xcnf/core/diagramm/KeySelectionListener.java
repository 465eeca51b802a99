// Stand-in for the xcnf host framework's KeySelectionListener (not the maker's code): told the keys of the rows
// selected in a diagram.
package xcnf.core.diagramm;

import java.util.List;

public interface KeySelectionListener {

    void selectionChanged(List<Object[]> newSelection);
}
