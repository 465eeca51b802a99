/*
 * Converts the stored value and both limits of measurement rows to a new dimension, scaling them
 * by the ratio of conversion factors from the dimension table. For each selected row of the view
 * model, convert reads the target dimension, parameter and medium and runs one prepared update
 * with them, reporting progress before and after. Table and column names are chosen from the
 * system type once, when the class loads.
 */
package gew;

import java.sql.SQLException;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/** Messwerte auf neue Dimension umrechnen (Umrechnungsfaktor aus der Dimensionstabelle). */
public final class MwConv
{
    private static final Global.SystemType SYSTEM_TYPE = XCNFSettings.getInstance().getSystemType();
    private static final String DIMENSION_TABLE_NAME = SYSTEM_TYPE == Global.SystemType.FAQHYD
        ? "par_dimension"
        : "uis_dimension";
    private static final String GRUNDDIMENSION_COLUMN_NAME = SYSTEM_TYPE == Global.SystemType.FAQHYD
        ? "grundeinheit_nr"
        : "grunddimension_nr";
    /**
     * Factor of the row's current dimension divided by the factor of the target dimension; nvl
     * yields 1 when either lookup gives null. Example: a current factor of 1000 and a target
     * factor of 1 turn a value of 0.5 into 500.
     */
    private static final String UMRECHNUNGSFAKTOR_TERM =
        "nvl((select umrechnungsfaktor from " + DIMENSION_TABLE_NAME + " u where u.dimension_nr=mw.dimension_nr)/" +
            "(select umrechnungsfaktor from " + DIMENSION_TABLE_NAME + " u where u.dimension_nr=?),1)";
    /**
     * Only rows not yet in the target dimension, sharing its base dimension, with the given
     * parameter and in a probe of the given medium are changed, so a repeated run leaves converted
     * rows alone.
     */
    private static final String SQL =
        "update gew_messwert_guete mw " +
            "set messwert=messwert*" + UMRECHNUNGSFAKTOR_TERM + "," +
                "bestimmungs_grenze=bestimmungs_grenze*" + UMRECHNUNGSFAKTOR_TERM + "," +
                "nachweis_grenze=nachweis_grenze*" + UMRECHNUNGSFAKTOR_TERM + "," +
                "dimension_nr=? where dimension_nr!=? " +
                "and (select " + GRUNDDIMENSION_COLUMN_NAME + " from " + DIMENSION_TABLE_NAME + " where dimension_nr=mw.dimension_nr)=" +
                    "(select " + GRUNDDIMENSION_COLUMN_NAME + " from " + DIMENSION_TABLE_NAME + " where dimension_nr=?) " +
                "and parameter_nr=? " +
                "and prob_nr in (select prob_nr from gew_probe where medium_nr=?)";
    private MwConv(){}

    public static Void doConversion( ViewModel vm, final int[] selectedRows, ProgressTracker progressTracker ) throws SQLException
    {
        // Rows are converted one after another; an SQLException stops the loop, so the remaining
        // rows are not processed.
        for( final int selectedRow: selectedRows ) {
            convert( vm, selectedRow, progressTracker );
        }
        return (Void)null;
    }

    private static void convert( final ViewModel vm, final int selectedRow, final ProgressTracker progressTracker ) throws SQLException
    {
        final Object dimensionNr = ViewModels.getValueAt( vm, selectedRow, "DIMENSION_NR" );
        final Object mediumNr    = ViewModels.getValueAt( vm, selectedRow, "MEDIUM_NR" );
        final Object parameterNr = ViewModels.getValueAt( vm, selectedRow, "PARAMETER_NR" );
        progressTracker.info("Medium: " + mediumNr + "  Messgr\u00f6\u00dfe: " + parameterNr + "  Dimension: " + dimensionNr + " ...");
        // Binding follows the placeholders: the dimension fills the three factor terms, the new
        // value, the inequality and the base-dimension lookup; parameter and medium come last.
        final int result = SqlExecutor.executeCmdInTransaction( vm.getViewContext(), SQL, dimensionNr,dimensionNr,
            dimensionNr,dimensionNr,dimensionNr,dimensionNr, parameterNr, mediumNr );
        progressTracker.info("  " + result + " Messwerte umgerechnet");
    }
}
