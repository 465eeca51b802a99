/*
 * Fills derived columns of an evaluation table from the WRRL_TYP_NR_AUSW and NUTZUNG_HMWB_NR_AUSW
 * cells of the same row, both when the model is configured and when rows are refreshed. A handler
 * built once per pass resolves the column indices. That handler then runs for each row in a
 * parallel stream and writes only cells of its own row in myValue. Its values come from selector
 * helpers that pick between HMWB and non-HMWB source columns, or keep or clear a cell. A full copy
 * is made from a clone of this model.
 */
package wfis.perla.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.Serial;
import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioProbeAuswZooModel;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class ProbeAuswZooModel extends BioProbeAuswZooModel {

	@Serial
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ProbeAuswZooModel.class);

	/**
	 * Usage code that isHmwbNutzung treats, like null, as no HMWB usage.
	 */
	private static final int NO_HMWB_NUTZUNG = 1;

	@ConfigurableConstructor
	public ProbeAuswZooModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	public void configure() {
		// Derived values for all rows are filled in before the superclass configures, so they are
		// already in place when it runs.
		loadDependentValues(IntStream.range(0, getRowCount()));
		super.configure();
	}

	@Override
	protected void refreshHook(int... refreshedRows) {
		// Only the refreshed rows are recomputed, again before the superclass hook runs.
		loadDependentValues(Arrays.stream(refreshedRows));
		super.refreshHook(refreshedRows);
	}

	private void loadDependentValues(IntStream rows) {
		// getDependentValueHandler is evaluated once, so column lookups happen once per pass and
		// one handler serves every row; running rows in parallel relies on each call writing only
		// its own row.
		rows.parallel().forEach(getDependentValueHandler());
	}

	protected IntConsumer getDependentValueHandler() {
		// Columns which are only dependent on #WRRL_TYP_NR_AUSW
		final int zkDegradationIndex = findColumn("ZK_DEGRADATION");
		final int hmwbZkDegradationSIndex = findColumn("HMWB_ZK_DEGRADATION_S");
		final int potamonKIndex = findColumn("POTAMON_K");
		final int hmwbPotamonSIndex = findColumn("HMWB_POTAMON_S");

		// Columns which are dependent on #WRRL_TYP_NR_AUSW and #NUTZUNG_HMWB_NR_AUSW
		final int fiPtiSicherIndex = findColumn("FI_PTI_SICHER");
		final int zkDegradaionGesIndex = findColumn("ZK_DEGRADATION_GES");
		final int anzahlTaxaAdGesIndex = findColumn("ANZAHL_TAXA_AD_GES");

		// Columns which keep their value only for WRRL-Typ 10 and are cleared otherwise
		final int[] wrrlType10DependentColumns = {
				findColumn("HMWB_POTAMON_E"),
				findColumn("POTAMON_E"),
				findColumn("HMWB_MIN_SCORED_TAXA"),
				findColumn("MIN_SCORED_TAXA"),
				findColumn("AD_NEOZOEN_ANTEIL"),
				findColumn("HMWB_AD_NEOZOEN_ANTEIL"),
				findColumn("HMWB_HOMO_STDEV"),
				findColumn("HOMO_STDEV")
		};
		// Returns a closure over the indices resolved above; the last group skips indices below
		// zero, so absent columns there are ignored.
		return rowIndex -> {
			// POTAMON_K takes the row's ZK_DEGRADATION value when the type code is 116 and becomes
			// null otherwise; HMWB_POTAMON_S does the same from HMWB_ZK_DEGRADATION_S.
			myValue[rowIndex][potamonKIndex] = getWrrlType10DependentValue(rowIndex, zkDegradationIndex);
			myValue[rowIndex][hmwbPotamonSIndex] = getWrrlType10DependentValue(rowIndex, hmwbZkDegradationSIndex);
			// Four-way choice: HMWB usage selects the HMWB pair, then type 116 selects its first
			// name, e.g. HMWB usage with type 116 yields HMWB_PTI_SICHER, and no HMWB usage with
			// another type yields FAUNA_INDEX_SICHER.
			myValue[rowIndex][fiPtiSicherIndex] = getWrrlType10AndHmwbDependentValue(rowIndex,
					"HMWB_PTI_SICHER",
					"HMWB_FAUNA_INDEX_SICHER",
					"PTI_SICHER",
					"FAUNA_INDEX_SICHER");
			myValue[rowIndex][zkDegradaionGesIndex] = getWrrlNutzungsDependentValue(rowIndex, "ZK_DEGRADATION", "HMWB_ZK_DEGRADATION");
			myValue[rowIndex][anzahlTaxaAdGesIndex] = getWrrlType10AndHmwbDependentValue(rowIndex, "HMWB_ANZAHL_TAXA_AD", "HMWB_ANZAHL_FI_TAXA", "ANZAHL_TAXA_AD", "ANZAHL_FI_TAXA");
			// Runs last and overwrites these cells in place: each keeps its value for type 116 and
			// is set to null otherwise.
			IntStream.of(wrrlType10DependentColumns)
					.filter(columnIndex -> columnIndex >= 0)
					.forEach(columnIndex -> myValue[rowIndex][columnIndex] = getWrrlType10DependentValue(rowIndex, columnIndex));
		};
	}

	protected final Object getWrrlNutzungsDependentValue(int rowIndex, String columnName, String hmwbColumnName) {
		return isHmwbNutzung(rowIndex) ? myValue[rowIndex][findColumn(hmwbColumnName)] : myValue[rowIndex][findColumn(columnName)];
	}

	private final Object getWrrlType10AndHmwbDependentValue(int rowIndex, String hmwb10ColumnName, String hmwbColumnName, String column10Name, String columnName) {
		return isHmwbNutzung(rowIndex) ? getWrrlType10DependentValue(rowIndex, "WRRL_TYP_NR_AUSW", hmwb10ColumnName, hmwbColumnName) : getWrrlType10DependentValue(rowIndex, "WRRL_TYP_NR_AUSW", column10Name, columnName);
	}

	/**
	 * For type 116 reads column10Name directly; otherwise it goes through getInternalValueQuietly,
	 * so an absent columnName yields null instead of an index error.
	 */
	protected final Object getWrrlType10DependentValue(int rowIndex, String wrrlTypColumnName, String column10Name, String columnName) {
		return isWrrlTyp10(rowIndex, wrrlTypColumnName) ? myValue[rowIndex][findColumn(column10Name)] : getInternalValueQuietly(rowIndex, findColumn(columnName));
	}

	private Object getWrrlType10DependentValue(int rowIndex, int columnIndex) {
		return isWrrlTyp10(rowIndex) ? myValue[rowIndex][columnIndex] : null;
	}

	private Object getInternalValueQuietly(int rowIndex, int columnIndex) {
		return columnIndex == -1 ? null : myValue[rowIndex][columnIndex];
	}

	/**
	 * Example: a code of null or 1 means no HMWB usage, and any other code, such as 2, means HMWB
	 * usage; the cell must hold an Integer for the cast.
	 */
	protected final boolean isHmwbNutzung(int rowIndex) {
		final Integer hmwbNutzung = (Integer) myValue[rowIndex][findColumn("NUTZUNG_HMWB_NR_AUSW")];
		return hmwbNutzung != null && hmwbNutzung != NO_HMWB_NUTZUNG;
	}

	protected boolean isWrrlTyp10(int rowIndex) {
		return isWrrlTyp10(rowIndex, "WRRL_TYP_NR_AUSW");
	}

	protected final boolean isWrrlTyp10(int rowIndex, String wrrlTypColumnName) {
		final Integer wrrlTyp = (Integer) myValue[rowIndex][findColumn(wrrlTypColumnName)];
		// The null check must come first because comparing with the int literal unboxes the
		// Integer.
		return wrrlTyp != null && wrrlTyp == 116;
	}

	@Override
	public ViewModel copy(final int[] selected, final boolean cloneDescs, final boolean simple) {
		// A simple copy goes into a fresh SimpleViewModel; otherwise this model is cloned and
		// filled with the selected rows, with a null selection passed on as an empty array.
		if (simple) {
			return copy(selected, cloneDescs, new SimpleViewModel(getViewContext()));
		} else {
			try {
				final var clonedModel = (ProbeAuswZooModel) clone();
				return ViewModels.fillModelWithSelection(this, clonedModel, selected == null ? new int[0] : selected);
			} catch (CloneNotSupportedException exc) {
				Loggers.logHandledThrowable(LOGGER, exc);
				return super.copy(selected, cloneDescs, simple);
			}
		}
	}

}
