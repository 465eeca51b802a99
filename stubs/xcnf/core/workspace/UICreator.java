// Stand-in for the xcnf host framework's UICreator (not the maker's code): makes the component shown for a model.
package xcnf.core.workspace;

import java.awt.Component;

public interface UICreator {
    Component createUI(Object model);
}
