// Stand-in for the xcnf host framework's XJButton (not the maker's code): the host's JButton.
package xcnf.core.swing;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

public class XJButton extends JButton {

    private static final long serialVersionUID = 1L;

    public XJButton() {
    }

    public XJButton(String text) {
        super(text);
    }

    public XJButton(Action action) {
        super(action);
    }

    /** small: narrow margins (for icon or tool buttons). */
    public XJButton(boolean small) {
        if (small) {
            setMargin(new Insets(1, 2, 1, 2));
        }
    }
}
