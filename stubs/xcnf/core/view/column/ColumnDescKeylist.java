// Stand-in for the xcnf host framework's ColumnDescKeylist (not the maker's code): key column shown as the text of its keylist.
package xcnf.core.view.column;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

public class ColumnDescKeylist extends ColumnDescInteger {
    private static final long serialVersionUID = 1L;
    protected String keylistName;
    /** Class of the keys (from the JDBC type). */
    Class<?> keyClass = Integer.class;

    public ColumnDescKeylist() {
    }

    public ColumnDescKeylist(String columnName, String keylistName) {
        super(columnName);
        this.keylistName = keylistName;
    }

    @Override
    public Class<?> getColumnClass() {
        return keyClass;
    }

    @Override
    public Object loadValue(Object value) {
        return keyClass == String.class ? value == null ? null : value.toString() : super.loadValue(value);
    }

    @Override
    protected Object fromNumber(Number n) {
        if (keyClass == Long.class) {
            return n.longValue();
        }
        return keyClass == Double.class ? (Object) n.doubleValue() : (Object) n.intValue();
    }

    public void setKeylistName(String name) {
        keylistName = name;
        setCellRenderer(null);
    }

    public String getKeylistName() {
        return keylistName;
    }

    public Keylist getKeyList() {
        return getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
    }

    public Keylist getKeylist() {
        return getKeyList();
    }

    @Override
    public String getRenderedValue(IDataModel model, int row, Object value) {
        if (value == null || keylistName == null) {
            return value == null ? "" : value.toString();
        }
        Object text = getKeyList().getValue(value);
        return text == null ? "ungültig: " + value : text.toString();
    }

    @Override
    public String formatValue(Object value) {
        return getRenderedValue(null, -1, value);
    }

    /** A key, or a keylist text that stands for its key. */
    @Override
    public Object loadInitialValue(Object value) {
        if (keylistName != null && value instanceof String && !((String) value).isBlank() && getKeyList().getRow(value) == -1) {
            Object key = getKeyList().getKey(value);
            if (key != null) {
                return loadValue(key);
            }
        }
        return super.loadInitialValue(value);
    }

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            CellRenderer r = rendererType == null ? new KeylistRenderer() : super.getRenderer();
            if (r instanceof KeylistRenderer) {
                ((KeylistRenderer) r).setViewContext(getViewContext());
                ((KeylistRenderer) r).init(getKeyList());
            }
            setCellRenderer(r);
        }
        return getCellRenderer();
    }

    @Override
    protected BasicTextEditor newDefaultEditor() {
        return new KeylistEditor();
    }

    /** Sets another renderer (null: the plain keys) and returns the one before. */
    public CellRenderer switchRenderer(CellRenderer renderer) {
        CellRenderer old = getCellRenderer();
        setCellRenderer(renderer);
        return old;
    }
}
