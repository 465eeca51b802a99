// Stand-in for the xcnf host framework's ViewDialog (not the maker's code): a dialog showing one view panel.
package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

import xcnf.core.view.panel.ViewPanel;

public class ViewDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private ViewPanel viewPanel;

    public ViewDialog(Frame owner, boolean modal) {
        super(owner, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void setViewPanel(ViewPanel panel) {
        if (viewPanel != null) {
            getContentPane().remove(viewPanel.getComponent());
        }
        viewPanel = panel;
        getContentPane().add(panel.getComponent(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }
}
