// Stand-in for the xcnf host framework's ViewFrame (not the maker's code): the internal frame showing one view panel.
package xcnf.core.view.frame;

import java.beans.PropertyVetoException;

import javax.swing.WindowConstants;

import xcnf.core.view.panel.ViewPanel;

public class ViewFrame extends XcnfInternalFrame {
    private static final long serialVersionUID = 1L;

    private final ViewPanel viewPanel;

    public ViewFrame(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
        setTitle(viewPanel.getViewDesc().getViewTitle());
        setContentPane(viewPanel);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent e) {
                close();
            }
        });
        pack();
        if (Boolean.TRUE.equals(vollbild)) {
            try {
                setMaximum(true);
            } catch (PropertyVetoException ignored) {
                // stays at its size
            }
        }
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    /** Closes after asking to save changes. */
    public void close() {
        viewPanel.close();
    }
}
