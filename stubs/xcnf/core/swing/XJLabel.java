// Stand-in for the xcnf host framework's XJLabel (not the maker's code): the host's JLabel.
package xcnf.core.swing;

import javax.swing.JLabel;

public class XJLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public XJLabel(String text) {
        super(text);
    }
}
