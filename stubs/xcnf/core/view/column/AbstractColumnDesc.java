// Stand-in for the xcnf host framework's AbstractColumnDesc (not the maker's code): one result column of a view: type conversion, formatting, SQL literals, renderer, editor, checker.
package xcnf.core.view.column;

import java.awt.Color;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.basicPackage.IDataModel;
import xcnf.core.parser.LexException;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.column.checker.AbstractLegacyEditChecker;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.TextEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

public abstract class AbstractColumnDesc extends SelectorDesc {
    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_COLUMN_SIZE = 100;
    private static final Pattern COMPARED = Pattern.compile("\\s*(<=|>=|<>|!=|<|>|=)\\s*(.+)");
    public int columnWidth = DEFAULT_COLUMN_SIZE;
    public int columnExportWidth = DEFAULT_COLUMN_SIZE;
    public int columnPosition = -1;
    public int columnPositionObj = -1;
    public boolean dependent;
    public boolean columnPresent = true;
    public boolean exportPresent = true;
    public boolean sortPresent = true;
    public boolean importable = true;
    /** 0 read only, 1 editable, 2 editable on insert only. */
    public int editable = 1;
    /** The value must not be empty (XCNF_COLUMN.NOT_NULL). */
    public boolean notNull;
    public String tableSyn;
    public String dbColumn;
    public String typeParams;
    public String initParams;
    public String rendererType;
    public String rendererParams;
    /** Renders the column's criterion in the search form (XCNF_COLUMN.SELECT_RENDERER_TYPE). */
    public String selectRendererType;
    public Object checker;
    public ValueGenerator valueGenerator;
    /** Makes the column's value when a new or changed row is saved (UPDATE_GENERATOR_TYPE). */
    public ValueGenerator updateGenerator;
    private Integer dataSize;
    private Integer dataPrecision;
    private transient CellRenderer cellRenderer;
    private transient Editor<?> editor;

    protected AbstractColumnDesc() {
    }

    protected AbstractColumnDesc(String columnName) {
        this.columnName = columnName;
        this.columnLabel = columnName;
        this.maskLabel = columnName;
        this.dbColumn = columnName;
    }

    public abstract Class<?> getColumnClass();

    public String getColumnName() {
        return columnName;
    }

    public void parseParams() {
    }

    /** Converts a raw value (JDBC, import file, text) to this column's class. */
    public Object loadValue(Object value) {
        return value;
    }

    /** Converts a text (initial value, select text) to this column's class. */
    public Object loadInitialValue(Object value) {
        return value instanceof String && ((String) value).isEmpty() ? null : loadValue(value);
    }

    public String formatValue(Object value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public String getRenderedValue(IDataModel model, int row, Object value) {
        return formatValue(value);
    }

    /** The value as an SQL literal. */
    public String storeValue(Object value) {
        if (value == null) {
            return "null";
        }
        return value instanceof Number || value instanceof Boolean ? value.toString()
                : "'" + value.toString().replace("'", "''") + "'";
    }

    public String getWhereTerm() {
        String col = (tableSyn != null ? tableSyn + "." : "") + (dbColumn != null ? dbColumn : columnName);
        Object value = selectValue;
        if (value == null) {
            return col + (selectNegated ? " is not null" : " is null");
        }
        String text = value.toString();
        String term;
        Matcher compared = COMPARED.matcher(text);
        if (value instanceof String && (text.contains("%") || text.contains("*"))) {
            term = col + " like " + storeValue(text.replace('*', '%'));
        } else if (value instanceof String && compared.matches()) { // a typed comparison, e.g. ">= 2700"
            term = col + " " + compared.group(1) + " " + storeValue(loadInitialValue(compared.group(2)));
        } else {
            term = col + " " + (selectModifier == null ? "=" : selectModifier) + " " + storeValue(loadInitialValue(value));
        }
        return selectNegated ? "not (" + term + ")" : term;
    }

    @Override
    public Condition getCondition() {
        return isEnabled() ? new SimpleCondition(getWhereTerm()) : VoidCondition.get();
    }

    /** A number column refuses a text that is neither its number, a pattern nor a comparison with its number. */
    public Object checkSelectValue(Object value) throws LexException {
        if (value instanceof String && Number.class.isAssignableFrom(getColumnClass())
                && !((String) value).contains("%") && !((String) value).contains("*")) {
            Matcher compared = COMPARED.matcher((String) value);
            try {
                loadInitialValue(compared.matches() ? compared.group(2) : value);
            } catch (RuntimeException exc) {
                throw new LexException("ungültiger Wert: " + value);
            }
        }
        return value;
    }

    public boolean check() {
        return true;
    }

    public String xmlType() {
        return "string";
    }

    public String xmlValue(IDataModel model, int row, Object value, boolean rendered) {
        String text = rendered ? getRenderedValue(model, row, value) : formatValue(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public Object xmlObject(String text) {
        return text == null ? null
                : loadInitialValue(text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
    }

    public Optional<Integer> getDataSize() {
        return Optional.ofNullable(dataSize);
    }

    public void setDataSize(Integer size) {
        dataSize = size;
    }

    public Optional<Integer> getDataPrecision() {
        return Optional.ofNullable(dataPrecision);
    }

    public void setDataPrecision(Integer precision) {
        dataPrecision = precision;
    }

    public void setSortPresent(boolean present) {
        sortPresent = present;
    }

    public CellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(CellRenderer renderer) {
        cellRenderer = renderer;
    }

    public void setRenderer(CellRenderer renderer) {
        cellRenderer = renderer;
    }

    /** The renderer of this column: the configured one (RENDERER_TYPE) or a default one. */
    public CellRenderer getRenderer() {
        if (cellRenderer == null) {
            cellRenderer = rendererType != null
                    ? ClassLoaderUtils.newInstance(rendererType, getViewContext(), rendererParams)
                    : new XcnfDefaultRenderer();
            if (cellRenderer instanceof XcnfDefaultRenderer) {
                ((XcnfDefaultRenderer) cellRenderer).setViewContext(getViewContext());
                ((XcnfDefaultRenderer) cellRenderer).setColumnDesc(this);
            }
        }
        return cellRenderer;
    }

    public Editor<?> getEditor() {
        if (editor == null) {
            editor = newEditor();
        }
        return editor;
    }

    /** A new editor: the configured one (EDITOR_TYPE, an editor factory or editor class) or a text editor. */
    public Editor<?> newEditor() {
        return makeEditor(false);
    }

    public Editor<?> getSelectEditor() {
        return makeEditor(true);
    }

    protected BasicTextEditor newDefaultEditor() {
        return new TextEditor();
    }

    private Editor<?> makeEditor(boolean select) {
        if (editorType == null) {
            BasicTextEditor e = newDefaultEditor();
            return select ? e.getSelectEditor(getViewContext(), editorParams) : e.getEditor(getViewContext(), editorParams);
        }
        Object o = ClassLoaderUtils.newInstance(editorType, getViewContext(), null);
        if (o instanceof EditorFactoryLegacy) {
            EditorFactoryLegacy<?, ?> f = (EditorFactoryLegacy<?, ?>) o;
            return select ? f.getSelectEditor(getViewContext(), editorParams) : f.getEditor(getViewContext(), editorParams);
        }
        return (Editor<?>) o;
    }

    /** Runs the configured value checker (CHECKER_TYPE); returns the value to store. */
    public Object checkValue(Object value, IDataModel model, int row, int col) throws Exception {
        return checker instanceof LegacyValueChecker
                ? ((LegacyValueChecker) checker).checkValue(getViewContext(), value, model, row, col) : value;
    }

    /** 0 not editable, otherwise editable, after the configured edit checker. */
    public int getEditable(IDataModel model, int row, int col) {
        return editable != 0 && checker instanceof AbstractLegacyEditChecker
                ? ((AbstractLegacyEditChecker) checker).getEditable(getViewContext(), model, row, col) : editable;
    }

    public Color getTableColor(int row) {
        return null;
    }

    public Color getMaskColor(int row) {
        return null;
    }

    public Optional<Color> getForegroundColor(int row) {
        return Optional.empty();
    }

    @Override
    public AbstractColumnDesc clone() {
        try {
            AbstractColumnDesc c = (AbstractColumnDesc) super.clone();
            c.editor = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + columnName + "]";
    }
}
