// Stand-in for the xcnf host framework's StructSelectPane (not the maker's code): a form of check box + field per criterion of a selector value (fields found by reflection; without a form class the view's XCNF_COLUMN rows name their labels and editors).
package xcnf.xselectPackage;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

public class StructSelectPane extends JPanel implements ISelectPane {
    private static final long serialVersionUID = 1L;
    protected String paneName = "start";
    protected int myDisplayColumns = 1;
    protected int myItemCount;
    protected IMaskItem[] myMaskItem;
    /** Field names of the selector value; `<attr>Enabled` is the check box, a LOV's key goes to the field its params name. */
    protected String[] attribute = new String[0];
    protected String[] critName = new String[0];
    protected String[] editorType = new String[0];
    /** LOV: "VIEW $modal DISPLAY_COLUMN displayField KEY_COLUMN keyField". */
    protected String[] editorParams = new String[0];
    private transient StructSelectorDesc desc;
    private JCheckBox[] enabled;
    private JTextField[] text;
    private IMaskField[] lovField;
    /** The form is the active editor once the user changes a field: stopping it takes the entries, but refuses
     *  (the search does not run) while one is wrong; cancelling drops the change. */
    final transient Editor<StructSelectPane> editor = new FormEditor();
    private transient boolean loading;

    public StructSelectPane() {
        super(new GridBagLayout());
    }

    @Override
    public String getPaneName() {
        return paneName;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /** Builds the form for the selector's value and shows its criteria. */
    public void init(StructSelectorDesc selectorDesc) {
        desc = selectorDesc;
        removeAll();
        if (attribute.length == 0) { // no form configured: every criterion that has an Enabled flag
            attribute = java.util.Arrays.stream(desc.selectValue.getClass().getFields())
                    .map(Field::getName).filter(f -> field(f + "Enabled") != null).toArray(String[]::new);
            configure();
        }
        int n = attribute.length;
        DocumentListener edited = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                if (!loading) {
                    EditorControl.setCurrent(editor);
                }
            }
        };
        enabled = new JCheckBox[n];
        text = new JTextField[n];
        lovField = new IMaskField[n];
        int cols = Math.max(1, myDisplayColumns);
        for (int i = 0; i < n; i++) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(2, 4, 2, 4);
            gbc.gridy = i / cols;
            gbc.gridx = (i % cols) * 4;
            gbc.anchor = GridBagConstraints.WEST;
            enabled[i] = new JCheckBox(critName[i] != null ? critName[i] : attribute[i]);
            enabled[i].setEnabled(field(attribute[i] + "Enabled") != null);
            add(enabled[i], gbc);
            text[i] = new JTextField(15);
            text[i].getDocument().addDocumentListener(edited);
            gbc.gridx++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            add(text[i], gbc);
            String[] lov = lovParams(i);
            String keylist = editorType.length > i && editorType[i] != null && editorType[i].endsWith("KeylistEditor")
                    && editorParams.length > i && editorParams[i] != null ? editorParams[i].trim().split("\\s+")[0] : null;
            if (lov != null || keylist != null) {
                final int k = i;
                JButton choose = new JButton("…");
                choose.addActionListener(e -> {
                    if (lov != null) {
                        chooseFromLov(k, lov);
                    } else {
                        chooseFromKeylist(k, keylist);
                    }
                });
                gbc.gridx++;
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0;
                add(choose, gbc);
                Object editor = lov == null || editorType.length <= i || editorType[i] == null ? null
                        : ClassLoaderUtils.newInstance(editorType[i], desc.getViewContext(), null);
                IMaskField field = editor instanceof LovEditor ? ((LovEditor<?>) editor).newDataField(0) : null;
                if (field != null && field.getClass() != LovField.class) { // the LOV editor's own field, beside
                    lovField[i] = field;
                    field.setModel(new LovRow(lov), 0);
                    gbc.gridx++;
                    add(lovField[i].getComponent(), gbc);
                }
            }
        }
        load();
        revalidate();
    }

    /** The default form: label, editor and its params of a criterion from the view's XCNF_COLUMN row named like it;
     * the key field that a LOV fills is not shown. */
    private void configure() {
        Map<String, Map<String, Object>> settings = Map.of();
        try {
            settings = ColumnDescs.loadSettings(desc.getViewContext(), desc.getViewModel().getViewDesc().getViewName());
        } catch (SQLException exc) {
            Global.err(desc.getViewContext(), "Suchformular nicht lesbar", exc);
        }
        critName = new String[attribute.length];
        editorType = new String[attribute.length];
        editorParams = new String[attribute.length];
        java.util.Set<String> keys = new java.util.HashSet<>();
        for (int i = 0; i < attribute.length; i++) {
            Map<String, Object> s = settings.getOrDefault(attribute[i].toUpperCase(), Map.of());
            critName[i] = (String) s.get("LABEL");
            editorType[i] = (String) s.get("EDITOR_TYPE");
            editorParams[i] = (String) s.get("EDITOR_PARAMS");
            String[] lov = lovParams(i);
            if (lov != null) {
                keys.add(lov[5]);
            }
        }
        String[] all = attribute;
        int[] shown = java.util.stream.IntStream.range(0, all.length).filter(i -> !keys.contains(all[i])).toArray();
        attribute = java.util.Arrays.stream(shown).mapToObj(i -> all[i]).toArray(String[]::new);
        critName = java.util.Arrays.stream(shown).mapToObj(i -> critName[i]).toArray(String[]::new);
        editorType = java.util.Arrays.stream(shown).mapToObj(i -> editorType[i]).toArray(String[]::new);
        editorParams = java.util.Arrays.stream(shown).mapToObj(i -> editorParams[i]).toArray(String[]::new);
    }

    /** One row: the fields a LOV fills (its display field, then its key field), for the LOV editor's form field. */
    private final class LovRow extends javax.swing.table.AbstractTableModel implements IDataModel {
        private static final long serialVersionUID = 1L;
        private final String[] fields;

        LovRow(String[] lov) {
            fields = new String[] {lov[3], lov[5]};
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount() {
            return fields.length;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return get(fields[column]);
        }

        @Override
        public int findColumn(String columnName) {
            return java.util.Arrays.asList(fields).indexOf(columnName);
        }

        @Override
        public EditDesc getEditDesc(int column) {
            return null;
        }

        @Override
        public AbstractColumnDesc getColumnDesc(int column) {
            return null;
        }

        @Override
        public ViewContext getViewContext() {
            return desc.getViewContext();
        }

        @Override
        public int getBaseRow(int row) {
            return row;
        }

        @Override
        public ViewModel getBaseModel() {
            return null;
        }

        @Override
        public boolean isNew(int row) {
            return false;
        }
    }

    @Override
    public void load() {
        loading = true;
        for (int i = 0; i < attribute.length; i++) {
            Object v = get(attribute[i]);
            text[i].setText(v == null ? "" : StructSelectorDesc.format(v));
            Object on = get(attribute[i] + "Enabled");
            enabled[i].setSelected(Boolean.TRUE.equals(on));
            if (lovField[i] != null) {
                lovField[i].loadValue(0);
            }
        }
        loading = false;
    }

    @Override
    public void store() {
        take();
    }

    /** Takes the entries into the value; false when one is wrong (shown, not taken), as one the search's condition
     *  refuses (e.g. "abc" for numbers). */
    private boolean take() {
        boolean ok = true;
        for (int i = 0; i < attribute.length; i++) {
            ok &= set(attribute[i], text[i].getText().trim());
            if (field(attribute[i] + "Enabled") != null) {
                set(attribute[i] + "Enabled", String.valueOf(enabled[i].isSelected()));
            }
        }
        try {
            return ok && (!desc.isEnabled() || desc.getCondition() != null); // as the search builds it
        } catch (IllegalArgumentException exc) {
            JOptionPane.showMessageDialog(this, exc.getMessage(), "Selektion", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private final class FormEditor extends AbstractCellEditor implements Editor<StructSelectPane> {
        private static final long serialVersionUID = 1L;

        @Override
        public Object getCellEditorValue() {
            return desc.selectValue;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return getEditorComponent();
        }

        @Override
        public Component getEditorComponent() {
            return StructSelectPane.this;
        }

        @Override
        public boolean stopCellEditing() {
            if (!take()) {
                return false;
            }
            done();
            fireEditingStopped();
            return true;
        }

        @Override
        public void cancelCellEditing() {
            done();
            fireEditingCanceled();
        }

        private void done() {
            if (EditorControl.getCurrent() == this) {
                EditorControl.setCurrent(null);
            }
        }
    }

    private String[] lovParams(int i) {
        if (editorParams == null || i >= editorParams.length || editorParams[i] == null) {
            return null;
        }
        String[] p = editorParams[i].trim().split("\\s+");
        return p.length >= 6 && "$modal".equals(p[1]) ? p : null;
    }

    /** Lists DISPLAY_COLUMN of the LOV view's rows; the choice goes to the display and key fields. */
    private void chooseFromLov(int i, String[] lov) {
        try {
            ViewDesc vd = ViewDesc.load(desc.getViewContext(), lov[0]);
            String where = vd.getWhereText() == null || vd.getWhereText().isBlank() ? "" : " where " + vd.getWhereText();
            List<Object[]> rows = SqlExecutor.selectModelAsList(desc.getViewContext(),
                    "select X." + lov[2] + ", X." + lov[4] + " from (" + vd.getSelectText() + where + ") X order by 1", 2);
            Object[] names = rows.stream().map(r -> r[0]).toArray();
            Object choice = JOptionPane.showInputDialog(this, critName[i], "Auswahl", JOptionPane.PLAIN_MESSAGE, null, names, null);
            for (Object[] r : rows) {
                if (choice != null && choice.equals(r[0])) {
                    text[i].setText(String.valueOf(r[0]));
                    set(lov[3], String.valueOf(r[0]));
                    set(lov[5], r[1] == null ? "" : String.valueOf(r[1]));
                    enabled[i].setSelected(true);
                    if (lovField[i] != null) {
                        lovField[i].loadValue(0);
                    }
                    return;
                }
            }
        } catch (SQLException | RuntimeException exc) {
            Global.err(desc.getViewContext(), "Auswahlliste " + lov[0] + " nicht lesbar", exc);
        }
    }

    /** Lists the keylist's texts; the chosen entry's key goes to the attribute. */
    private void chooseFromKeylist(int i, String name) {
        Keylist keylist = ViewContexts.getKeylist(desc.getViewContext(), name);
        ViewModel km = keylist.getBaseModel();
        Object[] texts = new Object[km.getRowCount()];
        for (int r = 0; r < texts.length; r++) {
            texts[r] = km.getValueAt(r, keylist.getValueIndex());
        }
        Object choice = JOptionPane.showInputDialog(this, critName[i], "Auswahl", JOptionPane.PLAIN_MESSAGE, null, texts, null);
        for (int r = 0; choice != null && r < texts.length; r++) {
            if (choice.equals(texts[r])) {
                text[i].setText(String.valueOf(km.getValueAt(r, keylist.getKeyIndex())));
                enabled[i].setSelected(true);
                return;
            }
        }
    }

    private Field field(String name) {
        try {
            return desc.selectValue.getClass().getField(name);
        } catch (NoSuchFieldException exc) {
            return null;
        }
    }

    private Object get(String name) {
        Field f = field(name);
        try {
            return f == null ? null : f.get(desc.selectValue);
        } catch (IllegalAccessException exc) {
            throw new IllegalStateException(exc);
        }
    }

    /** Sets the field from its text; a text that is no value of the field's type is shown as an error and not taken. */
    private boolean set(String name, String value) {
        Field f = field(name);
        if (f != null) {
            try {
                f.set(desc.selectValue, StructSelectorDesc.parse(value, f.getType()));
            } catch (ReflectiveOperationException exc) {
                throw new IllegalArgumentException(critName.length > 0 ? name + ": " + value : value, exc);
            } catch (java.text.ParseException | IllegalArgumentException exc) {
                JOptionPane.showMessageDialog(this, "Ungültige Eingabe " + name + ": " + value, "Selektion",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
}
