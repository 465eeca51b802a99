package ofw.bio;

/**
 * The ASTERICS import with HMWB metrics into the MZB evaluation of the samples (OFW_PROBE_AUSW_ZOO) as
 * {@link HMWBAstericsImportPanel} does it: cmd panel of the import view OFW_ASTERICS_IMPORT_HMWB.
 */
public class MzbAstericsImportPanel extends HMWBAstericsImportPanel {

	private static final long serialVersionUID = 1L;

	/** A sample without an MZB evaluation gets its row in OFW_PROBE_AUSW_ZOO, a table of its own here. */
	@Override
	protected String getProbeAuswertungTableName() {
		return "ofw_probe_ausw_zoo";
	}
}
