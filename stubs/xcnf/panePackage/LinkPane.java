// Stand-in for the xcnf host framework's LinkPane (not the maker's code): a mask pane showing the linked detail view of the selected master rows.
package xcnf.panePackage;

import java.awt.BorderLayout;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public class LinkPane extends AbstractMaskPane {
    private static final long serialVersionUID = 1L;
    protected ViewModel localLinkPaneViewModel;
    protected ViewPanel localLinkPaneViewPanel;
    protected boolean mustTransfer;
    private ViewPanel masterPanel;

    /** aName is the link name (XCNF_LINK) of the master panel's view. */
    @Override
    public void build(String aName, int displayColumns, ViewPanel viewPanel) {
        myName = aName;
        myDisplayColumns = displayColumns;
        myViewPanel = viewPanel;
        masterPanel = viewPanel;
        dataModel = viewPanel.getViewModel();
        LinkDesc link = viewPanel.getLinkDesc(aName);
        if (link != null) {
            localLinkPaneViewPanel = viewPanel.makeDetailPanel(link, false);
            localLinkPaneViewModel = localLinkPaneViewPanel.getViewModel();
            removeAll();
            setLayout(new BorderLayout());
            add(localLinkPaneViewPanel.getComponent(), BorderLayout.CENTER);
        }
    }

    protected ViewPanel getMasterPanel() {
        return masterPanel;
    }

    @Override
    public void fill(int[] tableRows, FillReason fillReason) {
        if (tableRows == null || tableRows.length == 0) {
            clear();
            return;
        }
        fill(tableRows[0], fillReason != FillReason.VALUE_CHANGED, fillReason == FillReason.REFRESHED);
    }

    @Override
    protected void fill(int row, boolean selectionChanged, boolean refreshed) {
        if (selectionChanged || refreshed) {
            checkMustTransfer(row);
        }
    }

    @Override
    public void clear() {
        if (localLinkPaneViewModel != null) {
            localLinkPaneViewModel.clear();
        }
    }

    /** Shows in the linked view the detail of the master's selected rows, by their link values as they are now. */
    protected void checkMustTransfer(int row) {
        if (localLinkPaneViewModel != null) {
            localLinkPaneViewModel.setMasterRows();
            localLinkPaneViewPanel.refresh();
        }
        mustTransfer = false;
    }

    public boolean mustTransfer() {
        return mustTransfer;
    }
}
