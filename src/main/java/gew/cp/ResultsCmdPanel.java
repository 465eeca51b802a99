/*
 * Builds the command bar for a results view: two fixed buttons run masterData's acceptResults and
 * saveResults, with labels from the check modifier. One more button is added for each link of the
 * view that has neither its own button nor a context menu entry. Such a button opens the link's
 * detail view in a frame found or created under a derived id, loads it from the master rows and
 * shows it.
 */
package gew.cp;

import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

class ResultsCmdPanel extends AbstractCmdPanel {
    private static final long serialVersionUID=1L;

    /**
     * Shared with the button actions, which call acceptResults and saveResults on it.
     */
    private final CpMasterData masterData;

    public ResultsCmdPanel(CpMasterData masterData) {
        this.masterData = masterData;
    }

    @Override
    public void init() {
        XJButton button;

        button=new XJButton(true);
        button.setText(masterData.getCheckModifier().getButtonText(CpCheckModifier.Button.UEBERTRAGEN));
        button.addActionListener(
                event -> masterData.acceptResults()
        );
        add(button);
        button=new XJButton(true);
        button.setText(masterData.getCheckModifier().getButtonText(CpCheckModifier.Button.SAVE));
        button.addActionListener(
                event -> masterData.saveResults()
        );
        add(button);

        ViewPanel rvp = getViewPanel();
        // Links that already have a button or a context menu entry are skipped, so each link is
        // offered in one place only.
        for (LinkDesc linkDesc : rvp.getLinkDescs()) {
            if (!linkDesc.hasButton && !linkDesc.contextMenu) {
                addButton(rvp, linkDesc);
            }
        }
    }

    /**
     * Adds a button that opens the given link.
     */
    private void addButton(ViewPanel rvp, final LinkDesc linkDesc) {
        XJButton button=new XJButton(true);
        button.setText(linkDesc.buttonLabel);
        button.addActionListener(
                event -> openLink(rvp, linkDesc)
        );
        add(button);
    }

    /**
     * Opens the detail view of the given link in its own frame.
     */
    private void openLink(ViewPanel rvp, final LinkDesc linkDesc) {
        final ViewFrameGenerator generator=ViewFrameGenerator.generator(getViewContext());
        // create the ViewPanel
        final ViewPanel detailPanel=rvp.makeDetailPanel(linkDesc,false);
        detailPanel.init();
        generator.setViewPanel(detailPanel);
        // display
        final ViewFrame viewFrame=generator.findMakeViewFrame(
                rvp.getParentId()+"."+rvp.getViewName()+"."+linkDesc.linkName,
                false
        );

        // The master rows are set before doRefresh loads the detail data, and the title is read
        // after that load.
        detailPanel.getViewModel().setMasterRows();
        detailPanel.doRefresh(true);
        viewFrame.setTitle(detailPanel.getViewModel().getCurrentTitle());
        viewFrame.setVisible(true);
    }


}
