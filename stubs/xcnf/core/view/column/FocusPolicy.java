// Stand-in for the xcnf host framework's FocusPolicy (not the maker's code): focus order of a form: the order the fields were added.
package xcnf.core.view.column;

import javax.swing.LayoutFocusTraversalPolicy;

public class FocusPolicy extends LayoutFocusTraversalPolicy {
    private static final long serialVersionUID = 1L;
}
