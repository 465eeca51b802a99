/*
 * When a cell has been modified, looks up the linked record in GW_AUFSCHLUSS through the row's
 * BAUWERK_NR. After the user confirms, it writes the cell's value into the same-named column of
 * that record in GEW_BAUWERK. The value returned is always the cell's current value, unchanged,
 * and the passed value argument is not used.
 */
package gew;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

/**
 * UpdateFactory, aktualisiert Bauwerks- bzw. AuschlussName.
 */
public final class
AuWfNameUpdater implements ValueGeneratorFactory, ValueGenerator {

    /**
     * Ignores the context and params and returns this same instance every time.
     */
    public ValueGenerator
    newGenerator(final ViewContext ctx, final String params) {
        return this;
    }

    public Object
    makeValue(final ViewModel model, final int row, final int column, final Object value) throws SQLException {
        final Object val = model.getValueAt(row, column);
        // Unmodified cells, and models without a BAUWERK_NR column, return at once without any
        // query or dialog.
        if (!model.isModified(row, column)) {
            return val;
        }
        final int bauwerkColumnIndex = model.findColumn("BAUWERK_NR");
        if (bauwerkColumnIndex == -1) {
            return val;
        }
        final Object bauwerkNr = model.getValueAt(row, bauwerkColumnIndex);
        final String colName = model.getColumnName(column);

        // If the model has an AU_NR column, the lookup maps the row's number from AU_NR to
        // WF_BW_NR; otherwise it maps the other way. Either result is then used as BAUWERK_NR in
        // the update.
        final String cmd1 = model.findColumn("AU_NR") >= 0
                ? "select WF_BW_NR from GW_AUFSCHLUSS where AU_NR=?"
                : "select AU_NR from GW_AUFSCHLUSS where WF_BW_NR=?";
        final Long wfBwNr = (Long) SqlExecutor.selectOptionalValue(model.getViewContext(), cmd1, Long.class, new Object[]{bauwerkNr}).orElse(null);
        if (wfBwNr != null) {
            final String msg = "Sollen Änderungen in " + colName + " im zugeordneten Aufschluss/Wasserfassung übernommen werden?";
            // Modal dialog. Answering No or closing it leaves the database untouched.
            final int ret = JOptionPane.showConfirmDialog(Global.getMainFrame(), msg, "", JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                // The column name goes into the SQL text exactly as the model reports it, so it
                // must also name a column of GEW_BAUWERK. The value and the key are bound as
                // parameters.
                SqlExecutor.executeCmd(
                        model.getViewContext(),
                        "update GEW_BAUWERK set " + colName + "=? where BAUWERK_NR=?", new Object[]{val, wfBwNr});
            }
        }
        return val;
    }
}
