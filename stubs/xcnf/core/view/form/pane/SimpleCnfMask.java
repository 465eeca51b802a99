// Stand-in for the xcnf host framework's SimpleCnfMask (not the maker's code): makes the label + text field item of one column in a form mask.
package xcnf.core.view.form.pane;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;

public final class SimpleCnfMask {
    private SimpleCnfMask() {
    }

    public static IMaskItem makeMaskItem(IDataPanel.Mode mode, IDataModel model, int column, boolean allNew,
            boolean[] modified, ISelectDialogPanel sdp) {
        return makeMaskItem(mode, model, column, new TextMaskField(), allNew, modified, sdp);
    }

    public static IMaskItem makeMaskItem(IDataPanel.Mode mode, IDataModel model, int column, IMaskField field,
            boolean allNew, boolean[] modified, ISelectDialogPanel sdp) {
        JLabel label = new JLabel(model.getColumnName(column));
        field.setModel(model, column);
        field.setSelectDialogPanel(sdp);
        field.setSelectMode(mode == IDataPanel.Mode.SELECT);
        return new IMaskItem() {
            @Override
            public void setModel(IDataModel m, int c) {
                label.setText(m.getColumnName(c));
                field.setModel(m, c);
            }

            @Override
            public JComponent getField() {
                return field.getComponent();
            }

            @Override
            public JComponent getLabel() {
                return label;
            }

            @Override
            public IMaskField getMaskField() {
                return field;
            }
        };
    }

    /** A text field showing and storing one cell. */
    private static final class TextMaskField implements IMaskField {
        private final JTextField text = new JTextField(12);
        private IDataModel model;
        private int column = -1, row = -1;

        TextMaskField() {
            text.addActionListener(e -> {
                if (model != null && row >= 0 && model.isCellEditable(row, column)) {
                    model.setValueAt(text.getText().isEmpty() ? null : text.getText(), row, column);
                }
            });
        }

        @Override
        public JComponent getComponent() {
            return text;
        }

        @Override
        public void setModel(IDataModel m, int c) {
            model = m;
            column = c;
        }

        @Override
        public void loadValue(int r) {
            row = r;
            Object v = model.getValueAt(r, column);
            text.setText(v == null ? "" : v.toString());
        }

        @Override
        public void clearValue() {
            text.setText("");
        }

        @Override
        public int getColumn() {
            return column;
        }

        @Override
        public int getRow() {
            return row;
        }

        @Override
        public IDataModel getDataModel() {
            return model;
        }
    }
}
