package garvenor.dt.ui;

/**
 * Basisklasse für BDO View Panels.
 */
public class BdoViewPanel extends XViewPanel {

	/**
	 * The only member; this type adds nothing to XViewPanel and serves as the common base of BDO
	 * panels.
	 */
	private static final long serialVersionUID = 1L;
}
