// Stand-in for the xcnf host framework's ColumnDescDoubleFormat (not the maker's code): Double column with typeParams decimals (default 2).
package xcnf.core.view.column;

public class ColumnDescDoubleFormat extends ColumnDescDouble {
    private static final long serialVersionUID = 1L;

    public ColumnDescDoubleFormat() {
        parseParams();
    }

    public ColumnDescDoubleFormat(String columnName, String decimals) {
        super(columnName);
        typeParams = decimals;
        parseParams();
    }

    @Override
    public void parseParams() {
        int n = typeParams == null || typeParams.isBlank() ? 2 : Integer.parseInt(typeParams.trim());
        format = newFormat(n == 0 ? "0" : "0." + "0".repeat(n));
    }
}
