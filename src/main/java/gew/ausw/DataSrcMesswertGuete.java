/*
 * Reads values row by row from the base model of a view model and treats MW_KNZ_NR as a code. Rows
 * with code 1 or 2 yield half their BESTIMMUNGS_GRENZE and are counted. Rows with code 3 or 6, and
 * rows lacking the needed value, are skipped; other rows yield MESSWERT. hasMore moves the cursor
 * past skipped rows, and nextDouble or nextBg consumes one row. getValues and getBgs each rewind,
 * count the valid rows in one pass, rewind again and fill an array in a second pass.
 */
package gew.ausw;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Invariante: current zeigt nach hasMore immer auf Datensatz mit Messwert
 */
public final class DataSrcMesswertGuete implements IDataSrc {
    private final ViewModel myViewModel;
    private final int rows;
    private int current;
    private double bgValue;
    private int klBg; // sinnvoll nur nach Ende

    public DataSrcMesswertGuete(final ViewModel viewModel) {
        super();
        myViewModel = viewModel.getBaseModel();
        // The row count is fixed at construction; rows added later are not read.
        rows = myViewModel.getRowCount();
        rewind();
    }

    public void rewind() {
        current = 0;
        klBg = 0;
    }

    /**
     * Repeated calls without consuming a row do not move the cursor, because the current row is
     * already one that setToNext keeps.
     */
    public boolean hasMore() {
        while (current < rows) {
            if (setToNext()) {
                current++;
            } else {
                break;
            }
        }
        return current < rows;
    }

    public double nextDouble() {
        if (hasMore()) {
            Integer mwKnzNr = (Integer) ViewModels.getValueAt(myViewModel, current, "MW_KNZ_NR", Integer.class);
            // A null code counts as 0, as in setToNext.
            int knzNr = (mwKnzNr == null) ? 0 : mwKnzNr;
            double ret;
            switch (knzNr) {
                case 0: {
                    Double v = (Double) ViewModels.getValueAt(myViewModel, current, "MESSWERT", Double.class);
                    ret = v;
                    current++; // ansonsten bleibt er auf dem akt. Datensatz
                    break;
                }
                case 1:
                case 2: {
                    Double bg = (Double) ViewModels.getValueAt(myViewModel, current, "BESTIMMUNGS_GRENZE",
                        Double.class);
                    // Example: a BESTIMMUNGS_GRENZE of 0.4 yields 0.2 and increments klBg.
                    ret = bg / 2.0;
                    klBg++; // sinnvoll nur nach Ende
                    current++; // s. ansonsten Fall
                    break;
                }
                default: {
                    Double gv = (Double) ViewModels.getValueAt(myViewModel, current, "MESSWERT", Double.class);
                    ret = gv;
                    current++; // s. ansonsten Fall
                    break;
                }
            }
            return ret;
        } else {
            // Once no valid row remains, 0 is returned.
            return 0d;
        }
    }

    private double nextBg() {
        if (hasMore()) {
            Double bg = (Double) ViewModels.getValueAt(myViewModel, current, "BESTIMMUNGS_GRENZE", Double.class);
            current++;
            // Rows kept for a valid MESSWERT may lack a limit, which gives NaN.
            return (bg == null) ? Double.NaN : bg;
        } else {
            return 0d;
        }
    }
    /**
     * Setzt zum naechsten zu beruecksichtigenden Datensatz
     * @return true, wenn derzeitiger Datensatz uebersprungen werden soll
     * (MW_KNZ 3 oder 6 oder kein gueltiger Messwert u. eben nicht 1/2)
     */
    private boolean setToNext() {
        Integer mwKnzNr = (Integer) ViewModels.getValueAt(myViewModel, current, "MW_KNZ_NR", Integer.class);
        int knzNr = (mwKnzNr == null) ? 0 : mwKnzNr;
        boolean skip;
        switch (knzNr) {
            case 0: {
                Double value = (Double) ViewModels.getValueAt(myViewModel, current, "MESSWERT", Double.class);
                skip = (value == null);
                break;
            }
            case 1: // kl_bg oder gr_bg -> skip, wenn BG null
            case 2: {
                Double bg = (Double) ViewModels.getValueAt(myViewModel, current, "BESTIMMUNGS_GRENZE", Double.class);
                if (bg == null) {
                    skip = true; // gibts u.U.
                } else {
                    bgValue = bg;
                    skip = false;
                }
                break;
            }
            // Codes 3 and 6 are always skipped, whatever values the row holds.
            case 3:
            case 6:
                skip = true;
                break;
            default: {
                Double gv = (Double) ViewModels.getValueAt(myViewModel, current, "MESSWERT", Double.class);
                skip = (gv == null);
                break;
            }
        }
        return skip;
    }
    public double[] getValues() {
        // wichtig wg. hasMore : nur gueltige als ermitteln
        int count = 0;
        this.rewind();
        while (hasMore()) {
            count++;
            nextDouble();
        }
        // This rewind also resets klBg, so after getValues anzahlKlBg counts the code 1 and 2 rows
        // of a single pass.
        rewind();
        double[] result = new double[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = nextDouble();
        }
        return result;
    }

    public double[] getBgs() {
        // wichtig wg. hasMore : nur gueltige als ermitteln
        int count = 0;
        // nextBg does not touch klBg, so after getBgs anzahlKlBg is 0.
        this.rewind();
        while (hasMore()) {
            count++;
            nextBg();
        }
        rewind();
        double[] result = new double[count];
        for (int i = 0; i < result.length; i++) {
            result[i] = nextBg();
        }
        return result;
    }

    public int anzahlKlBg() {
        return klBg;
    }
}
