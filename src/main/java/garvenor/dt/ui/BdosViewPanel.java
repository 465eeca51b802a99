package garvenor.dt.ui;

import java.util.Iterator;

/**
 * ViewPanel für BDOs.
 * <p>
 * Kopieren und Löschen werden sofort festgeschrieben.
 * </p>
 */
public final class BdosViewPanel extends AbstractBdosViewPanel {

	private static final long serialVersionUID = 1L;

	@Override
	void parseAdditionalParams(Iterator<String> splittedRemainingParams) {
		// Takes the control-down map type from the next remaining parameter, or uses MULTIPLE when
		// none is left.
		ControlDownMapType defaultMapType = ControlDownMapType.MULTIPLE;
		// valueOf throws IllegalArgumentException for any name that is not a ControlDownMapType
		// constant.
		setControlDownMapType(splittedRemainingParams.hasNext() ? ControlDownMapType.valueOf(
				splittedRemainingParams.next()) : defaultMapType);
	}

	@Override
	protected int doInsertCopy() {
		// The copy is committed before renameBdo runs.
		int newRow = super.doInsertCopy();
		doCommit();
		renameBdo();
		return newRow;
	}

	@Override
	protected int doDelete(boolean usrWarning) {
		int result = super.doDelete(usrWarning);
		doCommit();
		return result;
	}
}
