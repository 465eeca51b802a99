// Stand-in for the xcnf host framework's SimpleFilterPanel (not the maker's code): a where-condition field and a refresh button above the table.
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

public class SimpleFilterPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JTextField field = new JTextField();

    public SimpleFilterPanel(ViewPanel panel) {
        super(new BorderLayout(4, 0));
        add(new JLabel("Filter (SQL-Bedingung):"), BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
        JButton refresh = new JButton(panel.getAction(StdFunc.ActionType.REFRESH));
        add(refresh, BorderLayout.EAST);
        field.addActionListener(e -> refresh.doClick());
    }

    /** The entered condition, null if empty. */
    public String getCondition() {
        String s = field.getText().trim();
        return s.isEmpty() ? null : s;
    }

    public void clear() {
        field.setText("");
    }
}
