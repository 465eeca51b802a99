/*
 * Supplies a history column whose cells hold a HistValue pairing ready-made display text with a
 * numeric base value: the renderer shows the text, while formatValue formats the base number. Cell
 * values must come from makeHistValue, because both paths cast the value to the private HistValue
 * type, so any other non-null object fails with a ClassCastException.
 */
package gew.gmw;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Implementierung ColumnDesc für historische Ablesewerte. -- Der Wert ist ein HistValue aus angezeigtem Text
 * und Basiswert fuer die Formatierung.
 */
public final class ColumnDescEwHist extends ColumnDescInteger {

    private static final long serialVersionUID = 1L;

    @Override
    public String formatValue(Object inputValue) {
        Double base = getBaseValue(inputValue);
        return (base == null) ? null : XCNFSettings.getInstance().createDoubleFormat().format(base);
    }
    
    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            setCellRenderer(new HistRenderer());
        }
        return getCellRenderer();
    }

    private static Double getBaseValue(Object inputValue) {
        // Null cells and HistValues with a null base both format to null.
        return (inputValue == null) ? null : ((HistValue) inputValue).baseValue;
    }

    /**
     * Returns Object so that HistValue can stay private to this class.
     */
    public static Object makeHistValue(String renderedValue, Double baseValue) {
        return new HistValue(renderedValue, baseValue);
    }
    
    private static class HistValue {

        final String renderedValue;
        final Double baseValue;

        HistValue(String renderedValue, Double baseValue) {
            this.renderedValue = renderedValue;
            this.baseValue = baseValue;
        }
    }

    private static final class HistRenderer extends XcnfDefaultRenderer {

        public HistRenderer() {
            super();
        }

        protected HistRenderer(HistRenderer original) {
            super(original);
        }

        public CellRenderer makeClone() {
            return new HistRenderer(this);
        }

        @Override
        public Component getModelCellRendererComponent(IDataModel model, Object inputValue, int row, int column) {
            // Null cells show as empty text; the stored text is shown exactly as given, with no
            // formatting.
            setText((inputValue == null) ? "" : ((HistValue) inputValue).renderedValue);
            return getLabel();
        }
    }
}
