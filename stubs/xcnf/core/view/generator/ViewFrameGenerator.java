// Stand-in for the xcnf host framework's ViewFrameGenerator (not the maker's code): puts the generated view panel into a ViewFrame on the desktop.
package xcnf.core.view.generator;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;
import xcnf.core.view.panel.ViewPanel;

public class ViewFrameGenerator extends ViewPanelGenerator<ViewFrameGenerator> {

    public ViewFrameGenerator(ViewContext ctx) {
        super(ctx);
    }

    public static ViewFrameGenerator generator(ViewContext ctx) {
        return new ViewFrameGenerator(ctx);
    }

    /** A new frame (not yet visible) with the init()ed panel, added to the main window's desktop. */
    public ViewFrame generateViewFrame() {
        ViewPanel panel = generateViewPanel();
        panel.init();
        ViewFrame frame = new ViewFrame(panel);
        ViewDesc desc = panel.getViewDesc();
        if (desc.getFrameModifierType() != null && !desc.getFrameModifierType().isBlank()) {
            ViewFrameModifier m = ClassLoaderUtils.newInstance(desc.getFrameModifierType(), ctx,
                    desc.getFrameModifierParams());
            m.modifyViewFrame(frame);
        }
        JDesktopPane desktop = Global.getDesktop();
        if (desktop != null) {
            int n = desktop.getAllFrames().length;
            desktop.add(frame);
            if (desktop.getWidth() > 0) {
                frame.setSize(Math.min(frame.getWidth(), desktop.getWidth() - 40),
                        Math.min(frame.getHeight(), desktop.getHeight() - 40));
                frame.setLocation(20 * (n % 10), 20 * (n % 10));
            }
        }
        panel.start();
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (java.beans.PropertyVetoException ignored) {
            // stays unselected
        }
        return frame;
    }

    /** The frame with this name on the desktop, else a new one named so. */
    public ViewFrame findMakeViewFrame(String id, boolean reload) {
        JDesktopPane desktop = Global.getDesktop();
        if (desktop != null) {
            for (JInternalFrame f : desktop.getAllFrames()) {
                if (f instanceof ViewFrame && id.equals(f.getName())) {
                    return (ViewFrame) f;
                }
            }
        }
        ViewFrame frame = generateViewFrame();
        frame.setName(id);
        return frame;
    }
}
