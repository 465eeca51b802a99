// Stand-in for the xcnf host framework's LabeledPairLayout (not the maker's code): two columns, components added
// with the constraint "label" go left, "field" right (stretched), one pair per row.
package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

public class LabeledPairLayout implements LayoutManager2 {

    private static final int GAP = 4;
    private final List<Component> labels = new ArrayList<>();
    private final List<Component> fields = new ArrayList<>();

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if ("label".equals(constraints)) {
            labels.add(comp);
        } else {
            fields.add(comp);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        labels.remove(comp);
        fields.remove(comp);
    }

    private int labelWidth() {
        return labels.stream().mapToInt(c -> c.getPreferredSize().width).max().orElse(0);
    }

    private int rowHeight(int row) {
        int h = row < labels.size() ? labels.get(row).getPreferredSize().height : 0;
        return Math.max(h, row < fields.size() ? fields.get(row).getPreferredSize().height : 0);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int rows = Math.max(labels.size(), fields.size());
        int h = 0;
        for (int r = 0; r < rows; r++) {
            h += rowHeight(r) + GAP;
        }
        int fw = fields.stream().mapToInt(c -> c.getPreferredSize().width).max().orElse(0);
        Insets in = parent.getInsets();
        return new Dimension(in.left + in.right + labelWidth() + 3 * GAP + fw, in.top + in.bottom + h + GAP);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int lw = labelWidth();
        int fx = in.left + lw + 2 * GAP;
        int fw = Math.max(0, parent.getWidth() - in.right - GAP - fx);
        int y = in.top + GAP;
        for (int r = 0; r < Math.max(labels.size(), fields.size()); r++) {
            int h = rowHeight(r);
            if (r < labels.size()) {
                labels.get(r).setBounds(in.left + GAP, y, lw, h);
            }
            if (r < fields.size()) {
                fields.get(r).setBounds(fx, y, fw, h);
            }
            y += h + GAP;
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
