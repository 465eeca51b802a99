// Stand-in for the xcnf host framework's ColumnDescMultipleChoice (not the maker's code): bit-sum of keylist keys, shown as the joined texts.
package xcnf.core.view.column;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.MultipleChoiceEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.model.ViewModel;

public class ColumnDescMultipleChoice extends ColumnDescKeylist {
    private static final long serialVersionUID = 1L;

    @Override
    public String getRenderedValue(IDataModel model, int row, Object value) {
        if (!(value instanceof Number)) {
            return value == null ? "" : value.toString();
        }
        long bits = ((Number) value).longValue();
        ViewModel klm = getKeyList().getBaseModel();
        int k = getKeyList().getKeyIndex();
        int v = getKeyList().getValueIndex();
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < klm.getRowCount(); r++) {
            Object key = klm.getValueAt(r, k);
            if (key instanceof Number && (bits & ((Number) key).longValue()) != 0) {
                b.append(b.length() > 0 ? ", " : "").append(klm.getValueAt(r, v));
            }
        }
        return b.toString();
    }

    /** Shown as the joined texts (getRenderedValue), not as one key. */
    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null && rendererType == null) {
            setCellRenderer(new XcnfDefaultRenderer());
        }
        return super.getRenderer();
    }

    @Override
    protected BasicTextEditor newDefaultEditor() {
        if (editorParams == null) {
            editorParams = keylistName;
        }
        return new MultipleChoiceEditor();
    }

    @Override
    public Object loadInitialValue(Object value) {
        return value instanceof String && ((String) value).isBlank() ? null : loadValue(value);
    }
}
