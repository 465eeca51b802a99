/*
 * Colours every row of a sample-import table by its flag columns and decides which import
 * checkboxes may be ticked. A row turns red when any error flag is true, yellow when only a
 * warning flag is true, and green otherwise. The IMPORT_PROBENAHME box is editable only while the
 * sampling-related error flags are all false. The IMPORT_PROBE box additionally requires
 * ERR_P_STAUS_NOT_IA to be false. A value written to IMPORT_PROBENAHME spreads to every row
 * sharing the same PN_NR, while IMPORT_PROBE changes only the edited row.
 */
package wfis.view.model;

import java.awt.Color;
import java.util.Collection;
import java.util.List;

import wfis.perla.view.model.ProbeModel;

import xcnf.core.view.model.AbstractViewTableModel;
import xcnf.core.view.model.ViewModels;

public final class ProbeImportModel extends ProbeModel {
    private static final long serialVersionUID = 1L;

    /**
     * Warning flags are looked at only when no error flag is set, so they can only turn a row
     * yellow.
     */
    private static final List<String> WARN_COLUMNS = List.of(
            "WARN_PN_NO_OFW_XBIO_EXPORT",
            "OFW_PROBE_EXISTS",
            "GEW_PROBENAHME_EXISTS",
            "GEW_PROBENAHME_EXISTS_DAY",
            "KEEP_EXISTING_PN",
            "WARN_INCOMPLETE_PN",
            "WARN_INCOMPLETE_PROB");

    /**
     * Error flags take precedence over warnings and make the row red.
     */
    private static final List<String> ERROR_COLUMNS = List.of(
            "ERR_PN_NO_PERLA_PN_DATE",
            "ERR_PN_NO_GEW_MST",
            "ERR_P_NO_GEW_PNST",
            "ERR_P_DISTINCT_MST",
            "ERR_P_STAUS_NOT_IA",
            "ERR_PN_TOMANY_GEW_PROBENAHME",
            "ERR_PN_NO_GEW_US_PROG",
            "ERR_P_TOMANY_OFW_PROBE",
            "ERR_P_NO_OFW_AUFTRAG");

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        // The colour ignores columnIndex, so all cells of a row share one colour; a row with both
        // an error and a warning is red because errors are tested first.
        if (isAnyColumnTrue(rowIndex, ERROR_COLUMNS)) {
            return Color.RED;
        }
        if (isAnyColumnTrue(rowIndex, WARN_COLUMNS)) {
            return Color.YELLOW;
        }
        return Color.GREEN;
    }

    private boolean isAnyColumnTrue(int rowIndex, Collection<String> columnNames) {
        // Names the model lacks give a negative index from findColumn and are filtered out, so an
        // absent flag column counts as false; anyMatch stops at the first true flag.
        return columnNames
                .stream()
                .mapToInt(((AbstractViewTableModel) this)::findColumn)
                .filter(columnIndex -> columnIndex >= 0)
                .anyMatch(columnIndex -> (Boolean) ViewModels.getValueAt(this, rowIndex, columnIndex, Boolean.class));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the two import columns get special rules; every other column keeps the superclass
        // decision.
        if (columnIndex == findColumn("IMPORT_PROBE")) {
            return isProbeImportAllowed(rowIndex);
        }
        if (columnIndex == findColumn("IMPORT_PROBENAHME")) {
            return isProbenahmeImportAllowed(rowIndex);
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * A sample can only be chosen when its sampling could be, and additionally its
     * ERR_P_STAUS_NOT_IA flag must be false.
     */
    private boolean isProbeImportAllowed(int rowIndex) {
        return isProbenahmeImportAllowed(rowIndex)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_P_STAUS_NOT_IA", Boolean.class);
    }

    private boolean isProbenahmeImportAllowed(int rowIndex) {
        // A null ERR_PN_TOMANY_GEW_PROBENAHME value means the row is not editable; this is tested
        // before the Boolean casts below unbox the flags.
        if (ViewModels.getValueAt(this, rowIndex, "ERR_PN_TOMANY_GEW_PROBENAHME") == null) {
            return false;
        }
        // Editing is blocked as soon as any of these seven flags is true.
        return !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_PN_TOMANY_GEW_PROBENAHME", Boolean.class)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_PN_NO_PERLA_PN_DATE", Boolean.class)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_PN_NO_GEW_MST", Boolean.class)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_PN_NO_GEW_US_PROG", Boolean.class)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_P_NO_GEW_PNST", Boolean.class)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_P_TOMANY_OFW_PROBE", Boolean.class)
                && !(Boolean) ViewModels.getValueAt(this, rowIndex, "ERR_P_DISTINCT_MST", Boolean.class);
    }

    private Long getPnNr(int rowIndex) {
        return (Long) ViewModels.getValueAt(this, rowIndex, "PN_NR", Long.class);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Example: if rows 0, 2 and 5 have PN_NR 17, ticking the box in row 2 sets it silently in
        // all three rows, and the method returns without calling the superclass.
        if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"IMPORT_PROBENAHME"})) {
            // Änderung des Wertes einer Zeile im Importfeld "Probenahme"
            // betrifft alle Zeilen mit der gleichen Pn_Nr
            Long pnNr = getPnNr(rowIndex);
            for (int row = 0; row < getRowCount(); row++) {
                // equals is called on the edited row's PN_NR, so that row must have a non-null
                // PN_NR; other rows with a null PN_NR simply do not match.
                if (pnNr.equals(getPnNr(row))) {
                    silentSetValue(value, row, columnIndex);
                }
            }
            return;
        }

        if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"IMPORT_PROBE"})) {
            // die Proben werden gezielt ausgewählt!
            silentSetValue(value, rowIndex, columnIndex);
            return;
        }
        super.setValueAt(value, rowIndex, columnIndex);
    }
}
