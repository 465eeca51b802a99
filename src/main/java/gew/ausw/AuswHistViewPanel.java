/*
 * A detail-filter view panel that renders its table in switch mode with a configurable switch size
 * and refuses clustered changes with an error dialog. For the GGWL template view it can redirect
 * its WK link to a history view.
 */
package gew.ausw;

import javax.swing.JOptionPane;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.DetailFilterModelMasterPanel;
import xcnf.core.view.panel.ViewPanel;

public final class AuswHistViewPanel extends DetailFilterModelMasterPanel {

    private static final long serialVersionUID = 1L;

    private int switchSize = 1; // default


    public AuswHistViewPanel() {
    }

    @Override
    public void parseParams(final String prepareParams) {
        if (prepareParams != null) {
            String p = parseParams4Parents(prepareParams);
            // The part left by parseParams4Parents must be an integer, or parseInt throws
            // NumberFormatException; without parameters the size stays 1.
            switchSize = Integer.parseInt(p);
        }
    }

    @Override
    protected void finalInit() {
        getCnfTable().setSwitchRendering(true, switchSize);
    }

    @Override
    protected void doClusteredChange() {
        JOptionPane.showMessageDialog(getParentFrame(),
                "in dieser Ansicht nicht möglich!", "Mehrfach-Änderung",
                JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
        // Only the GEW_AUSW_GKL_MASTER_TPL view reuses cached detail panels; every other view
        // builds a new one each time.
        return "GEW_AUSW_GKL_MASTER_TPL".equals(getViewDesc().getViewName())
                ? getCachedDetailPanel(linkDesc, inTabbed)
                : makeNewDetailPanel(linkDesc, inTabbed);
    }

    /**
     * Setzt Ansicht GEW_AUSW_GGWL_TPL in den lesenden Modus
     */
    public void setHistNr(final Long histNr) {

        if (!"GEW_AUSW_GGWL_TPL".equals(getViewName())) {
            return;
        }

        LinkDesc linkDesc = LinkDesc.getByName(getLinkDescs(), "WK");
        if (null != linkDesc) {
            // Changing the found LinkDesc makes later WK detail panels use GEW_WK_HIST, filtered
            // by histNr and the master row's MST_NR.
            linkDesc.detailView = "GEW_WK_HIST";
            linkDesc.whereTemplate = "ZT.HIST_NR=" + histNr + " and ZT.MST_NR= @MST_NR";
        }
    }


}
