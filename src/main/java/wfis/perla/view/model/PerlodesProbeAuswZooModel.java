/*
 * Overwrites derived cells in the shared myValue array whenever rows are loaded, on configure for
 * all rows and after a refresh for only the refreshed rows. A handler resolves column indices once
 * and then runs for each row in parallel. Every write stays inside that row. Besides this, it
 * copies itself by cloning so the subclass survives, and colours the WRRL type and HMWB usage
 * cells pink when the Helper reports a difference between probe and evaluation values.
 */
package wfis.perla.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.Color;
import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioProbeAuswModel;

import wfis.perlodes.Helper;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 *
 * Berechnet abh&auml;ngige Werte (WRRL-Typ 10, HMWB-Nutzung, Spot-Sample) lokal aus den geladenen Werten
 * und schreibt sie in die View zur&uuml;ck.
 *
 */
public abstract class PerlodesProbeAuswZooModel extends BioProbeAuswModel {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PerlodesProbeAuswZooModel.class);
	/**
	 * An NUTZUNG_HMWB_NR_AUSW value of 1, like null, means the HMWB columns are not used.
	 */
	private static final int NO_HMWB_NUTZUNG = 1;
	/**
	 * Compared as a case-insensitive prefix of PTI_SAMPLE_TYPE, so "Spot Sample A" also counts.
	 */
	private static final String SPOT_SAMPLE_PTI_TYPE = "spot sample";

	@ConfigurableConstructor
	protected PerlodesProbeAuswZooModel(@ConfigurableParameter(type=ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	public void configure() {
		// Derived values for every loaded row are filled in before the inherited configuration
		// runs.
		loadDependentValues(IntStream.range(0, getRowCount()));
		super.configure();
	}

	@Override
	protected void refreshHook(final int... refreshedRows) {
		// Only the refreshed rows are recomputed, and the others keep their values.
		loadDependentValues(Arrays.stream(refreshedRows));
		super.refreshHook(refreshedRows);
	}

	private void loadDependentValues(final IntStream rows) {
		// Rows run in parallel. Each invocation writes only into its own row of myValue.
		rows.parallel().forEach(getDependentValueHandler());
	}

	private IntConsumer getDependentValueHandler() {
		// Indices are looked up once per handler instead of once per row.
		final int zkDegradationIndex = findColumn("ZK_DEGRADATION");
		final int hmwbZkDegradationIndex = findColumn("HMWB_ZK_DEGRADATION");
		final int potamonKIndex = findColumn("POTAMON_K");
		final int hmwbPotamonKIndex = findColumn("HMWB_POTAMON_K");
		final int zkDegradaionGesIndex = findColumn("ZK_DEGRADATION_GES");
		final int anzahlTaxaAdGesIndex = findColumn("ANZAHL_TAXA_AD_GES");
		// Columns kept only for WRRL type 10 rows. They are cleared to null otherwise, and missing
		// columns are skipped.
		final int[] wrrlType10DependentColumns = { //
				findColumn("POTAMON_E"), //
				findColumn("PTI_SAMPLE_TYPE"), //
				findColumn("PTI_STDEV"), //
				findColumn("AD_ABD_ANTEIL"), //
				findColumn("ANZAHL_TAXA_AD"), //
				findColumn("MIN_SCORED_TAXA"), //
				findColumn("AD_NEOZOEN_ANTEIL"), //
		};
		// Columns kept only for spot-sample rows. They are cleared to null otherwise.
		final int[] spotSampleDependentColumns = { //
				findColumn("HOMO_KRIT"), //
				findColumn("HOMO_STDEV"), //
				findColumn("HOMO_SICHER"), //
				findColumn("AD_TAXA_VERTEIL"), //
				findColumn("AD_TAXA_M"), //
				findColumn("AD_STDEV_M"), //
		};;
		return rowIndex -> {
			// The int overload copies ZK_DEGRADATION into POTAMON_K for type 10 rows and sets null
			// for others. The same applies to the HMWB pair on the next line.
			myValue[rowIndex][potamonKIndex] = getWrrlType10DependentValue(rowIndex, zkDegradationIndex);
			myValue[rowIndex][hmwbPotamonKIndex] = getWrrlType10DependentValue(rowIndex, hmwbZkDegradationIndex);
			// ZK_DEGRADATION_GES takes the HMWB degradation when an HMWB usage other than 1 is
			// set, and the plain degradation otherwise.
			myValue[rowIndex][zkDegradaionGesIndex] = getWrrlNutzungsDependentValue(rowIndex, "ZK_DEGRADATION",
					"HMWB_ZK_DEGRADATION");
			// For type 10 this is ANZAHL_TAXA_AD. Otherwise it is ANZAHL_FI_TAXA, or null if that
			// column is absent.
			myValue[rowIndex][anzahlTaxaAdGesIndex] = getWrrlType10DependentValue(rowIndex, "ANZAHL_TAXA_AD",
					"ANZAHL_FI_TAXA");
			// PTI_SAMPLE_TYPE is in this list, so a non-type-10 row loses its sample type here.
			// The spot-sample check below then fails, and those columns are nulled too.
			IntStream.of(wrrlType10DependentColumns)
				.filter(columnIndex -> columnIndex >= 0)
				.forEach(columnIndex -> myValue[rowIndex][columnIndex] = getWrrlType10DependentValue(rowIndex, columnIndex));
			IntStream.of(spotSampleDependentColumns)
			.filter(columnIndex -> columnIndex >= 0)
			.forEach(columnIndex -> myValue[rowIndex][columnIndex] = getSpotSampleDependentValue(rowIndex, columnIndex));
		};
	}

	private final Object getWrrlNutzungsDependentValue(final int rowIndex, final String columnName, final String hmwbColumnName) {
		return isHmwbNutzung(rowIndex) ? myValue[rowIndex][findColumn(hmwbColumnName)] : myValue[rowIndex][findColumn(columnName)];
	}

	private final Object getWrrlType10DependentValue(final int rowIndex, final String column10Name, final String columnName) {
		// The fallback column is read through a guard that yields null when findColumn returns -1.
		return isWrrlTyp10(rowIndex) ? myValue[rowIndex][findColumn(column10Name)] : getInternalValueQuietly(rowIndex, findColumn(columnName));
	}

	private Object getWrrlType10DependentValue(final int rowIndex, final int columnIndex) {
		return isWrrlTyp10(rowIndex) ? myValue[rowIndex][columnIndex] : null;
	}

	private Object getSpotSampleDependentValue(final int rowIndex, final int columnIndex) {
		// A null sample type never matches, so the cell becomes null.
		return StringUtils.startsWithIgnoreCase((String) myValue[rowIndex][findColumn("PTI_SAMPLE_TYPE")], SPOT_SAMPLE_PTI_TYPE) ? myValue[rowIndex][columnIndex] : null;
	}

	private Object getInternalValueQuietly(final int rowIndex, final int columnIndex) {
		return columnIndex == -1 ? null : myValue[rowIndex][columnIndex];
	}

	protected final boolean isHmwbNutzung(final int rowIndex) {
		final Integer hmwbNutzung = (Integer) myValue[rowIndex][findColumn("NUTZUNG_HMWB_NR_AUSW")];
		return hmwbNutzung != null && hmwbNutzung != NO_HMWB_NUTZUNG;
	}

	private boolean isWrrlTyp10(final int rowIndex) {
		return isWrrlTyp10(rowIndex, "WRRL_TYP_NR_AUSW");
	}

	private final boolean isWrrlTyp10(final int rowIndex, final String wrrlTypColumnName) {
		// 116 entspricht WRRL-Typ 10
		final Integer wrrlTyp = (Integer) myValue[rowIndex][findColumn(wrrlTypColumnName)];
		return wrrlTyp != null && wrrlTyp == 116;
	}

	@Override
	public ViewModel copy(final int[] selected, final boolean cloneDescs, final boolean simple) {
		if (simple) {
			// The simple copy drops the subclass and fills a plain SimpleViewModel.
			return copy(selected, cloneDescs, new SimpleViewModel(getViewContext()));
		}
		try {
			// Cloning keeps this class and its derived-value behaviour in the copy. A null
			// selection is passed as an empty array.
			final PerlodesProbeAuswZooModel clonedModel = (PerlodesProbeAuswZooModel) clone();
			return ViewModels.fillModelWithSelection(this, clonedModel, selected == null ? new int[0] : selected);
		} catch (final CloneNotSupportedException exc) {
			Loggers.logHandledThrowable(LOGGER, exc);
			// If cloning is unsupported, the failure is logged and the inherited copy is used
			// instead.
			return super.copy(selected, cloneDescs, simple);
		}
	}

	@Override
	public Color getMaskColor(final int rowIndex, final int columnIndex) {
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "WRRL_TYP_NR", "WRRL_TYP_NR_AUSW")) {
			final Object wrrlTypeProbe = ViewModels.getValueAtQuietly(this, rowIndex, "WRRL_TYP_NR");
			final Object wrrlTypeAsterics = ViewModels.getValueAtQuietly(this, rowIndex, "WRRL_TYP_NR_AUSW");
			// Both the probe and evaluation types are read, and the Helper decides with the
			// imported flag whether to warn.
			return Helper.warnWrrlTypeDifference(wrrlTypeProbe, wrrlTypeAsterics, isRowImported(rowIndex)) ? Color.PINK : super.getMaskColor(rowIndex, columnIndex);
		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "NUTZUNG_HMWB_NR", "NUTZUNG_HMWB_NR_AUSW")) {
			final Object nutzungProbe = ViewModels.getValueAtQuietly(this, rowIndex, "NUTZUNG_HMWB_NR");
			final Object nutzungAsterics = ViewModels.getValueAtQuietly(this, rowIndex, "NUTZUNG_HMWB_NR_AUSW");
			return Helper.warnHmwbNutzungsDifference(nutzungAsterics, nutzungProbe, isRowImported(rowIndex)) ? Color.PINK : super.getMaskColor(rowIndex, columnIndex);
		} else {
			return super.getMaskColor(rowIndex, columnIndex);
		}
	}

	private boolean isRowImported(final int rowIndex) {
		// A row counts as imported when SW_VERSION holds any value.
		return ViewModels.getValueAtQuietly(this, rowIndex, "SW_VERSION") != null;
	}
}
