/*
 * A command panel whose "Zuordnen..." button is enabled only while the master table has exactly
 * one selected row. The button opens a new frame of the same view, configured with a
 * TransferCmdPanel that receives this panel as its parameter. transferRow later copies a source
 * row into the master's base row following the copy description given to parseParams, then
 * refreshes the view model. close detaches the selection listener that init installs.
 */
package garvenor.dt.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.CopyDesc;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class AssignCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AssignCmdPanel.class);

    /**
     * A one-element array so that close can reach the listener created inside the anonymous
     * action's initializer.
     */
    private final ListSelectionListener[] listSelectionListener = new ListSelectionListener[1];
    private String copyDesc;
    private JPanel customCmdPanel;
    private JPanel standardCmdPanel;
    /**
     * Non-string parameters are ignored, leaving copyDesc null, and then transferRow does nothing.
     */
    public void parseParams(Object params) {
        if (params instanceof String) {
            copyDesc = params.toString();
        }
    }
    public void init() {
        customCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        standardCmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        setLayout(new BorderLayout());
        add(customCmdPanel, BorderLayout.WEST);
        add(standardCmdPanel, BorderLayout.EAST);
        customCmdPanel.add(new JXButton(new AbstractAction("Zuordnen...") {

            private static final long serialVersionUID = 1L;

            {
                // Adjusting events are skipped; the button keeps its initial enabled state until
                // the first completed selection change.
                listSelectionListener[0] = event -> {
                    if (!event.getValueIsAdjusting()) {
                        setEnabled(1 == getViewPanel().getMaster().getJTable().getSelectedRowCount());
                    }
                };
                getViewPanel().getMaster().getJTable().getSelectionModel().addListSelectionListener(listSelectionListener[0]);
            }
            @Override public void actionPerformed(ActionEvent event) {
                ViewFrame frame = ViewCreator.getSingleton().createViewFrame(
                        getViewContext(),
                        new ViewParameter(getViewPanel().getViewName(), (ctx, vd) -> {
                            vd.setSelectFirst(true);
                            vd.setCmdPanelType(TransferCmdPanel.class.getName());
                            // Hands this panel to the transfer panel so that it can call
                            // transferRow back.
                            vd.setCmdPanelParams(AssignCmdPanel.this);
                        }));
                frame.setVisible(true);
            }

        }));
    }
    @Override public void close() {
        getViewPanel().getMaster().getJTable().getSelectionModel().removeListSelectionListener(listSelectionListener[0]);
        super.close();
    }
    void transferRow(final ViewModel srcModel, final int srcRow) {
        if (null != copyDesc) {
            CopyDesc cd = new CopyDesc(getViewContext());
            cd.parseParams(copyDesc);
            ViewModel dstModel = getViewPanel().getViewModel().getMasterModel();
            // The destination is the base row of the master model, and the first tag of the copy
            // description selects what is transferred.
            int dstRow = getViewPanel().getViewModel().getMasterBaseRow();
            cd.transfer(cd.getTag(0), srcModel, srcRow, dstModel, dstRow);
            try {
                // Refresh failures are only logged at debug level and do not undo the copied
                // values.
                getViewPanel().getViewModel().refresh(null);
            } catch (Exception ignored) {
                logger.debug("ignored", ignored);
            }
        }
    }
}
