// Stand-in for the xcnf host framework's ExtCmdPanel (not the maker's code): a command panel built by the subclass's initialize(), optionally next to an embedded command panel named in its params ("<class> [params]").
package xcnf.basicPackage;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class ExtCmdPanel extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;
    private String embeddedParams;
    private AbstractCmdPanel embedded;

    protected abstract JPanel initialize();

    @Override
    public void parseParams(Object params) {
        embeddedParams = params == null ? null : params.toString().trim();
    }

    @Override
    public void init() {
        super.init();
        removeAll();
        setLayout(new BorderLayout());
        add(initialize(), BorderLayout.CENTER);
        if (embeddedParams != null && !embeddedParams.isEmpty()) {
            String[] p = embeddedParams.split("\\s+", 2);
            embedded = ClassLoaderUtils.newInstance(p[0], getViewContext(), null);
            if (p.length > 1) {
                embedded.parseParams(p[1]);
            }
            embedded.setViewPanel(getViewPanel());
            embedded.init();
            add(embedded, BorderLayout.WEST);
        }
    }

    /** The embedded command panel, null if the params name none. */
    public AbstractCmdPanel getEmbeddedPanel() {
        return embedded;
    }

    @Override
    public void start() {
        if (embedded != null) {
            embedded.start();
        }
    }

    @Override
    public void selectionChanged(int[] selected) {
        if (embedded != null) {
            embedded.selectionChanged(selected);
        }
    }
}
