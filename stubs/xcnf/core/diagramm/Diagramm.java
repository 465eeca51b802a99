// Stand-in for the xcnf host framework's Diagramm (not the maker's code): a time-series diagram (JFreeChart) of its
// curve descriptions; the diagram is a BDO (title = GEW_BDO.NAME).
package xcnf.core.diagramm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.diagramm.jfreechart.XYKurvenSource;
import xcnf.core.jdbc.SqlExecutor;

public final class Diagramm {

    private final DiagrammBeschreibung beschreibung = new DiagrammBeschreibung();
    private final List<KurvenBeschreibung> kurven = new ArrayList<>();
    private ViewContext viewContext;
    private Long bdoNr;
    private JFreeChart chart;
    private SelectableChartPanel content;

    public void setDiagrammBdoNr(ViewContext ctx, Long bdoNr, String title) {
        this.viewContext = ctx;
        this.bdoNr = bdoNr;
        beschreibung.setTitle(title == null ? "" : title);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    /** Reads the diagram title (the BDO's name) unless one is set. */
    public void loadData(boolean withTitle) {
        if (withTitle && beschreibung.getTitle().isEmpty() && bdoNr != null) {
            try {
                String name = SqlExecutor.selectSingleValue(viewContext, "select NAME from GEW_BDO where BDO_NR=?",
                        String.class, new Object[] {bdoNr});
                beschreibung.setTitle(name == null ? "" : name);
            } catch (Exception exc) {
                org.slf4j.LoggerFactory.getLogger(Diagramm.class).debug("Diagrammtitel fehlt", exc);
            }
        }
    }

    public DiagrammBeschreibung getDiagrammBeschreibung() {
        return beschreibung;
    }

    /** The curve descriptions that buildChart draws (the list may be changed). */
    public List<KurvenBeschreibung> getKurvenBeschreibungen() {
        return kurven;
    }

    /** The chart of the curves (built when there is none yet); null while the diagram has no curves. */
    public JFreeChart getChart() {
        if (chart == null && !kurven.isEmpty()) {
            chart = createChart();
        }
        return chart;
    }

    public JComponent getContent() {
        return content;
    }

    /** Builds the visualization (content) of the chart. */
    public void buildChart() {
        content = new SelectableChartPanel(getChart());
    }

    /** The chart of all curves, laid out as getDiagrammBeschreibung().getMultible() says. */
    private JFreeChart createChart() {
        DateAxis time = new DateAxis("Datum");
        Multiple multiple = beschreibung.getMultible();
        CombinedDomainXYPlot combined = new CombinedDomainXYPlot(time);
        XYPlot plot = multiple == Multiple.MULTI_DIAGRAMM ? combined : new XYPlot(null, time, new NumberAxis(), null);
        int index = 0;
        for (KurvenBeschreibung kb : kurven) {
            for (Kurve k : kb.getKurven()) {
                XYItemRenderer renderer = kb.getRenderer(index) instanceof XYItemRenderer r ? r
                        : new XYLineAndShapeRenderer(true, true);
                XYKurvenSource source = (XYKurvenSource) k.getSource();
                if (multiple == Multiple.MULTI_DIAGRAMM) {
                    combined.add(new XYPlot(source, null, new NumberAxis(kb.getName()), renderer));
                } else {
                    plot.setDataset(index, source);
                    plot.setRenderer(index, renderer);
                    if (multiple == Multiple.MULTI_ACHSEN && index > 0) {
                        plot.setRangeAxis(index, new NumberAxis(kb.getName()));
                        plot.mapDatasetToRangeAxis(index, index);
                    }
                }
                index++;
            }
        }
        return new JFreeChart(beschreibung.getTitle(), JFreeChart.DEFAULT_TITLE_FONT, plot, false);
    }

    public void disposeDiagrammVisualization() {
        chart = null;
        content = null;
    }

    public void destroy() {
        kurven.forEach(KurvenBeschreibung::destroy);
        disposeDiagrammVisualization();
    }
}
