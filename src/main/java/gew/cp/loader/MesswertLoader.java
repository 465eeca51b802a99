/*
 * Turns rows of a measurement view model into MwDesc objects. The constructor resolves each column
 * index once from the supplied names and prepares a parameter-dimension handler bound to the
 * model's context, and the load methods then read cells by those indexes. loadRef walks all rows
 * and keeps only values usable as reference data, counting rows whose value is missing or cannot
 * be converted, while loadCheckMesswert reads a single row without filtering. Both convert values
 * into the default dimension when the model has a dimension column, and both stamp the below-limit
 * factor on each result.
 */
package gew.cp.loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.parber.LogHandler;
import wfis.parber.ParamDimHandler;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class MesswertLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(MesswertLoader.class);

    /**
     * Factor applied to the detection limit when a value is flagged as below it; 0.5 takes half
     * the limit.
     */
    public static final double DEFAULT_FACTOR_BG = 0.5d;

    /**
     * Column names of the measurement view; the loader's constructor resolves them to indexes.
     */
    public static class MwColumnNames {
        public final String nameMwNr;
        public final String nameMw;
        public final String nameBg;
        public final String nameMwKnzNr;
        public final String nameDatum;
        public final String nameParamNr;
        public final String nameMediumNr;
        public final String nameProbeNr;
        public final String namePruefvermerkNr;
        public final String nameVertrauensklasseNr;
        public final String nameDimNr;

        public MwColumnNames(String nameMwNr, String nameMw, String nameBg, String nameMwKnzNr,
                             String nameDatum, String nameParamNr, String nameMediumNr, String nameProbeNr,
                             String namePvNr, String nameVkNr, String nameDimNr) {
            this.nameMwNr = nameMwNr;
            this.nameMw = nameMw;
            this.nameBg = nameBg;
            this.nameMwKnzNr = nameMwKnzNr;
            this.nameDatum = nameDatum;
            this.nameParamNr = nameParamNr;
            this.nameMediumNr = nameMediumNr;
            this.nameProbeNr = nameProbeNr;
            this.namePruefvermerkNr = namePvNr;
            this.nameVertrauensklasseNr = nameVkNr;
            this.nameDimNr = nameDimNr;
        }
    }

    private final boolean allowUnplausibel;
    private final double factorBg;

    /**
     * Increases only in loadRefMesswert and is never reset, so it accumulates over every loadRef
     * call on this instance.
     */
    private int wrongMwCount;

    private final ViewModel model;

    private final ParamDimHandler paramDimHandler;

    /**
     * May be null; log then falls back to the SLF4J logger.
     */
    private LogHandler tracker;

    public final int colMwNr;
    public final int colMw;
    public final int colBg;
    public final int colMwKnzNr;
    public final int colDatum;
    public final int colParamNr;
    public final int colMediumNr;
    public final int colProbeNr;
    public final int colPruefvermerkNr;
    public final int colVertrauensklasseNr;
    public final int colDimNr;

    public MesswertLoader(LogHandler tracker, ViewModel model, MwColumnNames columnNames) {
        this(tracker, model, columnNames, DEFAULT_FACTOR_BG);
    }

    public MesswertLoader(LogHandler tracker, ViewModel model, MwColumnNames columnNames, double factorBg) {
        this(tracker, model, columnNames, false, factorBg);
    }

    /**
     * The three-argument and four-argument constructors pass allowUnplausibel as false, so loadRef
     * drops rows with confidence class 4.
     */
    public MesswertLoader(LogHandler tracker, ViewModel model, MwColumnNames columnNames, boolean allowUnplausibel, double factorBg) {
        this.tracker = tracker;
        this.allowUnplausibel = allowUnplausibel;
        this.factorBg = factorBg;
        this.model = model;

        paramDimHandler = new ParamDimHandler(model.getViewContext());
        paramDimHandler.setLogHandler(tracker);

        // findColumn yields -1 for a name the model lacks; only the dimension column is checked
        // for that here, and it is treated as optional.
        colBg = model.findColumn(columnNames.nameBg);
        colDatum = model.findColumn(columnNames.nameDatum);
        colDimNr = model.findColumn(columnNames.nameDimNr);
        colMediumNr = model.findColumn(columnNames.nameMediumNr);
        colMw = model.findColumn(columnNames.nameMw);
        colMwKnzNr = model.findColumn(columnNames.nameMwKnzNr);
        colMwNr = model.findColumn(columnNames.nameMwNr);
        colParamNr = model.findColumn(columnNames.nameParamNr);
        colProbeNr = model.findColumn(columnNames.nameProbeNr);
        colPruefvermerkNr = model.findColumn(columnNames.namePruefvermerkNr);
        colVertrauensklasseNr = model.findColumn(columnNames.nameVertrauensklasseNr);

        if (colDimNr == -1) {
            LOGGER.warn("No DimensionNr column, can not check dimensions.");
        }
    }

    /**
     * Also rebinds the dimension handler so that its messages reach the same tracker.
     */
    public void setProgressTracker(LogHandler tracker) {
        this.tracker = tracker;
        this.paramDimHandler.setLogHandler(tracker);
    }

    public int getWrongMwCount() {
        return wrongMwCount;
    }

    /**
     * Skips rows for which loadRefMesswert returns null, so the list may be shorter than the row
     * count, and an empty model gives an empty list.
     */
    public List<MwDesc> loadRef() {
        final int rowCount = model.getRowCount();
        final List<MwDesc> result = new ArrayList<>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            final MwDesc mwDesc = loadRefMesswert(row);
            if (mwDesc != null) {
                result.add(mwDesc);
            }
        }
        return result;
    }

    /**
     * Returns null for rows that must not serve as reference: confidence class 4 (unless allowed),
     * flags 3, 4 or 6, flags 1 or 2 without a limit, a missing value, or a failed dimension
     * conversion. Only the last two increment wrongMwCount.
     */
    private MwDesc loadRefMesswert(int row) {

        final Integer vertrauensklasseNr = ViewModels.getValueAt(model, row, colVertrauensklasseNr, Integer.class);
        if (!allowUnplausibel && vertrauensklasseNr != null && vertrauensklasseNr == 4) {
            return null;
        }

        Double result = ViewModels.getValueAt(model, row, colMw, Double.class);
        final Integer mwKnzNr = ViewModels.getValueAt(model, row, colMwKnzNr, Integer.class);
        // A missing flag counts as 0, which means a plain measured value.
        final int mwKnz = mwKnzNr != null ? mwKnzNr : 0;
        final Double bgrenze = ViewModels.getValueAt(model, row, colBg, Double.class);

        boolean grBg = true;
        // Flags 1 and 2 replace the value with the limit times factorBg, for example a limit of
        // 0.2 and a factor of 0.5 give 0.1, and mark the value as not above the limit. Flag 0 and
        // any code not listed keep the measured value.
        switch (mwKnz) {
            case 0:
                break;
            case 1:
            case 2:
                if (bgrenze == null) {
                    return null;
                }
                result = bgrenze * factorBg;
                grBg = false;
                break;
            case 3:
            case 4:
            case 6:
                return null;
        }

        if (result == null) {
            wrongMwCount++;
            return null;
        }

        final Date datum = ViewModels.getValueAt(model, row, colDatum, Date.class);
        final Integer paramNr = ViewModels.getValueAt(model, row, colParamNr, Integer.class);
        final Integer mediumNr = ViewModels.getValueAt(model, row, colMediumNr, Integer.class);
        final Long probeNr = ViewModels.getValueAt(model, row, colProbeNr, Long.class);
        final Integer pruefvermerkNr = ViewModels.getValueAt(model, row, colPruefvermerkNr, Integer.class);
        final Long mwNr = ViewModels.getValueAt(model, row, colMwNr, Long.class);

        // Conversion needs the medium and parameter numbers read above; a null from the handler
        // means the value could not be converted.
        if (colDimNr > -1) {
            final Integer dimNr = ViewModels.getValueAt(model, row, colDimNr, Integer.class);
            final Double mwInDefaultDimension = paramDimHandler.getInDefaultDimension(mediumNr, paramNr, result, dimNr);
            result = mwInDefaultDimension;
            if (result == null) {
                wrongMwCount++;
                return null;
            }
        }

        // The MwDesc constructor takes primitives for the number, parameter, medium and probe, so
        // these cells must not be null; a missing confidence class is stored as 0.
        final MwDesc mwd = new MwDesc(mwNr, result, bgrenze, datum, paramNr, mediumNr, probeNr, mwKnz,
                pruefvermerkNr, vertrauensklasseNr != null ? vertrauensklasseNr : 0, grBg);
        mwd.setBgFactor(factorBg);
        return mwd;
    }

    public ViewModel getModel() {
        return model;
    }

    /**
     * Unlike loadRefMesswert, this never filters and never returns null. Every flag and confidence
     * class is kept, a below-limit value keeps its raw number and is marked only through grBg, and
     * wrongMwCount stays unchanged.
     */
    public MwDesc loadCheckMesswert(int row) {
        final Integer vertrauensklasseNr = ViewModels.getValueAt(model, row, colVertrauensklasseNr, Integer.class);

        final Integer mwKnzNr = ViewModels.getValueAt(model, row, colMwKnzNr, Integer.class);
        final int mwKnz = mwKnzNr != null ? mwKnzNr : 0;
        final Double bgrenze = ViewModels.getValueAt(model, row, colBg, Double.class);

        final boolean grBg = mwKnz != 1 && mwKnz != 2;

        final Date datum = ViewModels.getValueAt(model, row, colDatum, Date.class);
        final Integer paramNr = ViewModels.getValueAt(model, row, colParamNr, Integer.class);
        final Integer mediumNr = ViewModels.getValueAt(model, row, colMediumNr, Integer.class);
        final Long probeNr = ViewModels.getValueAt(model, row, colProbeNr, Long.class);
        final Integer pruefvermerkNr = ViewModels.getValueAt(model, row, colPruefvermerkNr, Integer.class);
        final Long mwNr = ViewModels.getValueAt(model, row, colMwNr, Long.class);
        Double result = ViewModels.getValueAt(model, row, colMw, Double.class);

        if (colDimNr > -1) {
            final Integer dimNr = ViewModels.getValueAt(model, row, colDimNr, Integer.class);
            final Double mwInDefaultDimension = paramDimHandler.getInDefaultDimension(mediumNr, paramNr, result, dimNr);
            // Keeps the unconverted value when conversion fails, instead of dropping the row.
            if (result != null && mwInDefaultDimension != null) {
                result = mwInDefaultDimension;
            }
        }

        final MwDesc mwd = new MwDesc(mwNr, result, bgrenze, datum, paramNr, mediumNr, probeNr, mwKnz,
                pruefvermerkNr, vertrauensklasseNr != null ? vertrauensklasseNr : 0, grBg);
        mwd.setBgFactor(factorBg);
        return mwd;
    }

    /**
     * Sends messages to the tracker when one is set.
     */
    public void log(String message) {
        if (tracker == null) {
            LOGGER.info(message);
        } else {
            tracker.log(message);
        }
    }

}
