package wfis.parber;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;

/**
 * This model represents a view model with columns needed for a parameter
 * formula.
 *
 */
public final class FormelModel {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormelModel.class);

    /**
     * Column number for BG_ALLOWED column
     */
    private final int colNrBgAllowed;

    /**
     * Column number for BG_FAKTOR column
     */
    private final int colNrBgFactor;

    /**
     * Column for DIMENSION_NR column
     */
    private final int colNrDimensionNr;

    /**
     * Column number for FORMEL column
     */
    private final int colNrFormel;

    /**
     * Column number for PAR_BER_NR column
     */
    private final int colNrFormelNr;

    /**
     * Column number for M_KONTEXT column
     */
    private final int colNrKontext;

    /**
     * Column number for MEDIUM_NR column
     */
    private final int colNrMediumNr;

    /**
     * Column number for NG_ALLOWED column
     */
    private final int colNrNgAllowed;

    /**
     * Column number for NG_FAKTOR column
     */
    private final int colNrNgFactor;


    /**
     * Column number for SCRIPT column
     */
    private final int colNrScript;

    /**
     * Column number for LAST_UPDATED column
     */
    private final int colNrLastUpdated;

    /**
     * Reference to the view model
     */
    private final ViewModel formelModel;


    /**
     * Create a new instance of the FormelModel.
     *
     * @param formelModel View model containing the formula columns
     */
    public FormelModel(ViewModel formelModel) {
        // Each column number is looked up once here. A missing column does not stop construction:
        // it leaves -1 and logs an error, so callers must check for -1 before using a number.
        this.formelModel = formelModel;
        // PAR_BER_NR is tried before NR, so if a model has both columns, PAR_BER_NR wins.
        colNrFormelNr = findColumn(formelModel, "PAR_BER_NR", "NR");
        colNrFormel = findColumn(formelModel, "FORMEL");
        colNrMediumNr = findColumn(formelModel, "MEDIUM_NR");
        colNrKontext = findColumn(formelModel, "M_KONTEXT");
        colNrDimensionNr = findColumn(formelModel, "DIMENSION_NR");
        colNrBgAllowed = findColumn(formelModel, "BG_ALLOWED");
        colNrBgFactor = findColumn(formelModel, "BG_FAKTOR");
        colNrNgAllowed = findColumn(formelModel, "NG_ALLOWED");
        colNrNgFactor = findColumn(formelModel, "NG_FAKTOR");
        colNrScript = findColumn(formelModel, "SCRIPT");
        colNrLastUpdated = findColumn(formelModel, "LAST_UPDATED");
    }


    /**
     * Find a column from a number of names. The first matching column is
     * returned.
     *
     * @param model view model to search.
     * @param names list of names to match
     * @return int column number, or -1 if no column matches
     */
    private static int findColumn(ViewModel model, String... names) {
        // Names are tried in the given order, and the first column found ends the search. Later
        // names are not looked up.
        for (String name: names) {
            int colNr = model.findColumn(name);

            if (colNr > -1) {
                return colNr;
            }
        }

        // The guard avoids building the Arrays.toString text when error logging is off.
        if (LOGGER.isErrorEnabled()) {
            LOGGER.error("Model {} has no column with any of the names {}.", model.getCurrentTitle(), Arrays.toString(names));
        }

        // -1 is the not-found marker, since the loop above treats any number greater than -1 as
        // found.
        return -1;
    }


    /**
     * @return columnNumber of column {@code BG_ALLOWED}
     */
    public int getColNrBgAllowed() {
        return colNrBgAllowed;
    }


    /**
     * @return columnNumber of column {@code BG_FAKTOR}
     */
    public int getColNrBgFactor() {
        return colNrBgFactor;
    }


    /**
     * @return columnNumber of column {@code DIMENSION_NR}
     */
    public int getColNrDimensionNr() {
        return colNrDimensionNr;
    }


    /**
     * @return columnNumber of column {@code FORMEL}
     */
    public int getColNrFormel() {
        return colNrFormel;
    }


    /**
     * @return columnNumber of column {@code PAR_BER_NR}
     */
    public int getColNrFormelNr() {
        return colNrFormelNr;
    }


    /**
     * @return columnNumber of column {@code M_KONTEXT}
     */
    public int getColNrKontext() {
        return colNrKontext;
    }


    /**
     * @return columnNumber of column {@code MEDIUM_NR}
     */
    public int getColNrMediumNr() {
        return colNrMediumNr;
    }


    /**
     * @return columnNumber of column {@code NG_ALLOWED}
     */
    public int getColNrNgAllowed() {
        return colNrNgAllowed;
    }


    /**
     * @return columnNumber of column {@code NG_FAKTOR}
     */
    public int getColNrNgFactor() {
        return colNrNgFactor;
    }


    /**
     * @return columnNumber of column {@code SCRIPT}
     */
    public int getColNrScript() {
        return colNrScript;
    }


    /**
     * @return columnNumber of column {@code LAST_UPDATED}
     */
    public int getColNrLastUpdated() {
        return colNrLastUpdated;
    }


    /**
     * @return model the view model
     */
    public ViewModel getViewModel() {
        return formelModel;
    }


    /**
     * Check if model has {@code M_KONTEXT} column.
     *
     * @return true if model has column, false otherwise.
     */
    public boolean hasKontext() {
        // Only M_KONTEXT has a presence check. Every other getter may also return -1 and needs the
        // same test by the caller.
        return colNrKontext > -1;
    }

}
