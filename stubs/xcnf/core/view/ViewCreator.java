// Stand-in for the xcnf host framework's ViewCreator (not the maker's code): the interface a view factory implements.
package xcnf.core.view;

import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;

public interface ViewCreator {
    ViewPanel createViewPanel(ViewContext viewContext, ViewParameter parameter);

    ViewFrame createViewFrame(ViewContext viewContext, ViewParameter parameter);
}
