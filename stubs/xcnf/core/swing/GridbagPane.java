// Stand-in for the xcnf host framework's GridbagPane (not the maker's code): a mask of label/field pairs laid out
// in a number of column pairs with GridBagLayout.
package xcnf.core.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class GridbagPane extends JPanel {

    private static final long serialVersionUID = 1L;
    private int columns = 1;
    private int column;
    private int row;
    private int rowHeight = 1;

    public GridbagPane() {
        super(new GridBagLayout());
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    /** Adds a label and its field; lines is the field's height in rows. */
    public void addItem(Component label, Component field, int lines) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.gridx = 2 * column;
        c.gridy = row;
        c.anchor = GridBagConstraints.NORTHWEST;
        if (label != null) {
            add(label, c);
        }
        c.gridx++;
        c.gridheight = Math.max(1, lines);
        c.weightx = 1;
        c.fill = lines > 1 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        add(field, c);
        rowHeight = Math.max(rowHeight, c.gridheight);
        if (++column >= columns) {
            column = 0;
            row += rowHeight;
            rowHeight = 1;
        }
    }

    /** Ends the mask: a filler takes the remaining height. */
    public void conclude() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row + rowHeight;
        c.weighty = 1;
        JPanel filler = new JPanel(null);
        filler.setOpaque(false);
        add(filler, c);
    }
}
