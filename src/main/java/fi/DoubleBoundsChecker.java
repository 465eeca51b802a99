/*
 * Checks that a string cell value is a decimal number within inclusive bounds, then passes it to
 * the inherited choice-value check. The bounds default to 1 and 5. setParams can replace them with
 * two whitespace-separated numbers, in which a comma counts as a decimal point.
 */
package fi;

import com.google.common.base.Strings;

import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.AbstractLegacyChoiceValueChecker;

/**
 * Checker für Double-Wert mit Grenzen.
 */
@Deprecated
public final class
DoubleBoundsChecker extends AbstractLegacyChoiceValueChecker {
    private double lowerBound = 1;
    private double upperBound = 5;

    public void
    setParams(String params) {
        if (Strings.isNullOrEmpty(params)) {
            return;
        }
        final StringTokenizer tokenizer = new StringTokenizer(params);
        // With params "0,5 10" the bounds become 0.5 and 10. With only one token, the second
        // nextToken throws NoSuchElementException after lowerBound has already been changed.
        this.lowerBound = Double.parseDouble(tokenizer.nextToken().replace(',', '.'));
        this.upperBound = Double.parseDouble(tokenizer.nextToken().replace(',', '.'));
    }

    @Override
    public Object
    checkValue(final ViewContext ctx, final Object value, final IDataModel model, final int row, final int column) throws Exception {
        if (value instanceof String) {
            // Values that are not strings skip the range check entirely. An unparseable string
            // throws NumberFormatException here, before the inherited check runs.
            final double v = Double.parseDouble(((String) value).replace(',', '.'));
            if (v < this.lowerBound || v > this.upperBound) {
                err();
            }
        }
        return super.checkValue(ctx, value, model, row, column);
    }

    private void
    err() throws Exception {
        throw new Exception("Bedingung: " + this.lowerBound + " <= Wert <= " + this.upperBound + " nicht erfüllt");
    }
}
