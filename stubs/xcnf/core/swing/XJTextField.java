// Stand-in for the xcnf host framework's XJTextField (not the maker's code): the host's JTextField.
package xcnf.core.swing;

import javax.swing.JTextField;

public class XJTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public XJTextField() {
    }

    public XJTextField(int columns) {
        super(columns);
    }
}
