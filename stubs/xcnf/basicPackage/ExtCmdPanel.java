// Stand-in for the xcnf host framework's ExtCmdPanel (not the maker's code): a command panel whose content the subclass builds in initialize().
package xcnf.basicPackage;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class ExtCmdPanel extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    protected abstract JPanel initialize();

    @Override
    public void init() {
        super.init();
        removeAll();
        setLayout(new BorderLayout());
        add(initialize(), BorderLayout.CENTER);
    }
}
