/*
 * Describes a selection-button column that carries no real value: it draws cells with
 * ColumnDescAuswRenderer, reports false from check, gives "error" as its XML type and throws on
 * any request for SQL.
 */
package gew.gmw;

import xcnf.core.view.column.ColumnDescAdapter;
import xcnf.core.view.column.renderer.CellRenderer;

/**
 * Implementierung ColumnDesc mit Auswahlbutton. 
 * es gibt keinen wirklichen Wert
 */
public final class ColumnDescAusw extends ColumnDescAdapter {

    private static final long serialVersionUID = 1L;

    public ColumnDescAusw() {
        super();
    }

    public ColumnDescAusw(String columnName) {
        this.columnName = columnName;
    }

    @Deprecated
    protected String getSql() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean check() {
        return false;
    }

    @Override
    public CellRenderer getRenderer() {
        // The renderer is created on the first request and reused afterwards, so every later call
        // returns the same instance.
        if (getCellRenderer() == null) {
            setCellRenderer(new ColumnDescAuswRenderer());
        }
        return getCellRenderer();
    }
    
    @Override
    public String xmlType() {
        return "error";
    }
}
