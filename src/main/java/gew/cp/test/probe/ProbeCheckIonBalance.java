/*
 * Checks the ion balance of a sample: the summed anion value must fall within a tolerance band
 * around the summed cation value, both built from getMmolcLiter. The constructor reads the rows of
 * the GEW_CP_IONEN view into DissolvedIon objects and splits them by the sign of their charge into
 * kationList and anionList. A row with charge 0 adds a DissolvedIonH to the cations and a
 * DissolvedIonOH to the anions. checkProbe sums each list and stops with COULD_NOT_CHECK at the
 * first ion whose requirement is not met. Outcomes increment static counters that all instances
 * share and resetChecks sets back to zero.
 */
package gew.cp.test.probe;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.loader.ParameterLoader;
import gew.cp.loader.ParameterLoader.Parameter;
import gew.cp.loader.ProbeData;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;
import gew.cp.test.probe.ion.DissolvedIon;
import gew.cp.test.probe.ion.DissolvedIonH;
import gew.cp.test.probe.ion.DissolvedIonOH;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public final class ProbeCheckIonBalance implements IProbeCheck {

    // ##############################################################################################
    // Static fields
    // ##############################################################################################

    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeCheckIonBalance.class);
    /**
     * Default for optTolerance, applied both as a share of the cation sum and as an absolute
     * offset.
     */
    private final static double DEFAULT_TOLERANCE = 0.2;
    /**
     * Static outcome counters shared by every instance until resetChecks.
     */
    private static int checksPassed = 0;
    private static int checksFaild = 0;
    private static int checksCnC = 0;
    private static int checksSnC = 0;

    // ##############################################################################################
    // Instance Fields
    // ##############################################################################################

    // Konfigurationsfelder
    private double optTolerance = DEFAULT_TOLERANCE;
    /**
     * Both lists are filled only in loadDataFromDb and keep the order of the view rows.
     */
    private final List<DissolvedIon> anionList = new ArrayList<>();
    private final List<DissolvedIon> kationList = new ArrayList<>();
    /**
     * Parameters of rows with non-zero charge, exposed read-only by getRelevantFor.
     */
    private final List<Parameter> parameters = new ArrayList<>();

    // ##############################################################################################
    // Constructor
    // ##############################################################################################

    public ProbeCheckIonBalance(ViewContext viewContext, ParameterLoader parLoader) throws IOException {
        // Loading happens during construction, so an IOException aborts construction.
        this.loadDataFromDb(viewContext, parLoader);
    }

    // ##############################################################################################
    // public methods
    // ##############################################################################################

    @Override
    public CheckType getCheckType() {
        return CheckType.FULL;
    }

    /**
     * mwDesc is not used. Cations are checked first, so a missing required cation is reported even
     * when an anion is also missing.
     */
    @Override
    public IGenericCheckResult checkProbe(MwDesc mwDesc, ProbeData probe) {

        double katIonSum = 0;
        for (DissolvedIon ion : this.kationList) {

            // Any unmet requirement ends the check at once with COULD_NOT_CHECK, and the message
            // names that ion's short name.
            if (!ion.isRequirementMet(probe)) {
                addCnC();
                return new ProbeCheckResult(ResultType.COULD_NOT_CHECK, "IB: Kein '" + ion.parameter.shortName + "'\n",
                        "IB ");
            }

            katIonSum += ion.getMmolcLiter(probe);
        }

        double anIonSum = 0;
        for (DissolvedIon ion : this.anionList) {

            if (!ion.isRequirementMet(probe)) {
                addCnC();
                return new ProbeCheckResult(ResultType.COULD_NOT_CHECK, "IB: Kein '" + ion.parameter.shortName + "'\n",
                        "IB ");
            }

            // Anion values are subtracted rather than added, and the result must still land inside
            // the band around katIonSum.
            anIonSum -= ion.getMmolcLiter(probe);
        }

        // Example: katIonSum = 5.0 with optTolerance = 0.2 gives a tolerance of 1.2 and the band
        // (3.8, 6.2).
        double tolerance = (katIonSum * this.optTolerance + this.optTolerance);
        double min = katIonSum - tolerance;
        double max = katIonSum + tolerance;

        String reason = String.format("IB: Anionen [%s] Kationen [%s] - %s%%", Utilities.formatDouble(anIonSum, 3),
                Utilities.formatDouble(katIonSum, 3), Utilities.formatDouble(this.optTolerance * 100, 3));

        // Both bounds are strict, so a value exactly on min or max fails.
        if (min < anIonSum && max > anIonSum) {
            addPassed();
            return new ProbeCheckResult(ResultType.PASSED, reason, "IB ");
        } else {
            addFailed();
            return new ProbeCheckResult(ResultType.FAILED, reason, "IB ");
        }

    }

    /**
     * Returns a read-only view of the parameters collected in loadDataFromDb.
     */
    @Override
    public List<Parameter> getRelevantFor() {
        return Collections.unmodifiableList(this.parameters);
    }

    // ##############################################################################################
    // private methods
    // ##############################################################################################

    private void loadDataFromDb(ViewContext viewContext, ParameterLoader parLoader) throws IOException {

        LOGGER.info("Loading Analytische Unstimmigkeiten (compare) checks.");

        ViewModel viewModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_CP_IONEN");
        viewModel.refresh(null);

        int rows = viewModel.getRowCount();
        int colParNr = viewModel.findColumn("ION_PAR_NR");
        int colDensity = viewModel.findColumn("DENSITY");
        int colCharge = viewModel.findColumn("CHARGE");
        int colConductivity = viewModel.findColumn("COND");
        int colRequired = viewModel.findColumn("REQUIRED");

        for (int row = 0; row < rows; row++) {

            // Cells are cast straight to boxed types, so a null or differently typed cell throws.
            int parNr = (int) viewModel.getValueAt(row, colParNr);
            double density = (double) viewModel.getValueAt(row, colDensity);
            int charge = (int) viewModel.getValueAt(row, colCharge);
            double conductivity = (double) viewModel.getValueAt(row, colConductivity);
            boolean required = (boolean) viewModel.getValueAt(row, colRequired);
            Parameter param = parLoader.getParameter(parNr);
            // An ion is built for every row, but for charge 0 it is dropped in favour of the H/OH
            // pair.
            DissolvedIon ion = new DissolvedIon(param, charge, density, conductivity, required);

            // The sign of the charge chooses the list; parameters of rows with charge 0 are not
            // added to parameters.
            if (charge > 0) {
                this.kationList.add(ion);
                this.parameters.add(param);
            } else if (charge < 0) {
                this.anionList.add(ion);
                this.parameters.add(param);
            } else {
                this.kationList.add(new DissolvedIonH(param, required));
                this.anionList.add(new DissolvedIonOH(param, required));
            }

        }

        // Logs the number of view rows; each row with charge 0 produces two list entries.
        LOGGER.info("Loaded {} ions.", rows);
    }

    // ##############################################################################################
    // Modifier
    // ##############################################################################################

    @Override
    public IGenericCheckResult modifyResultFor(CpCheckModifier modifier, MwDesc mwDesc,
            IGenericCheckResult originalResult) {
        // Passes this check, the measurement and the original result to the modifier and returns
        // whatever it produces.
        return modifier.modifyResult(this, mwDesc, originalResult);
    }

    // ##############################################################################################
    // Getter & setter
    // ##############################################################################################

    public double getOptTolerance() {
        return this.optTolerance;
    }

    public void setOptTolerance(double optTolerance) {
        // The value is used from the next checkProbe call without any range check.
        this.optTolerance = optTolerance;
    }

    // ##############################################################################################
    // Static Methods / Modifier
    // ##############################################################################################

    public static void addFailed() {
        checksFaild++;
    }

    public static void addPassed() {
        checksPassed++;
    }

    public static void addCnC() {
        checksCnC++;
    }

    public static void addSnC() {
        checksSnC++;
    }

    /**
     * Sets all four counters to zero; checkProbe itself never increments the SnC counter.
     */
    public static void resetChecks() {
        checksCnC = 0;
        checksFaild = 0;
        checksPassed = 0;
        checksSnC = 0;
    }

    public static int getChecksPassed() {
        return checksPassed;
    }

    public static int getChecksFaild() {
        return checksFaild;
    }

    public static int getChecksCouldNotCheck() {
        return checksCnC;
    }

    public static int getChecksShouldNotCheck() {
        return checksSnC;
    }

}
