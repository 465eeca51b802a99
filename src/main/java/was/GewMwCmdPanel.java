/*
 * Supplies the key and info column names for the two column models of the inherited MwCmdPanel.
 * For the GEQUA system type, the info lists gain GCODE and MG_NR for model A and GCODE for model
 * B; otherwise the shorter lists are returned. init only creates the buttons.
 */
package was;

import ofw.MwCmdPanel;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;

public final class GewMwCmdPanel extends MwCmdPanel {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		makeButtons();
	}

	@Override
	protected String[] getKeyColumnModelA() {
		return new String[] { "PNST_NR", "ART_PROBE_NR", "MEDIUM_NR", "PARAMETER_NR", "DIMENSION_NR" };
	}

	@Override
	protected String[] getInfoColumnModelA() {
		// The system type is read on every call, and a new array is built each time, so callers
		// may modify what they receive.
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
			return new String[] { "GEW_NR", "MST_NR", "MST_NAME", "PNST", "KURZNAME", "BEMERKUNG", "GCODE", "MG_NR" };
		} else {
			return new String[] { "GEW_NR", "MST_NR", "MST_NAME", "PNST", "KURZNAME", "BEMERKUNG" };
		}
	}

	@Override
	protected String[] getKeyColumnModelB() {
		return new String[] { "PROB_NR" };
	}

	/**
	 * Returns the same names as getKeyColumnModelB but needs no instance, so the two lists must be
	 * kept in step.
	 */
	public static String[] getKeyColumnModelBStatic() {
		return new String[] { "PROB_NR" };
	}

	@Override
	protected String[] getInfoColumnModelB() {
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
			return new String[] { "GEW_NR", "MST_NR", "MST_NAME", "PNST_NR", "PNST", "TIEFE", "DATUM", "BEMERKUNG", "SCHICHT_NR", "ART_PROBE_NR",
					"MEDIUM_NR", "GCODE" };
		} else {
			return new String[] { "GEW_NR", "MST_NR", "MST_NAME", "PNST_NR", "PNST", "TIEFE", "DATUM", "BEMERKUNG", "SCHICHT_NR", "ART_PROBE_NR",
					"MEDIUM_NR" };
		}
	}
}
