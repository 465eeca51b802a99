/*
 * Builds and holds the sample checks for each measured parameter, and prints and resets their pass
 * and fail counts. loadChecksFromDb fills it: it adds one general check, reads range rows and then
 * compare rows from two views, and adds the ion balance and conductivity checks when the options
 * ask for them. Each probe check is filed under every parameter it names. Generic checks come from
 * a shared list that is copied into a parameter's list the first time that parameter is looked up.
 */
package gew.cp.test.probe;

import gew.cp.CheckOptions;
import gew.cp.loader.ParameterLoader;
import gew.cp.loader.ParameterLoader.Parameter;
import gew.cp.test.IGenericCheck;
import gew.cp.utils.GroovyCheckerCP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public class ProbeCheckManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProbeCheckManager.class);

	/**
	 * A check relevant for several parameters sits in each of their lists as the same instance.
	 */
	private final Map<Parameter, List<IProbeCheck>> probeTestsPerParameter = new HashMap<>();
	/**
	 * Each list starts as a copy of generalChecks made on the first lookup for that parameter, and
	 * registerGenericCheck appends to every list made so far.
	 */
	private final Map<Parameter, List<IGenericCheck>> genericTestsPerParameter = new HashMap<>();
	private final List<IGenericCheck> generalChecks = new ArrayList<>();

	/**
	 * The BestimmungsGrenzeCheck goes straight into generalChecks, so parameter lists made by
	 * earlier getGenericChecksForParameter calls do not get it. Call this before any lookups, and
	 * only once, or every check is added again.
	 */
	public void loadChecksFromDb(final ViewContext viewContext, final ParameterLoader parLoader,
			final CheckOptions options) throws IOException {
		// load quantitativ, range, compare checks to check from Db

		generalChecks.add(new BestimmungsGrenzeCheck("MESSWERT", "BG", "MW_KNZ_NR"));

		loadRangeChecks(viewContext, parLoader);
		loadCompareChecks(viewContext, parLoader);

		if (options.isUseParamChecks()) {
			final ProbeCheckIonBalance ionBalanceCheck = new ProbeCheckIonBalance(viewContext, parLoader);
			ionBalanceCheck.setOptTolerance(options.getIbTolerance());
			registerCheck(ionBalanceCheck);

			final ProbeCheckConductivity conductivityCheck = new ProbeCheckConductivity(viewContext, parLoader);
			conductivityCheck.setOptTolerance(options.getLfTolerance());
			registerCheck(conductivityCheck);
		}
	}

	private void loadCompareChecks(final ViewContext viewContext, final ParameterLoader parLoader) throws IOException {
		LOGGER.info("Loading Analytische Unstimmigkeiten (compare) checks.");
		final ViewModel viewModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_CP_AU_PARAMS");
		viewModel.refresh(null);
		final int rows = viewModel.getRowCount();
		final int colSmallParNr = viewModel.findColumn("SMALL_PAR_NR");
		final int colLargeParNr = viewModel.findColumn("LARGE_PAR_NR");
		final int colScript = viewModel.findColumn("SCRIPT");

		// Runs before the loop, so the checker is set up for this view before any compare check is
		// built from a row's script.
		GroovyCheckerCP.initialiseForView(viewContext.getDataSource(), viewModel.getViewDesc().getViewName());

		for (int row = 0; row < rows; row++) {
			// The casts unbox at once, so an empty cell throws NullPointerException and stops the
			// loading.
			final int smallParNr = (Integer) viewModel.getValueAt(row, colSmallParNr);
			final int largeParNr = (Integer) viewModel.getValueAt(row, colLargeParNr);
			final String script = (String) viewModel.getValueAt(row, colScript);

			final Parameter small = parLoader.getParameter(smallParNr);
			final Parameter large = parLoader.getParameter(largeParNr);
			// registerCheck files the check under each parameter from getRelevantFor, for example
			// under both the small and the large parameter.
			registerCheck(new ProbeCheckCompare(small, large, script));
		}
		// The count is the row count, since each row makes exactly one check.
		LOGGER.info("Loaded {} compare checks.", rows);
	}

	private void loadRangeChecks(final ViewContext viewContext, final ParameterLoader parLoader) throws IOException {
		LOGGER.info("Loading Vertrauensgrenze (range) checks.");
		final ViewModel viewModel = ViewModelGenerators.generateViewModel(viewContext, "GEW_CP_VB_PARAMS");
		viewModel.refresh(null);

		final int rows = viewModel.getRowCount();
		final int colParNr = viewModel.findColumn("PARAMETER_NR");
		final int colMediumNr = viewModel.findColumn("MEDIUM_NR");
		final int colMinValue = viewModel.findColumn("VB_MIN_VALUE");
		final int colMaxValue = viewModel.findColumn("VB_MAX_VALUE");
		final int colAbsolut = viewModel.findColumn("GRENZE_ABSOLUT");

		for (int row = 0; row < rows; row++) {
			final int parNr = (Integer) viewModel.getValueAt(row, colParNr);
			final int mediumNr = (Integer) viewModel.getValueAt(row, colMediumNr);
			final double min = (Double) viewModel.getValueAt(row, colMinValue);
			final double max = (Double) viewModel.getValueAt(row, colMaxValue);
			// This is an unboxing cast like the ones above, so a null GRENZE_ABSOLUT also throws.
			final boolean absolut = (Boolean) viewModel.getValueAt(row, colAbsolut);

			final Parameter param = parLoader.getParameter(parNr);
			registerCheck(new ProbeCheckRange(param, mediumNr, min, max, absolut));
		}
		LOGGER.info("Loaded {} range checks.", rows);
	}

	/**
	 * Never returns null. On a miss it stores a new empty list and returns it, so the caller gets
	 * the live list and its changes show in later lookups.
	 */
	public List<IProbeCheck> getProbeChecksForParameter(final Parameter param) {
		List<IProbeCheck> testList = probeTestsPerParameter.get(param);
		if (testList == null) {
			testList = new ArrayList<>();
			probeTestsPerParameter.put(param, testList);
		}
		return testList;
	}

	/**
	 * On a miss it stores a copy of generalChecks as they stand now. Later registerGenericCheck
	 * calls still reach this list.
	 */
	public List<IGenericCheck> getGenericChecksForParameter(final Parameter param) {
		List<IGenericCheck> testList = genericTestsPerParameter.get(param);
		if (testList == null) {
			testList = new ArrayList<>(generalChecks);
			genericTestsPerParameter.put(param, testList);
		}
		return testList;
	}

	public void registerCheck(final IProbeCheck check) {
		final List<Parameter> relevantFor = check.getRelevantFor();

		for (final Parameter param : relevantFor) {
			addCheckForParameter(param, check);
		}
	}

	/**
	 * Adding the check to generalChecks and to every existing list means parameters looked up
	 * before or after this call both get it.
	 */
	public void registerGenericCheck(final IGenericCheck check) {
		generalChecks.add(check);

		for (final List<IGenericCheck> list : genericTestsPerParameter.values()) {
			list.add(check);
		}
	}

	private void addCheckForParameter(final Parameter param, final IProbeCheck check) {
		final List<IProbeCheck> testList = getProbeChecksForParameter(param);
		testList.add(check);
	}

	/**
	 * The counters are static in each check class, so the figures cover all instances since the
	 * last reset. Resetting after printing starts the next grouping at zero. Should-not-check
	 * counts are reset but not printed.
	 */
	public static void logProbeStats(final ProgressTracker progressTracker, final long groupingNr) {
		progressTracker.info("Probe-/Messstelle-Nr.: " + groupingNr);
		addStatsLine("AU", progressTracker, ProbeCheckCompare.getChecksPassed(),
				ProbeCheckCompare.getChecksCouldNotCheck(), ProbeCheckCompare.getChecksFaild());
		addStatsLine("VB", progressTracker, ProbeCheckRange.getChecksPassed(), ProbeCheckRange.getChecksCouldNotCheck(),
				ProbeCheckRange.getChecksFaild());
		addStatsLine("IB", progressTracker, ProbeCheckIonBalance.getChecksPassed(),
				ProbeCheckIonBalance.getChecksCouldNotCheck(), ProbeCheckIonBalance.getChecksFaild());
		addStatsLine("LF", progressTracker, ProbeCheckConductivity.getChecksPassed(),
				ProbeCheckConductivity.getChecksCouldNotCheck(), ProbeCheckConductivity.getChecksFaild());
		progressTracker.info("\n");

		ProbeCheckCompare.resetChecks();
		ProbeCheckRange.resetChecks();
		ProbeCheckConductivity.resetChecks();
		ProbeCheckIonBalance.resetChecks();
	}

	/**
	 * For example "VB: Passed 3, unchecked 0, failed 1".
	 */
	private static void addStatsLine(final String key, final ProgressTracker progressTracker, final int passed,
			final int cnc, final int failed) {
		final StringBuilder auStats = new StringBuilder(key);
		auStats.append(": Passed ").append(passed);
		auStats.append(", unchecked ").append(cnc);
		auStats.append(", failed ").append(failed);
		progressTracker.info(auStats.toString());
	}

}
