/*
 * Copies measurement rows between a ViewModel and MesswertData, using the column indices found by
 * MesswertModelColumns. setModel and setColumns must both be called first, and the columns object
 * must have been initialised for that same model, because its indices are passed straight to
 * getValueAt and setValueAt. loadMesswert reads one row and records its row number. storeMesswert
 * writes the fields back into that row, saves the model and fills in the key of a newly inserted
 * measurement.
 */
package wfis.parber;

import java.sql.SQLException;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.view.model.ViewModel;

public final class MesswertLoader {
    
    private ViewModel model;
    private MesswertModelColumns columns;

    /**
     * Reads each column by its index and casts it to the Java type the field expects, so a column
     * holding another type raises ClassCastException. A null in the dimension, parameter, MW_NR,
     * probe or Pruefvermerk column fails when unboxed into a primitive setter, while a null KNZ or
     * Vertrauensklasse becomes 0.
     */
    public MesswertData loadMesswert(int row) {
        MesswertData mwd = new MesswertData();
        mwd.setBGrenze((Double)model.getValueAt(row, columns.getColNrBg()));
        // Berechnung log, Messzyklus, priority and significant digits are optional. An index below
        // 0 means initFor did not find the column, so the field is left null instead of being
        // read.
        if (columns.getColNrBerechnungLog() >= 0)
            mwd.setCalculationLog((String)model.getValueAt(row, columns.getColNrBerechnungLog()));
        mwd.setComment((String)model.getValueAt(row, columns.getColNrBemerkung()));
        mwd.setDatenquelleNr((Integer)model.getValueAt(row, columns.getColNrDatenquelleNr()));
        mwd.setDate((Date)model.getValueAt(row, columns.getColNrDatum()));
        mwd.setDimensionNr((Integer)model.getValueAt(row, columns.getColNrDimensionNr()));
        mwd.setMesszyclus(
                columns.getColNrMessZyclus() >= 0 ?
            (Integer)model.getValueAt(row, columns.getColNrMessZyclus()) : null);
        mwd.setMesswert((Double)model.getValueAt(row, columns.getColNrMw()));
        Integer mwKnzInt = (Integer)model.getValueAt(row, columns.getColNrMwKnzNr());
        mwd.setKnzNr(mwKnzInt != null ? mwKnzInt.intValue() : 0);
        mwd.setMwNr((Long)model.getValueAt(row, columns.getColNrMwNr()));
        mwd.setNGrenze((Double)model.getValueAt(row, columns.getColNrNg()));
        mwd.setParameterNr((Integer)model.getValueAt(row, columns.getColNrParamNr()));
        mwd.setPriorityId(
                columns.getColNrPrioId() >= 0 ?
            (Integer)model.getValueAt(row, columns.getColNrPrioId()) : null);
        mwd.setProbeNr((Long)model.getValueAt(row, columns.getColNrProbeNr()));
        mwd.setPruefVermerk((Integer)model.getValueAt(row, columns.getColNrPruefvermerkNr()));
        if (columns.getColNrSignificantDigits() > -1)
            mwd.setSignificantDigits(
                (Integer)model.getValueAt(row, columns.getColNrSignificantDigits()));
        Integer vertrauensklasseNr = (Integer)model.getValueAt(row, columns.getColNrVertrauensklasseNr());
        mwd.setVertrauensklasse(vertrauensklasseNr != null ? vertrauensklasseNr.intValue() : 0);
        mwd.setRowNr(row);
        return mwd;
    }

    public void storeMesswert(MesswertData mwd) throws SQLException {
        int rowNr = mwd.getRowNr();
        // Only rows 0 to rowCount-1 are accepted; a data object still holding the default rowNr of
        // -1 fails here.
        if (rowNr < 0)
            throw new IllegalStateException("Can not write to row < 0");
        else if (rowNr >= model.getRowCount()) {
            throw new IllegalStateException("RowNr ("+rowNr +
                ") larger than rowCount in model ("+model.getRowCount()+").");
        }

        model.setValueAt(mwd.getBGrenze(), rowNr, columns.getColNrBg());

        // When the model reports a size for the comment column, longer comments are shortened with
        // StringUtils.abbreviate. For example, size 10 turns a 15-character comment into its first
        // 7 characters plus "...". A null comment stays null, and without a reported size the
        // comment is written unchanged.
        Optional<Integer> maxLength = model.getColumnDesc(columns.getColNrBemerkung()).getDataSize();
        model.setValueAt(
                maxLength.
                    map(length -> StringUtils.abbreviate(mwd.getComment(), length)).
                    orElseGet(mwd::getComment),
                rowNr, columns.getColNrBemerkung());
        model.setValueAt(mwd.getDatenquelleNr(), rowNr, columns.getColNrDatenquelleNr());
        model.setValueAt(mwd.getDimensionNr(), rowNr, columns.getColNrDimensionNr());
        model.setValueAt(mwd.getKnzNr(), rowNr, columns.getColNrMwKnzNr());
        model.setValueAt(mwd.getMesswert(), rowNr, columns.getColNrMw());
        model.setValueAt(mwd.getNGrenze(), rowNr, columns.getColNrNg());
        model.setValueAt(mwd.getParameterNr(), rowNr, columns.getColNrParamNr());
        model.setValueAt(mwd.getProbeNr(), rowNr, columns.getColNrProbeNr());
        model.setValueAt(mwd.getPruefVermerkNr(), rowNr, columns.getColNrPruefvermerkNr());
        model.setValueAt(mwd.getVertrauensklasseNr(), rowNr, columns.getColNrVertrauensklasseNr());
        // Optional columns are written only when they were found, matching the checks in
        // loadMesswert.
        if (columns.getColNrSignificantDigits() > -1)
            model.setValueAt(
                mwd.getSignificantDigits(), rowNr, columns.getColNrSignificantDigits());
        if (columns.getColNrPrioId() >= 0)
            model.setValueAt(mwd.getPriorityId(), rowNr, columns.getColNrPrioId());
        if (columns.getColNrMessZyclus() >= 0)
            model.setValueAt(mwd.getMesszyclus(), rowNr, columns.getColNrMessZyclus());
        if (columns.getColNrBerechnungLog() >= 0)
            model.setValueAt(mwd.getCalculationLog(), rowNr, columns.getColNrBerechnungLog());
        try {
            model.save(true);
            // MW_NR is never written here. For a new measurement (-1), the key the model holds for
            // the row after saving is read back into the data object.
            if (mwd.getMwNr() == -1L) {
                Object modelMwNr = model.getValueAt(rowNr, columns.getColNrMwNr());
                if (modelMwNr == null)
                    throw new IllegalStateException("Failed to get NW_NR of newly inserted messwert.");
                mwd.setMwNr((Long)modelMwNr);
            }
        } catch (SQLException exc) {
            // SQL errors keep their type, with the view name added. Any other failure, including
            // the missing-key IllegalStateException thrown just above, is rewrapped as
            // IllegalStateException naming the view.
            throw new SQLException("can't save " + model.getViewDesc().getViewName(), exc);
        } catch (Exception exc) {
            throw new IllegalStateException("can't save " + model.getViewDesc().getViewName(), exc);
        }
    }

    public MesswertModelColumns getColumns() {
        return columns;
    }

    /**
     * Returns this so that setColumns and setModel can be chained.
     */
    public MesswertLoader setColumns(MesswertModelColumns columns) {
        this.columns = columns;
        return this;
    }

    public MesswertLoader setModel(ViewModel model) {
        this.model = model;
        return this;
    }
}
