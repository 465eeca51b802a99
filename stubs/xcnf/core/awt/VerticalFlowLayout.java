// Stand-in for the xcnf host framework's VerticalFlowLayout (not the maker's code): lays out components top to
// bottom; hfill stretches them to the width, vfill lets the last one take the remaining height.
package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {

    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private final int align;
    private final int hgap;
    private final int vgap;
    private final boolean hfill;
    private final boolean vfill;

    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
        this.hfill = hfill;
        this.vfill = vfill;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            int n = 0;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    w = Math.max(w, d.width);
                    h += d.height;
                    n++;
                }
            }
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right + 2 * hgap,
                    h + Math.max(0, n - 1) * vgap + in.top + in.bottom + 2 * vgap);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int width = parent.getWidth() - in.left - in.right - 2 * hgap;
            int height = parent.getHeight() - in.top - in.bottom - 2 * vgap;
            int used = preferredLayoutSize(parent).height - in.top - in.bottom - 2 * vgap;
            int free = vfill ? 0 : height - used;
            int y = in.top + vgap + (align == MIDDLE ? free / 2 : align == BOTTOM ? free : 0);
            Component last = null;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    last = c;
                }
            }
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                int w = hfill ? width : Math.min(d.width, width);
                int h = vfill && c == last ? Math.max(d.height, in.top + vgap + height - y) : d.height;
                c.setBounds(in.left + hgap, Math.max(y, in.top), w, h);
                y += h + vgap;
            }
        }
    }
}
