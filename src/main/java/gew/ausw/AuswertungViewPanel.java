/*
 * A simple view panel that offers two lazily created Swing actions for the internal frame that
 * contains it: Schließen closes the frame, Abbrechen discards and disposes it.
 */
package gew.ausw;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Utilities;
import xcnf.core.view.panel.SimpleViewPanel;

public final class AuswertungViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AuswertungViewPanel.class);

    private Action closeAction;
    private Action cancelAction;

    public AuswertungViewPanel() {
    }

    public Action getCloseAction() {
        // The action is created once and cached, so repeated calls return the same action.
        if (closeAction == null) {
            final Component comp = this;
            closeAction = new AbstractAction("Schließen") {
                private static final long serialVersionUID = 1L;
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    // The frame is looked up at click time from this panel's place in the
                    // component tree.
                    JInternalFrame parentFrame = Utilities.getParentJInternalFrame(comp);
                    try {
                        parentFrame.setClosed(true); // kein dispose noetig
                    } catch (PropertyVetoException ignored) {
                        // A veto of the close is only logged, and the frame stays open.
                        logger.warn("ignored Exception", ignored);
                    }
                }

            };
        }
        return closeAction;
    }

    public Action getCancelAction() {
        if (cancelAction == null) {
            final Component comp = this;
            cancelAction = new AbstractAction("Abbrechen") {
                private static final long serialVersionUID = 1L;
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    JInternalFrame parentFrame = Utilities.getParentJInternalFrame(comp);
                    // discardClose runs before the frame is disposed, unlike the close action,
                    // which goes through setClosed and can be vetoed.
                    discardClose();
                    parentFrame.dispose();
                }

            };
        }
        return cancelAction;
    }

}
