// Stand-in for the xcnf host framework's SelectableChartPanel (not the maker's code): a chart panel in which a click
// on a point of a selectable curve selects it (Ctrl: adds to the selection); the listeners get the keys
// (ViewModel.getKeys) of all selected rows.
package xcnf.core.diagramm.jfreechart;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;

import xcnf.core.diagramm.KeySelectionListener;
import xcnf.core.view.model.ViewModel;

public class SelectableChartPanel extends ChartPanel {

    private static final long serialVersionUID = 1L;
    private final transient List<KeySelectionListener> listeners = new ArrayList<>();

    public SelectableChartPanel(JFreeChart chart) {
        super(chart);
        addChartMouseListener(new ChartMouseListener() {
            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                clicked(event);
            }

            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
            }
        });
    }

    public void addMesswertSelectionListener(KeySelectionListener listener) {
        listeners.add(listener);
    }

    /** The selection was changed from outside: redraw. */
    public void selectionChanged() {
        if (getChart() != null) {
            getChart().fireChartChanged();
        }
        repaint();
    }

    private void clicked(ChartMouseEvent event) {
        if (!(event.getEntity() instanceof XYItemEntity item) || !(item.getDataset() instanceof KurvenSource source)
                || !source.isSelectable()) {
            return;
        }
        boolean add = (event.getTrigger().getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
        List<KurvenSource> sources = sources();
        if (!add) {
            sources.forEach(s -> clear(s));
        }
        source.setSelection(item.getSeriesIndex(), item.getItem(),
                !add || !source.isSelected(item.getSeriesIndex(), item.getItem()));
        List<Object[]> keys = new ArrayList<>();
        for (KurvenSource s : sources) {
            ViewModel model = s.getViewModel();
            for (int row = 0; model != null && row < model.getRowCount(); row++) {
                if (s.isSelected(0, row)) {
                    keys.add(model.getKeys(row));
                }
            }
        }
        selectionChanged();
        listeners.forEach(l -> l.selectionChanged(keys));
    }

    private static void clear(KurvenSource s) {
        ViewModel model = s.getViewModel();
        for (int row = 0; model != null && row < model.getRowCount(); row++) {
            s.setSelection(0, row, false);
        }
    }

    private List<KurvenSource> sources() {
        List<KurvenSource> result = new ArrayList<>();
        if (getChart() != null && getChart().getPlot() instanceof XYPlot plot) {
            List<XYPlot> plots = plot instanceof CombinedDomainXYPlot c ? c.getSubplots() : List.of(plot);
            for (XYPlot p : plots) {
                for (int i = 0; i < p.getDatasetCount(); i++) {
                    if (p.getDataset(i) instanceof KurvenSource s && s.isSelectable()) {
                        result.add(s);
                    }
                }
            }
        }
        return result;
    }
}
