// Stand-in for the xcnf host framework's TextInputField (not the maker's code): a text field with setValue.
package xcnf.core.swing;

public class TextInputField extends XJTextField {

    private static final long serialVersionUID = 1L;

    public TextInputField(int columns) {
        super(columns);
    }

    public void setValue(String value) {
        setText(value);
    }
}
