package was;

/**
 * The ASTERICS import of the samples' evaluation rows (OFW_PROBE_AUSW) as {@link AstericsImportPanel} does it: cmd
 * panel of the import view OFW_ASTERICS_IMPORT.
 */
public class OfwAstericsImportPanel extends AstericsImportPanel {

	private static final long serialVersionUID = 1L;
}
