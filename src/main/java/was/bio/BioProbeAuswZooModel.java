/*
 * Evaluation model for zoobenthos. After each real change it copies the expert degradation value
 * that fits the row's HMWB usage into ZK_DEGRADATION_EXPERTE_GES. Any other change triggers two
 * OezCmdPanel refreshes of the row, one with false and one with true, guarded against re-entry by
 * the lock field.
 */
package was.bio;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModels;

public class BioProbeAuswZooModel extends BioProbeAuswModel {

	private static final long serialVersionUID = 1L;

	private static final int KEINE_HMWB_NUTZUNG = 1;

	private boolean lock;

	@ConfigurableConstructor
	public BioProbeAuswZooModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Writing an equal value does nothing, so neither the copy nor the refreshes run.
		if (Objects.equals(value, getValueAt(rowIndex, columnIndex))) {
			return;
		}

		super.setValueAt(value, rowIndex, columnIndex);

		int hmwbZkDegradationExperteIndex = findColumn("HMWB_ZK_DEGRADATION_EXPERTE");
		int zkDegradationExperteIndex = findColumn("ZK_DEGRADATION_EXPERTE");
		if (hmwbZkDegradationExperteIndex != -1 && zkDegradationExperteIndex != -1
				&& (columnIndex == hmwbZkDegradationExperteIndex || columnIndex == zkDegradationExperteIndex)) {
			Integer hmwbNutzung = ViewModels.getValueAt(this, rowIndex, "NUTZUNG_HMWB_NR", Integer.class);
			// A null NUTZUNG_HMWB_NR or a value of 1 selects the plain expert column; any other
			// usage, such as 3, selects the HMWB column. The method returns after the copy, so
			// expert column edits never trigger the refreshes.
			int valueIndex = hmwbNutzung != null && hmwbNutzung != KEINE_HMWB_NUTZUNG
					? hmwbZkDegradationExperteIndex : zkDegradationExperteIndex;
			ViewModels.setValueAtQuietly(this, getValueAt(rowIndex, valueIndex), rowIndex, "ZK_DEGRADATION_EXPERTE_GES");
			return;
		}

		if (lock) {
			return;
		}

		// The lock makes nested setValueAt calls made during the refreshes skip refreshing again.
		lock = true;
		OezCmdPanel.refresh(this, false, rowIndex);
		OezCmdPanel.refresh(this, true, rowIndex);
		lock = false;
	}

}
