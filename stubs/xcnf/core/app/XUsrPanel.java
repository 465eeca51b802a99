// Stand-in for the xcnf host framework's XUsrPanel (not the maker's code): base of the (deprecated) user panel.
package xcnf.core.app;

import javax.swing.JPanel;

public class XUsrPanel extends JPanel {

    private static final long serialVersionUID = 1L;
}
