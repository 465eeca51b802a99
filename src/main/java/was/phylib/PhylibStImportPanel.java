/*
 * Import panel variant named Phylibs, targeting table ofw_wbt_ergebnis_st and view
 * OFW_WBT_ERGEBNIS_ST.
 */
package was.phylib;

public final class PhylibStImportPanel extends PhylibImportPanel {

    private static final long serialVersionUID = 1L;

    public PhylibStImportPanel() {
        super("ofw_wbt_ergebnis_st", "Phylibs", "OFW_WBT_ERGEBNIS_ST");
    }
}
