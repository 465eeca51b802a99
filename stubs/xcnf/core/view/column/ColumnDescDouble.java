// Stand-in for the xcnf host framework's ColumnDescDouble (not the maker's code): Double column (not a ColumnDescDecimal: wfis.io.CsvReader tells them apart); typeParams is a DecimalFormat pattern.
package xcnf.core.view.column;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ColumnDescDouble extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;
    protected DecimalFormat format = newFormat("0.########");

    public ColumnDescDouble() {
    }

    public ColumnDescDouble(String columnName) {
        super(columnName);
    }

    protected static DecimalFormat newFormat(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.GERMANY));
    }

    @Override
    public void parseParams() {
        if (typeParams != null && !typeParams.isBlank()) {
            format = newFormat(typeParams.trim());
        }
    }

    @Override
    public Class<?> getColumnClass() {
        return Double.class;
    }

    @Override
    public Object loadValue(Object value) {
        Number n = ColumnDescDecimal.toNumber(value);
        return n == null ? null : n.doubleValue();
    }

    @Override
    public String formatValue(Object value) {
        return value instanceof Number ? format.format(value) : super.formatValue(value);
    }

    @Override
    public String xmlType() {
        return "double";
    }
}
