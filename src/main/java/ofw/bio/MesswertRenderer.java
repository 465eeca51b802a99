/*
 * Formats measured values in a table cell. A Double gets a number of decimal places chosen by the
 * DIMENSION_NR value in the same model row, and any other value is shown as text. The DIMENSION_NR
 * column index is looked up once per renderer instance and then reused for every row.
 */
package ofw.bio;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.table.TableModels;

public final class MesswertRenderer extends XcnfDefaultRenderer {

    /**
     * Model index of the DIMENSION_NR column, where -1 means it has not been looked up yet. A
     * clone made by the copy constructor also starts at -1 and does its own lookup.
     */
    private int dimensionNrIndex = -1;

    public MesswertRenderer() {
        super();
        dimensionNrIndex = -1;
    }

    protected MesswertRenderer(final MesswertRenderer original) {
        super(original);
    }

    @Override
    public CellRenderer makeClone() {
        return new MesswertRenderer(this);
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public Component getModelCellRendererComponent(final IDataModel model,
                                                   final Object value,
                                                   final int modelRow,
                                                   final int modelCol) {
        if (value instanceof Double) {
            if (dimensionNrIndex == -1) {
                dimensionNrIndex = findColumn(model, modelCol, "DIMENSION_NR");
            }

            // The dimension cell is read as an Integer. When it is null, the general double format
            // is used instead.
            final Integer dimensionNr = (Integer) TableModels.getValueAtQuietly(model,
                                                                                modelRow,
                                                                                dimensionNrIndex);
            if (dimensionNr != null) {
                // Nachkommastellen abhängig von der Dimension
                switch (dimensionNr) {
                    case 1, 8: // Individuen
                        setText(getIndividuenFormat().format(value));
                        break;
                    case 2, 3, 14:
                        setText(Utilities.roundDoubleStr((Double) value, 0));
                        break;
                    case 30:
                        // Keeps one to four decimals, so 2.0 shows as 2.0 and 0.123456 as 0.1235.
                        setText(new DecimalFormat("0.0###").format(value));
                        break;
                    default:
                        setText(XCNFSettings.getInstance().createDoubleFormat().format(value));
                        break;
                }
            } else {
                setText(XCNFSettings.getInstance().createDoubleFormat().format(value));
            }
        } else {
            // Any value that is not a Double is shown through toString, and null shows as an empty
            // text.
            setText(Objects.toString(value, ""));
        }
        return getLabel();
    }

    /**
     * Decimal pattern for dimensions 1 and 8, chosen by system type and built anew on each call.
     * For example, 3.14159 renders as 3.14 for FISGEW, 3.142 for GEQUA and 3 otherwise.
     */
    private static DecimalFormat getIndividuenFormat() {
        return switch (XCNFSettings.getInstance().getSystemType()) {
            case FISGEW -> new DecimalFormat("0.##");
            case GEQUA -> new DecimalFormat("0.###");
            default -> new DecimalFormat("0");
        };
    }
}
