// Stand-in for the xcnf host framework's XcnfRenderer (not the maker's code): JTable cell renderer: a label with the cell's text, selection, row and not-null colours.
package xcnf.core.view.column.renderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

public class XcnfRenderer implements CellRenderer {
    public static final Color SELECTED_COLOR = new Color(51, 102, 153);
    /** A model's row colour that means: the default colour. */
    public static final Color NONE_COLOR = new Color(255, 255, 254);
    private static Border focusBorder;
    private static Border selectedBorder;
    private final JLabel label = new JLabel();
    private final JLabel notNullLabel = new JLabel();
    private AbstractColumnDesc columnDesc;

    static {
        recreateBorders();
    }

    public XcnfRenderer() {
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        notNullLabel.setBackground(XCNFSettings.getInstance().getNotNullColor());
    }

    public XcnfRenderer(XcnfRenderer original) {
        this();
        columnDesc = original.columnDesc;
    }

    /** The column desc whose text this renderer shows (default: the model's desc of the column). */
    public void setColumnDesc(AbstractColumnDesc desc) {
        columnDesc = desc;
    }

    public static void recreateBorders() {
        focusBorder = BorderFactory.createLineBorder(Color.YELLOW);
        selectedBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    }

    public static Border getFocusBorder() {
        return focusBorder;
    }

    public static Border getSelectedBorder() {
        return selectedBorder;
    }

    @Override
    public CellRenderer makeClone() {
        return new XcnfRenderer(this);
    }

    public JLabel getLabel() {
        return label;
    }

    public JLabel getNotNullLabel() {
        return notNullLabel;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText();
    }

    /** Whether a null value is passed to getModelCellRendererComponent (else it is shown empty). */
    public boolean renderNull() {
        return true;
    }

    public boolean isNumber() {
        return false;
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        EditDesc desc = columnDesc != null ? columnDesc : model == null || column < 0 ? null : model.getEditDesc(column);
        setText(desc != null ? desc.getRenderedValue(model, row, value)
                : value == null ? "" : value.toString());
        label.setHorizontalAlignment(isNumber() || desc instanceof AbstractColumnDesc
                && Number.class.isAssignableFrom(((AbstractColumnDesc) desc).getColumnClass())
                && !(desc instanceof xcnf.core.view.column.ColumnDescKeylist) ? SwingConstants.RIGHT : SwingConstants.LEFT);
        return label;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        int modelRow = table.convertRowIndexToModel(row);
        int modelCol = table.convertColumnIndexToModel(column);
        IDataModel model = table.getModel() instanceof IDataModel ? (IDataModel) table.getModel() : null;
        Component c;
        if (value == null && !renderNull()) {
            setText("");
            c = label;
        } else {
            c = getModelCellRendererComponent(model, value, modelRow, modelCol);
        }
        Color bg = table.getBackground();
        Color fg = table.getForeground();
        if (model instanceof ViewModel) {
            ViewModel vm = (ViewModel) model;
            AbstractColumnDesc cd = vm.getColumnDesc(modelCol);
            Color rowColor = vm.getTableColor(modelRow, modelCol);
            rowColor = rowColor == null && cd != null ? cd.getTableColor(modelRow) : rowColor;
            if (rowColor != null && rowColor != NONE_COLOR) {
                bg = rowColor;
            }
            if (value == null && vm.isNotNull(modelRow, modelCol) && vm.isCellEditable(modelRow, modelCol)) {
                bg = notNullLabel.getBackground();
            }
            Optional<Color> f = vm.getForegroundColor(modelRow, modelCol);
            f = (f == null || f.isEmpty()) && cd != null ? cd.getForegroundColor(modelRow) : f;
            fg = f != null && f.isPresent() ? f.get() : fg;
        }
        if (isSelected) {
            bg = SELECTED_COLOR;
            fg = Color.WHITE;
        }
        c.setBackground(bg);
        c.setForeground(fg);
        if (c instanceof JLabel) {
            ((JLabel) c).setBorder(hasFocus ? focusBorder : isSelected ? selectedBorder : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
        return c;
    }
}
