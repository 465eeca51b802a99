/*
 * Renders cells of the selection column by unwrapping ValueAdapter cell values and passing the
 * inner value to the renderer of the adapter's own column description, with the default rendering
 * used when there is no such renderer.
 */
package gew.gmw;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.column.value.ValueAdapter;

/**
 * Renderer für Spalte mit Auswahl-Button ... daher einfach default.
 */
public final class ColumnDescAuswRenderer extends XcnfDefaultRenderer {

    public ColumnDescAuswRenderer() {
        super();
    }

    private ColumnDescAuswRenderer(ColumnDescAuswRenderer original) {
        super(original);
    }

    /**
     * Clones through the private copy constructor, so the copy carries whatever state the base
     * renderer's copy constructor takes over.
     */
    public CellRenderer makeClone() {
        return new ColumnDescAuswRenderer(this);
    }

    /** Generieren eines passenden TableCellRenderer fuer die Auswahlspalte. */
    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        // Any value that is not a ValueAdapter, null included, is drawn by the default renderer
        // with null instead of the value itself.
        if (!(value instanceof ValueAdapter)) {
            return super.getModelCellRendererComponent(model, null, row, column);
        }
        ValueAdapter valueAdapter = (ValueAdapter) value;
        AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
        CellRenderer tcr = (columnDesc == null) ? null : columnDesc.getRenderer();
        return (tcr != null)
            ? tcr.getModelCellRendererComponent(model, valueAdapter.getValue(), row, column)
            : super.getModelCellRendererComponent(model, valueAdapter.getValue(), row, column);
    }
}
