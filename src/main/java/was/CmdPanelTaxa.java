/*
 * Lets the user add chosen taxa to another view panel. A button press or a double click forwards
 * to that panel's CmdPanelFp2, brings its frame to the front and hides this dialog. setMwPanel
 * must be called before the first insert, since both the frame and the target command panel come
 * from it.
 */
package was;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelTaxa extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelTaxa.class);

    private ViewPanel myMwPanel;
    private JInternalFrame myMwFrame;
    private CmdPanelFp2 cmdPanel;

    @Override
    public void init() {
        final JPanel buttonPanel = new JPanel();
        final XJButton insertButton = new XJButton("Hinzufügen");
        insertButton.addActionListener(event -> doInsert());
        buttonPanel.add(insertButton);

        this.setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * Resolves the target's internal frame once here; the cast requires the panel to be a JPanel.
     */
    void setMwPanel(final ViewPanel mwPanel) {
        myMwPanel = mwPanel;
        myMwFrame = Utilities.getParentJInternalFrame((JPanel) myMwPanel);
    }

    @Override
    public void doubleClick() {
        doInsert();
    }

    /**
     * If selecting the frame is vetoed, the exception is logged and insertTaxa is skipped, but the
     * dialog is hidden in either case.
     */
    private void doInsert() {
        if (cmdPanel == null) {
            loadContext();
        }

        myMwFrame.toFront();
        try {
            myMwFrame.setSelected(true);
            cmdPanel.insertTaxa();
        }
        catch (final PropertyVetoException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
        getViewPanel().getParentDialog().setVisible(false);
    }

    /**
     * Looked up on first use and kept; the target's command panel must be a CmdPanelFp2.
     */
    private void loadContext() {
        cmdPanel = (CmdPanelFp2) myMwPanel.getCmdPanel();
    }
}
