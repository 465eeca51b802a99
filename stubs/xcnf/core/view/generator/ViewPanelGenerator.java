// Stand-in for the xcnf host framework's ViewPanelGenerator (not the maker's code): builds the view panel (PANEL_TYPE or SimpleViewPanel) on the model.
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

@SuppressWarnings("unchecked")
public class ViewPanelGenerator<G extends ViewPanelGenerator<G>> extends ViewModelGenerator<G> {
    protected ViewPanel viewPanel;
    protected ViewPanel masterPanel;
    private Class<? extends AbstractCmdPanel> cmdPanelType;
    private Object cmdPanelParams;

    protected ViewPanelGenerator(ViewContext ctx) {
        super(ctx);
    }

    public static ViewPanelGenerator<?> generator(ViewContext ctx) {
        return new ViewFrameGenerator(ctx);
    }

    /** The panel becomes a detail of master through link. */
    public G setMasterPanel(ViewPanel master, LinkDesc link) {
        masterPanel = master;
        return masterModel(master.getViewModel(), link);
    }

    /** Replaces the configured command panels. */
    public G setCmdPanel(Class<? extends AbstractCmdPanel> type, Object params) {
        cmdPanelType = type;
        cmdPanelParams = params;
        return (G) this;
    }

    public G setViewPanel(ViewPanel panel) {
        viewPanel = panel;
        return setViewModel(panel.getViewModel(), panel.getViewDesc());
    }

    @Override
    public ViewDesc makeViewDesc() {
        ViewDesc desc = super.makeViewDesc();
        if (cmdPanelType != null) {
            desc.setCmdPanelType(cmdPanelType.getName());
            desc.setCmdPanelParams(cmdPanelParams);
        }
        return desc;
    }

    /** The panel with its model, not yet init()ed; the rows are read once the panel is set up. */
    public ViewPanel generateViewPanel() {
        if (viewPanel != null) {
            return viewPanel;
        }
        boolean load = !noData && viewModel == null;
        noData = true;
        ViewModel model = generateViewModel();
        ViewDesc desc = makeViewDesc();
        String type = desc.getPanelType() == null || desc.getPanelType().isBlank()
                ? SimpleViewPanel.class.getName() : desc.getPanelType();
        ViewPanel panel = ClassLoaderUtils.newInstance(type, ctx, desc.getPanelParams());
        panel.setup(ctx, desc, model);
        panel.setMaster(masterPanel != null ? masterPanel : masterModel != null ? masterModel.getViewPanel() : null);
        viewPanel = panel;
        if (load) {
            noData = false;
            readRows(model);
        }
        return panel;
    }
}
