/*
 * Checks a sample's measured conductivity against conductivity values computed from its dissolved
 * ions. The constructor reads the rows of the GEW_CP_IONEN view into DissolvedIon objects and
 * resolves three conductivity parameters. Those parameters, together with the ion parameters, form
 * the list that getRelevantFor returns. checkProbe takes the first available conductivity
 * measurement, sums the per-ion contributions into an Is total and a Gl total, corrects each total
 * with a cubic polynomial and compares both against a tolerance band around the measurement. Each
 * outcome increments one of the static counters, which every instance shares and resetChecks sets
 * back to zero.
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

public class ProbeCheckConductivity implements IProbeCheck {

    // ##############################################################################################
    // Static fields
    // ##############################################################################################

    private static final Logger LOGGER = LoggerFactory.getLogger(ProbeCheckConductivity.class);

    // Constants
    private static final int PARAM_NR_CONDUCTIVITY = 1565;
    /**
     * findConductivity tries these parameters in the order vor Ort, then plain, then im Labor.
     */
    private static final int PARAM_NR_CONDUCTIVITY_VOR_ORT = 1729;
    private static final int PARAM_NR_CONDUCTIVITY_IM_LABOR = 1225;
    /**
     * Default for optTolerance. checkProbe uses it both as a share of the measured value and as an
     * absolute offset.
     */
    private final static double DEFAULT_TOLERANCE = 0.2;
    /**
     * Coefficients of the cubic a*x³ + b*x² + c*x, applied to the Is sum after it is scaled by
     * COND_FACTOR. With no constant term, a sum of zero stays zero.
     */
    private static final double A_LF_IS = 0.0000000434;
    private static final double B_LF_IS = -0.000283;
    private static final double C_LF_IS = 1.0699;
    /**
     * Matching coefficients for the Gl sum, which is corrected without being scaled by
     * COND_FACTOR.
     */
    private static final double A_LF_GL = 0.0000000132;
    private static final double B_LF_GL = -0.000142;
    private static final double C_LF_GL = 0.8523;
    private static final double COND_FACTOR = 31.5;

    // fields
    private static int checksPassed = 0;
    /**
     * The outcome counters are static, so they add up across every instance of this class until
     * resetChecks sets them to zero.
     */
    private static int checksFaild = 0;
    private static int checksCnC = 0;
    private static int checksSnC = 0;

    // ##############################################################################################
    // Instance Fields
    // ##############################################################################################

    // Konfigurationsfelder
    private double optTolerance = DEFAULT_TOLERANCE;
    /**
     * Filled once in loadDataFromDb. A row with charge 0 yields two entries, a DissolvedIonH and a
     * DissolvedIonOH, both on that row's parameter.
     */
    private final List<DissolvedIon> ionList = new ArrayList<>();
    /**
     * Holds the ion parameters of rows with non-zero charge, followed by the three conductivity
     * parameters.
     */
    private final List<Parameter> parameters = new ArrayList<>();
    /**
     * findConductivity reads paramNr from each of these three fields, so a null from the loader
     * throws NullPointerException once that lookup step is reached.
     */
    private Parameter condVorOrt;
    private Parameter cond;
    private Parameter condImLabor;

    // ##############################################################################################
    // Constructor
    // ##############################################################################################

    public ProbeCheckConductivity(ViewContext viewContext, ParameterLoader parLoader) throws IOException {
        // All data is loaded during construction, so an IOException during loading aborts
        // construction.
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
     * mwDesc is not used; findConductivity chooses the measurement instead. If no conductivity
     * value exists, the result is COULD_NOT_CHECK and the CnC counter increases.
     */
    @Override
    public IGenericCheckResult checkProbe(MwDesc mwDesc, ProbeData probe) {

        MwDesc condMw = this.findConductivity(probe);
        if (condMw == null) {
            addCnC();
            return new ProbeCheckResult(ResultType.COULD_NOT_CHECK, "LF: Kein LF gemessen.\n", "LF ");
        }

        double condIs = 0;
        double condGl = 0;
        // A missing required ion does not stop the check; it only disables the below-range failure
        // test further down.
        boolean allRequiredFound = true;

        for (DissolvedIon ion : this.ionList) {

            if (!ion.isRequirementMet(probe)) {
                allRequiredFound = false;
                LOGGER.trace("Nicht alle erforderlicht ionen present.");
            }

            // Every ion adds to both sums, even when its requirement is not met.
            double addIs = ion.getLfIs(probe);
            condIs += addIs;
            double addGl = ion.getLfGl(probe);
            condGl += addGl;

            if (LOGGER.isTraceEnabled())
                LOGGER.trace("Ion: {}  c={}  c*z²={}  LF-Is jetzt: {}  c*z={} LF-Gl jetzt: {}.",
                        ion.parameter, ion.getMeasurementValue(probe), Utilities.formatDouble(addIs, 3),
                        Utilities.formatDouble(condIs, 3), Utilities.formatDouble(addGl, 3),
                        Utilities.formatDouble(condGl, 3));

        }

        // Only the Is sum is scaled; for example, a sum of 3.0 becomes 94.5.
        condIs *= COND_FACTOR;

        if (LOGGER.isTraceEnabled())
            LOGGER.trace("LF-Is * {} = {}.", COND_FACTOR, Utilities.formatDouble(condIs, 3));

        // Example: condIs = 100 gives 0.0434 - 2.83 + 106.99 = 104.2034.
        double condIsCorr = A_LF_IS * Math.pow(condIs, 3) + B_LF_IS * Math.pow(condIs, 2) + C_LF_IS * condIs;

        if (LOGGER.isTraceEnabled())
            LOGGER.trace("LF-IsCorr = {}*{}³ + {}*{}² + {}*{} = {}", A_LF_IS, Utilities.formatDouble(condIs, 3),
                    B_LF_IS, Utilities.formatDouble(condIs, 3), C_LF_IS, Utilities.formatDouble(condIs, 3),
                    Utilities.formatDouble(condIsCorr, 3));

        double condGlCorr = A_LF_GL * Math.pow(condGl, 3) + B_LF_GL * Math.pow(condGl, 2) + C_LF_GL * condGl;

        if (LOGGER.isTraceEnabled())
            LOGGER.trace("LF-GlCorr = {}*{}³ + {}*{}² + {}*{} = {}", A_LF_GL, Utilities.formatDouble(condGl, 3), B_LF_GL,
                    Utilities.formatDouble(condGl, 3), C_LF_GL, Utilities.formatDouble(condGl, 3),
                    Utilities.formatDouble(condGlCorr, 3));

        double messwert = condMw.getMesswert();
        // The band grows with the measurement and never drops below optTolerance. With messwert =
        // 100 and optTolerance = 0.2 it is 20.2, giving [79.8, 120.2].
        double tolerance = (messwert * this.optTolerance + this.optTolerance);
        double minLf = messwert - tolerance;
        double maxLf = messwert + tolerance;
        LOGGER.trace("Messwert = {}; Tolerance={} -> {}; Bereich=[{}  {}]", messwert, this.optTolerance, tolerance,
                minLf, maxLf);

        boolean failed = false;
        // A failure needs both corrected values on the same side outside the band; if only one
        // exceeds maxLf, the check passes.
        if (condIsCorr > maxLf && condGlCorr > maxLf)
            failed = true;

        // A too-low result fails only when every required ion was present; otherwise low sums
        // pass.
        if (allRequiredFound && condIsCorr < minLf && condGlCorr < minLf)
            failed = true;

        // %% prints a literal percent sign after the tolerance, which is shown multiplied by 100.
        String reason = String.format("LF=%s;  IsCorr=%s;  GlCorr=%s;  Toleranzbereich: [%s | %s] - %s%%",
                Utilities.formatDouble(messwert, 3), Utilities.formatDouble(condIsCorr, 3),
                Utilities.formatDouble(condGlCorr, 3), Utilities.formatDouble(minLf, 3),
                Utilities.formatDouble(maxLf, 3), Utilities.formatDouble(this.optTolerance * 100, 3));

        if (failed) {
            addFailed();
            return new ProbeCheckResult(ResultType.FAILED, reason, "LF ");
        } else {
            addPassed();
            return new ProbeCheckResult(ResultType.PASSED, reason, "LF ");
        }

    }

    /**
     * Returns a read-only view, so callers cannot change the list built in loadDataFromDb.
     */
    @Override
    public List<Parameter> getRelevantFor() {
        return Collections.unmodifiableList(this.parameters);
    }

    /**
     * The modifier receives this check together with the measurement and the original result, and
     * its return value replaces the result.
     */
    @Override
    public IGenericCheckResult modifyResultFor(CpCheckModifier modifier, MwDesc mwDesc,
            IGenericCheckResult originalResult) {
        return modifier.modifyResult(this, mwDesc, originalResult);
    }

    // ##############################################################################################
    // private methods
    // ##############################################################################################

    private void loadDataFromDb(ViewContext viewContext, ParameterLoader parLoader) throws IOException {

        LOGGER.info("Loading data for conductivity check.");

        ViewModel viewModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_CP_IONEN");
        viewModel.refresh(null);

        int rows = viewModel.getRowCount();
        int colParNr = viewModel.findColumn("ION_PAR_NR");
        int colDensity = viewModel.findColumn("DENSITY");
        int colCharge = viewModel.findColumn("CHARGE");
        int colConductivity = viewModel.findColumn("COND");
        int colRequired = viewModel.findColumn("REQUIRED");

        for (int row = 0; row < rows; row++) {

            // Each cell is cast straight to a boxed type, so a null or differently typed cell
            // throws NullPointerException or ClassCastException.
            int parNr = (int) viewModel.getValueAt(row, colParNr);
            double density = (double) viewModel.getValueAt(row, colDensity);
            int charge = (int) viewModel.getValueAt(row, colCharge);
            double conductivity = (double) viewModel.getValueAt(row, colConductivity);
            boolean required = (boolean) viewModel.getValueAt(row, colRequired);
            Parameter param = parLoader.getParameter(parNr);

            // A row with charge 0 is expanded into separate H and OH ions, and its parameter is
            // not added to parameters.
            if (charge != 0) {
                DissolvedIon ion = new DissolvedIon(param, charge, density, conductivity, required);
                this.ionList.add(ion);
                this.parameters.add(param);
            } else {
                this.ionList.add(new DissolvedIonH(param, required));
                this.ionList.add(new DissolvedIonOH(param, required));
            }

        }

        // These lookups run after the loop, so parameters lists the ion parameters first and the
        // three conductivity parameters last.
        this.condVorOrt = parLoader.getParameter(PARAM_NR_CONDUCTIVITY_VOR_ORT);
        this.cond = parLoader.getParameter(PARAM_NR_CONDUCTIVITY);
        this.condImLabor = parLoader.getParameter(PARAM_NR_CONDUCTIVITY_IM_LABOR);

        this.parameters.add(condVorOrt);
        this.parameters.add(cond);
        this.parameters.add(condImLabor);

        // The logged count is of view rows; ionList has one extra entry for each row with charge
        // 0.
        LOGGER.info("Loaded {} ions.", rows);
    }

    /**
     * Tries the three conductivity parameters in a fixed order and returns the first MwDesc whose
     * value is non-null, or null if none has one. checkProbe depends on that non-null value when
     * it unboxes it.
     */
    private MwDesc findConductivity(ProbeData probe) {
        Parameter condParam = this.condVorOrt;
        MwDesc condMw = probe.getMw(condParam.paramNr);
        if (condMw != null && condMw.getMesswert() != null) {
            LOGGER.trace("LF vor Ort gefunden: {}.", condMw.getMesswert());
            return condMw;
        }

        LOGGER.trace("LF vor Ort nicht gefunden.");

        condParam = this.cond;
        condMw = probe.getMw(condParam.paramNr);
        if (condMw != null && condMw.getMesswert() != null) {
            LOGGER.trace("LF gefunden: {}.", condMw.getMesswert());
            return condMw;
        }

        LOGGER.trace("LF nicht gefunden.");

        condParam = this.condImLabor;
        condMw = probe.getMw(condParam.paramNr);
        if (condMw != null && condMw.getMesswert() != null) {
            LOGGER.trace("LF im Labor gefunden: {}.", condMw.getMesswert());
            return condMw;
        }

        LOGGER.trace("LF im Labor nicht gefunden.");

        return null;
    }

    // ##############################################################################################
    // Getter & setter
    // ##############################################################################################

    public double getOptTolerance() {
        return this.optTolerance;
    }

    /**
     * The value takes effect on the next checkProbe call and is used without any range check.
     */
    public void setOptTolerance(double optTolerance) {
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
     * Sets all four counters to zero, including the SnC counter, which checkProbe never increments
     * itself.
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

    /**
     * The CnC counter counts the COULD_NOT_CHECK results returned by checkProbe.
     */
    public static int getChecksCouldNotCheck() {
        return checksCnC;
    }

    public static int getChecksShouldNotCheck() {
        return checksSnC;
    }

}
