/*
 * Renders texts and formulas in table cells with each [n] parameter number replaced by that
 * parameter's short name from the GEW_SL_PARAMETER keylist. getRenderedText scans the text and
 * getParameterValue looks up each name, using a keylist fetched from the view context once on
 * first use.
 */
package wfis.parber;

import com.google.common.base.Suppliers;

import java.awt.Component;
import java.util.function.Supplier;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.model.ViewModels;

/**
 * Renderer, der Texte bereit stellt, die Parameternummern enthalten. Der Renderer wird auch für Formeln verwendet und erkennt
 * Parameternummern auch im Formeln. Die Parameternummern werden durch den Namen des Parameters in der Keyliste ersetzt.
 *
 */
public final class ParFormelRenderer extends XcnfDefaultRenderer {
    private static final String PARAMETER_KEYLIST_NAME = "GEW_SL_PARAMETER";
    /**
     * Suppliers.memoize runs the lookup only on the first get and reuses that keylist afterwards.
     */
    private final Supplier<Keylist> parameterKeylistSupplier = Suppliers.memoize(() -> getViewContext().getInstance(KeylistManager.class)
                  .getKeylist(PARAMETER_KEYLIST_NAME));

    /**
     * A clone gets its own supplier, so it loads the keylist again on its first lookup.
     */
    public CellRenderer makeClone() {
        return new ParFormelRenderer();
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        // Only String values are rewritten; other values go to the default renderer.
        if (value instanceof String) {
            this.setText(getRenderedText((String) value));
            return getLabel();
        }
        return super.getModelCellRendererComponent(model, value, row, column);
    }

    /**
     * Copies text up to each '[', adds the looked-up name and ']', and continues after the ']':
     * "[12]*2" gives "[" plus the name of 12 plus "]*2". The loop stops at "[]" or when the next
     * ']' comes before the next '[', and the rest is copied unchanged; non-numeric text between
     * brackets makes Integer.valueOf throw NumberFormatException.
     */
    String getRenderedText(String value) {
        StringBuilder result = new StringBuilder();
        int current = 0;
        int start = value.indexOf('[');
        int end = value.indexOf(']');
        while ((start != -1) && (end != -1) && (start + 1 < end)) {
            result.append(value.substring(current, start + 1));
            String nr = value.substring(start + 1, end);
            Integer parameterKey = Integer.valueOf(nr);
            String parameterValue = getParameterValue(parameterKey);
            result.append(parameterValue);
            result.append(']');
            current = end + 1;
            start = value.indexOf('[', current);
            end = value.indexOf(']', current);
        }
        result.append(value.substring(current));

        return result.toString();
    }

    /**
     * Unknown keys render as "ungültig: " followed by the key instead of failing.
     */
    private String getParameterValue(Integer key) {
        Keylist parameterKeyList = parameterKeylistSupplier.get();
        int row = parameterKeylistSupplier.get().getRow(key);
        return row == -1 ? "ungültig: " + key : (String) ViewModels.getValueAt(parameterKeyList.getBaseModel(), row, "KURZNAME",
                    String.class);
    }
}
