// Stand-in for the xcnf host framework's SChoiceDialog (not the maker's code): modal multiple choice of keylist entries (value = bit sum of the keys).
package xcnf.structuredPackage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.editor.ChoiceModel;
import xcnf.core.view.model.ViewModel;

public class SChoiceDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private final transient ViewContext ctx;
    private final Supplier<Integer> widthSupplier;
    private ChoiceModel model;
    private TypeDesc[] typeDescs;
    private String notEmpty;
    private boolean cancelled = true;

    public SChoiceDialog(ViewContext ctx, Frame owner, JTextField textField, Supplier<Integer> columnWidth,
            boolean ordered, boolean selectMode) {
        super(owner, true);
        this.ctx = ctx;
        this.widthSupplier = columnWidth;
        setLocationRelativeTo(textField);
    }

    public void setTypeDesc(TypeDesc[] descs) {
        typeDescs = descs;
    }

    /** Fills the choice model with the keylist's entries (only the type descs' keys, if set). */
    public void init(String keylistName, String sortColumn, String validColumn, String leafColumn, String infoColumn,
            int infoWidth, ChoiceModel choiceModel) {
        model = choiceModel != null ? choiceModel : new ChoiceModel();
        model.setRowCount(0);
        Keylist keylist = ViewContexts.getKeylist(ctx, keylistName);
        ViewModel km = keylist.getBaseModel();
        int info = infoColumn == null ? -1 : km.findColumn(infoColumn);
        for (int r = 0; r < km.getRowCount(); r++) {
            Object key = km.getValueAt(r, keylist.getKeyIndex());
            if (typeDescs == null || Arrays.stream(typeDescs).anyMatch(t -> String.valueOf(t.typeNr).equals(String.valueOf(key)))) {
                model.addRow(new Object[] {Boolean.FALSE, km.getValueAt(r, keylist.getValueIndex()),
                    info >= 0 ? km.getValueAt(r, info) : null, key});
            }
        }
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(0).setMaxWidth(30);
        if (widthSupplier != null && widthSupplier.get() != null) {
            table.getColumnModel().getColumn(1).setPreferredWidth(widthSupplier.get());
        }
        table.removeColumn(table.getColumnModel().getColumn(3));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> okAction());
        JButton cancel = new JButton("Abbrechen");
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().removeAll();
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void setNotEmpty(String label) {
        notEmpty = label;
    }

    public void okAction() {
        if (notEmpty != null && getValue() == null) {
            JOptionPane.showMessageDialog(this, "Bitte mindestens einen Eintrag wählen.");
            return;
        }
        cancelled = false;
        setVisible(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setValue(Object value) {
        long bits = value instanceof Number ? ((Number) value).longValue() : 0;
        for (int r = 0; r < model.getRowCount(); r++) {
            Object key = model.getValueAt(r, 3);
            model.setValueAt(key instanceof Number && (bits & ((Number) key).longValue()) != 0, r, 0);
        }
    }

    /** The bit sum of the chosen keys, null if none is chosen. */
    public Object getValue() {
        long bits = 0;
        for (int r = 0; r < model.getRowCount(); r++) {
            Object key = model.getValueAt(r, 3);
            if (Boolean.TRUE.equals(model.getValueAt(r, 0)) && key instanceof Number) {
                bits |= ((Number) key).longValue();
            }
        }
        return bits == 0 ? null : Long.valueOf(bits);
    }
}
