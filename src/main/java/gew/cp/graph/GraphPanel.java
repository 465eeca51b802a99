package gew.cp.graph;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MessreihenKey;
import gew.cp.loader.MessreihenKey.MessreihenKeyFactory;
import gew.cp.loader.MessreihenKeyFactoryRaltanor;
import gew.cp.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.VerticalAlignment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.AxisBounds;
import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.DiagrammBeschreibung;
import xcnf.core.diagramm.KeySelectionListener;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Multiple;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.MovingComponentHolder;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Ansicht für Graphen von Messreihen.
 */
public class GraphPanel extends JPanel implements KeySelectionListener {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logging.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphPanel.class);

    /**
     * Standardwert für angezeigte Maximalanzahl Kurven.
     */
    private static final int MAX_KURVEN_DEFAULT = 4;

    /**
     * Nachricht bei zuviel selektierten Kurven.
     * 
     * 1st arg: Maximale Anzahl Kurven.
     */
    private static final String MAX_KURVEN_WARNING = "Mehr als %d Kurven selektiert. Nicht alle Kurven werden gezeicht.";

    /**
     * Name des BDO.
     */
    private static final String CP_GRAPH_BDO_NAME = "cpGraph";

    /**
     * ERZ_BENUTZER_NR der CP-VM, die das BDO anlegt.
     */
    private static final int CP_GRAPH_ERZ_NR = 999999;

    /**
     * Interne Nummer der Standardkurven (Messreihen).
     */
    private static final int DFLT_KURVE_NR = 0;

    /**
     * Interne Nummer der Vergleichs-Kurven.
     */
    private static final int VGL_KURVE_NR = 1;

    /**
     * Interne Nummer der Raltanor-Kurven.
     */
    private static final int RALTANOR_KURVE_NR = 2;

    /**
     * Standard-Breite des externen Graphen-Fensters.
     */
    private static final int GRAPH_START_WIDTH = 1000;

    /**
     * Standard-Höhe des externen Graphen-Fensters.
     */
    private static final int GRAPH_START_HEIGHT = 700;

    /**
     * Masterplausi-BDO-Nummer.
     */
    private final long masterBdoNr;

    /**
     * Maximale Anzahl anzuzeigender Kurven.
     */
    private int maxKurven = MAX_KURVEN_DEFAULT;

    /**
     * Kontext.
     */
    private final ViewContext viewContext;

    /**
     * Das zu diesem Panel gehörende Diagramm.
     */
    private Diagramm graph;

    /**
     * Das aktuell angezeigte Panel. Muss nicht unbedingt this.graph.getContent sein, da bei einer Fehlermeldung ein leeres
     * JPanel angezeigt werden kann.
     */
    private SelectableChartPanel graphComp;

    /**
     * Manager für die Kurven von Messreihen.
     */
    private KurvenManager kurvenManagerMr;

    /**
     * Manager für die Kurven von Vergleichsmessreihen.
     */
    private KurvenManager kurvenManagerVglMr;

    /**
     * Manager für die Kurven von Pegeln.
     */
    private KurvenManager kurvenManagerRaltanor;

    /**
     * Zum Graphen gehörige Chemieplausi-Ansicht.
     */
    private final ViewPanel panelMessReihen;

    /**
     * Model der Messwertansicht.
     */
    private final ViewModel modelMessReihen;

    /**
     * Zum Graphen gehörige Chemieplausi-Ansicht.
     */
    private final ViewPanel panelVglMessReihen;

    /**
     * Tabelle mit Prüfergebnissen.
     */
    private final ViewPanel panelResults;

    /**
     * GUI-Builder.
     */
    private final GraphPanelGui guiBuilder;

    /**
     * Anzeigelegende.
     */
    private LegendTitle legend;

    /**
     * Titel des View-Kontexts (fuer Fenster-Titel).
     */
    private String contextTitle = "";

    /**
     * Last non-null time-axis range read from the chart. It is reapplied after every rebuild so
     * the user's zoom survives reloading the curves, and it stays null until a chart has reported
     * bounds.
     */
    private AxisBounds lastZoomLevel;

    /**
     * Gemerkte Einstellung über mehrere DIagramme in einer Darstellung.
     */
    private Multiple mergeGraphs = Multiple.MULTI_DIAGRAMM;

    /**
     * Supplies the legend entries. It is read only once, when makeLegend builds the legend.
     */
    private final CpCheckModifier checkModifier;

    /**
     * Erzeugt ein neues Panel.
     *
     * @param masterBdoNr Masterplausi-BDO-Nummer.
     * @param viewContext ViewContext.
     * @param mrPanel ViewPanel mit der Mauptmessreihen-Ansicht.
     * @param vglMrPanel ViewPanel mit der Vergleichsmessreihen-Ansicht.
     * @param resultsPanel ViewPanel mit der Ergebnisse-Ansicht
     * @param checkModifier Liefert die Legenden-Einträge.
     */
    public GraphPanel(final long masterBdoNr, final ViewContext viewContext, final ViewPanel mrPanel,
            final ViewPanel vglMrPanel, final ViewPanel resultsPanel, final CpCheckModifier checkModifier) {
        super();
        this.masterBdoNr = masterBdoNr;
        this.viewContext = viewContext;
        this.panelMessReihen = mrPanel;
        // The main view model is taken once here. Both the main-series manager and the Raltanor
        // manager read from it.
        this.modelMessReihen = this.panelMessReihen.getViewModel();
        this.panelVglMessReihen = vglMrPanel;
        this.panelResults = resultsPanel;
        this.guiBuilder = new GraphPanelGui();
        this.checkModifier = checkModifier;
        // The checked exceptions are wrapped so the constructor fails outright, rather than
        // leaving a panel with no diagram or curve managers.
        try {
            this.buildGraphPanel();
        } catch (IOException | SQLException exc) {
            throw new IllegalStateException(exc);
        }
    }

    /**
     * Setzt den Titel für dieses Panel. Wird im externen Fenster mit ausgegeben.
     *
     * @param contextTitle Titel.
     */
    public void setContextTitle(final String contextTitle) {
        this.contextTitle = contextTitle;
    }

    /**
     * Initialisiert die komplette Anzeige. Lädt auch den BDO für den Graphen und merkt sich dessen BDO-Nummer.
     *
     * @throws java.io.IOException Falls Diagramm nicht angezeigt werde konnte.
     * @throws java.sql.SQLException Falls BDO-Nr für das Diagramm nicht geholt werden konnte.
     */
    private void buildGraphPanel() throws IOException, SQLException {
        this.setLayout(new BorderLayout());
        // initComponents creates the widgets that setWarning and setGraphComponent write into, so
        // it has to run before either is used.
        this.add(this.guiBuilder.initComponents(this));
        // The graph BDO is found by a fixed name and creator number. The one BDO number is then
        // handed to the diagram and to all three curve managers.
        final String query = "select BDO_NR from GEW_BDO where NAME=? and ERZ_BENUTZER_NR=?";
        final Long bdoNr = SqlExecutor.selectSingleValue(this.viewContext, query, Long.class,
                new Object[] { CP_GRAPH_BDO_NAME, CP_GRAPH_ERZ_NR });
        this.graph = new Diagramm();
        this.graph.setDiagrammBdoNr(this.viewContext, bdoNr, null);
        this.graph.loadData(true);
        // All three managers share the one Diagramm and are told apart by curve numbers 0, 1 and
        // 2. The Raltanor manager reads the same main view model, but with "MW_GRAPH_RALTANOR"
        // instead of "MW_GRAPH".
        this.kurvenManagerMr = new KurvenManager(this.masterBdoNr, bdoNr, this.graph, this.modelMessReihen, "MW_GRAPH", DFLT_KURVE_NR);
        // Only the main-series curves are selectable, which matches setSelection passing the
        // selection to this manager alone.
        kurvenManagerMr.setSelectable(true);
        this.kurvenManagerVglMr = new KurvenManager(this.masterBdoNr, bdoNr, this.graph,
                this.panelVglMessReihen.getViewModel(), "MW_GRAPH", VGL_KURVE_NR);
        this.kurvenManagerRaltanor = new KurvenManager(this.masterBdoNr, bdoNr, this.graph, this.panelMessReihen.getViewModel(),
                "MW_GRAPH_RALTANOR", RALTANOR_KURVE_NR);
    }

    /**
     * Schiebt das Graph-Panel in ein externes Fenster.
     */
    public void pushGraphToFrame() {
        final JFrame graphFrame = new JFrame("Chemieplausibilisierung: " + this.contextTitle + " - Grafik");
        graphFrame.setIconImage(Global.getMainFrame().getIconImage());
        final MovingComponentHolder frameGraphHolder = new MovingComponentHolder(this);
        graphFrame.add(frameGraphHolder);
        graphFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        graphFrame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(final WindowEvent evt) {
                // Detaches this panel from the holder once the frame has been disposed.
                frameGraphHolder.setClient(null);
            }
        });
        // When the holder reports its component moved elsewhere, the frame is disposed, and that
        // disposal in turn fires windowClosed above.
        frameGraphHolder.addMovingComponentListener(graphFrame::dispose);
        graphFrame.pack();
        // setSize after pack overrides the packed size with the fixed start size of 1000 x 700.
        graphFrame.setSize(GRAPH_START_WIDTH, GRAPH_START_HEIGHT);
        graphFrame.setVisible(true);
    }

    /**
     * Removes all curves and shows an empty panel. The list is fetched before destroy() so the
     * same list object is emptied afterwards. An empty JPanel is passed instead of null, so the
     * "Keine Daten selektiert." label is not shown, and graphComp keeps its old reference.
     */
    public void clearGraph() {
        final List<KurvenBeschreibung> kbs = this.graph.getKurvenBeschreibungen();
        this.graph.destroy();
        kbs.clear();
        this.guiBuilder.setGraphComponent(new JPanel());
    }

    /**
     * Lädt die Diagrammdaten mit allen Kurven und Einstellungen neu.
     */
    public void updateGraph() {
        try {
            final DiagrammBeschreibung diagrammBeschreibung = this.graph.getDiagrammBeschreibung();
            // The merge setting is applied before the curves are collected and the chart is
            // rebuilt.
            diagrammBeschreibung.setMultible(this.mergeGraphs);
            final List<KurvenBeschreibung> kbs = this.graph.getKurvenBeschreibungen();
            // kbs is the diagram's own list. It is emptied here and refilled in place by
            // addKurvenToGraph.
            kbs.clear();
            
            // Only the main table is checked, and the comparison is strict. With maxKurven 4, four
            // selected rows are drawn, while five rows give the warning, clear the graph and draw
            // nothing.
            final int selRowCount = this.panelMessReihen.getJTable().getSelectedRowCount();
            if (selRowCount > this.maxKurven) {
                setWarning(String.format("Mehr als %d Reihen selektiert. Grafik nicht dargestellt.", this.maxKurven));
                clearGraph();
                return;
            } else {
                // Clears an earlier warning. addKurvenToGraph may set the warning again further
                // down.
                setWarning(null);
            }
            
            // The zoom is read from the old chart before it is disposed. If no bounds are
            // available, the previous lastZoomLevel is kept.
            JFreeChart chart = this.graph.getChart();
            final AxisBounds domainBounds = Utils.getDomainBounds(chart);
            if (domainBounds != null) {
                this.lastZoomLevel = domainBounds;
            }
            this.graph.disposeDiagrammVisualization();
            // One key factory serves both the main series and the comparison series. Raltanor
            // curves use their own factory.
            final MessreihenKeyFactory mrKeyFac = new MessreihenKey.MessreihenKeyFactory();
            this.gatherCurvesFromModel(this.panelMessReihen, this.kurvenManagerMr, mrKeyFac);
            // Curves share one budget, taken in this order: main, comparison, Raltanor. Example:
            // with maxKurven 4 and 3 main curves, the comparison series gets 1. Raltanor then gets
            // 0 and sets the warning if it has any curve.
            int kurvenCount = this.addKurvenToGraph(this.kurvenManagerMr.getKurvenBeschreibungen(), this.maxKurven, kbs);

            if (this.guiBuilder.isVergleichsMessreihenSelected()) {
                this.gatherCurvesFromModel(this.panelVglMessReihen, this.kurvenManagerVglMr, mrKeyFac);
                kurvenCount += this.addKurvenToGraph(this.kurvenManagerVglMr.getKurvenBeschreibungen(), this.maxKurven - kurvenCount,
                        kbs);
            }
            if (this.guiBuilder.isRaltanorSelected()) {
                final MessreihenKeyFactory mrKeyFacRaltanor = new MessreihenKeyFactoryRaltanor();
                this.gatherCurvesFromModel(this.panelMessReihen, this.kurvenManagerRaltanor, mrKeyFacRaltanor);
                kurvenCount += this.addKurvenToGraph(this.kurvenManagerRaltanor.getKurvenBeschreibungen(), this.maxKurven - kurvenCount,
                        kbs);
            }
            LOGGER.debug("Added {} curves to graph.", kurvenCount);
            // Markers are added only through the main-series manager.
            this.kurvenManagerMr.addMarkers(this.guiBuilder.isDomainMarkersSelected(), this.guiBuilder.isRangeMarkersSelected());

            // The chart is fetched again because the previous reference belonged to the disposed
            // visualization.
            chart = this.graph.getChart();
            Utils.setPlotDrawingSupplier(chart);
            Utils.setDomainBounds(chart, this.lastZoomLevel);
            
            // The legend is built once and reused across rebuilds.
            if (this.legend == null) {
                makeLegend();
            }
            if (chart != null) {
                // SERIES matches no case, so the chart is left as it is.
                switch (guiBuilder.getLegendSelected()) {
                    case ALL:
                        chart.addLegend(this.legend);
                        break;
                    case OFF:
                        chart.removeLegend();
                        break;
                }
            }
            this.insertGraphIntoPanel();
        } catch (final Exception exc) {
            // Every failure is reported through Global.err and not rethrown, so the calling action
            // listeners never see an exception.
            Global.err(this.viewContext, "Problem bei laden Diagramm.", exc);
        }
    }

    /**
     * Bereitet die Anzeigelegende vor.
     */
    private void makeLegend() {
        // Legenden-Einträge liefert der CheckModifier.
        final LegendItemSource legendSource = checkModifier::getLegendItemsExtra;
                    
        // The legend asks checkModifier for its items when it is laid out, not here.
        this.legend = new LegendTitle(legendSource);
        this.legend.setPosition(RectangleEdge.RIGHT);
        this.legend.setVerticalAlignment(VerticalAlignment.TOP);
    }

    /**
     * Fügt Kurven zum Diagramm hinzu.
     *
     * @param kurvenBeschreibungen Kurvenliste
     * @param maxCount Anzahl zusätzlicher Kurven
     * @param kbs Liste für Kurvenbeschreibungen.
     * @return Anzahl der hinzugefügten Kurven
     */
    private int addKurvenToGraph(final Collection<KurvenBeschreibung> kurvenBeschreibungen, final int maxCount,
            final List<KurvenBeschreibung> kbs) {
        // Adds at most maxCount curves. A maxCount of zero or less adds nothing and sets the
        // warning only if the collection has an entry. The warning quotes the overall maxKurven,
        // not maxCount.
        int kurvenCount = 0;
        for (final KurvenBeschreibung kurve : kurvenBeschreibungen) {
            if (kurvenCount >= maxCount) {
                this.setWarning(String.format(MAX_KURVEN_WARNING, this.maxKurven));
                break;
            }
            kbs.add(kurve);
            kurvenCount++;
        }
        return kurvenCount;
    }

    /**
     * Erzeugt ein Graphen-Panel und schreibt es in die Anzeigefläche.
     */
    private void insertGraphIntoPanel() {
        this.graph.buildChart();
        final JComponent comp = this.graph.getContent();
        // The selection listener is attached only to a SelectableChartPanel. With any other
        // content, graphComp keeps its earlier value.
        if (comp instanceof SelectableChartPanel) {
            this.graphComp = (SelectableChartPanel) comp;
            this.graphComp.addMesswertSelectionListener(this);
        }
        this.guiBuilder.setGraphComponent(comp);
    }

    /**
     * Gestattet die Auswahl von Mr-Kurven. Raltanor-und Vgl-Kurven können nicht selektiert werden.
     *
     * @param selection Auswahl je Messreihe
     */
    public void setSelection(final Map<MessreihenKey, List<Long>> selection) {
        // Only main-series curves take the selection. graphComp must already have been set by an
        // earlier updateGraph.
        this.kurvenManagerMr.setSelection(selection);
        this.graphComp.selectionChanged();
        final JFreeChart chart = this.graph.getChart();
        if (chart != null) {
            chart.fireChartChanged();
        }
    }

    /**
     * Benachrichtigt die Ansicht der Prüf- und Referenzzeiträume, daß sich  die Selektion in der Graphikansicht geändert hat.
     *
     * @param newSelection Neue Auswahl
     */
    @Override
    public void selectionChanged(final List<Object[]> newSelection) {
        final ViewModel viewModel = this.panelResults.getViewModel();
        final JTable table = this.panelResults.getJTable();
        final ListSelectionModel selectionModel = table.getSelectionModel();
        // The clear and the additions are marked as one adjusting sequence, which ends when
        // adjusting is reset below.
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();

        final int rows = viewModel.getRowCount();

        // über alle Zeilen in ViewModel wandern...
        for (int row = 0; row < rows; row++) {
            // Keys are read by model row. Each match is converted to a view row because the table
            // may be sorted or filtered.
            final Object[] key = viewModel.getKeys(row);
            if (Utils.keyInKeyList(newSelection, key)) {
                final int viewRow = table.convertRowIndexToView(row);
                selectionModel.addSelectionInterval(viewRow, viewRow);
            }
        }
        table.getSelectionModel().setValueIsAdjusting(false);

        // This is -1 when no row matched the new selection.
        final int firstSelectedViewRowIndex = table.getSelectedRow();
        table.scrollRectToVisible(new Rectangle(table.getCellRect(firstSelectedViewRowIndex, 0, true)));
        // Event wird nicht weiter propagiert, da dieses View kein SelectionChangeListener ist.
    }

    /**
     * Holt die Kurven aus der Ansicht und schickt sie an den KurvenManager zur Verwaltung.
     *
     * @param viewPanel Ansicht mit den Kurven.
     * @param kurvenManager Manager, der die Kurven erhalten soll.
     * @param messreihenKeyFactory Factory für MesseihenKeys.
     */
    private void gatherCurvesFromModel(final ViewPanel viewPanel, final KurvenManager kurvenManager, final MessreihenKeyFactory messreihenKeyFactory) {
        final ViewModel viewModel = viewPanel.getViewModel();
        final List<MessreihenKey> keys = new ArrayList<>();
        int counter = 0;
        // Model row indices are used, so the view order does not affect which keys are taken.
        final int[] rows = JTables.selectedModelRowsOf(viewPanel.getJTable());
        for (final int row : rows) {
            final MessreihenKey key = messreihenKeyFactory.messreihenKeyFromModel(viewModel, row);
            keys.add(key);
            counter++;
            if (counter > this.maxKurven) {
                break;
            }
        }
        // Called even when nothing is selected, with an empty key list.
        kurvenManager.ensureSet(keys);
    }

    /**
     * Zoomt die Zeitachse auf den Prüfzeitraum und setzt die Werteachse zurück.
     */
    public void zoomToPruefZeitraum() {
        // All three zoom methods take their period from the main-series manager only.
        final AxisBounds zeitraum = this.kurvenManagerMr.getPruefZeitraum();
        final JFreeChart chart = this.graph.getChart();
        Utils.setDomainBounds(chart, zeitraum);
        Utils.resetRangeAxis(chart);
    }

    /**
     * Zoomt die Zeitachse auf den Referenzzeitraum und setzt die Werteachse zurück.
     */
    public void zoomToRefZeitraum() {
        final AxisBounds zeitraum = this.kurvenManagerMr.getRefZeitraum();
        final JFreeChart chart = this.graph.getChart();
        Utils.setDomainBounds(chart, zeitraum);
        Utils.resetRangeAxis(chart);
    }

    /**
     * Zoomt die Zeitachse auf Prüf- und Referenzzeitraum und setzt die Werteachse zurück.
     */
    public void zoomToPruefAndRefZeitraum() {
        final AxisBounds zeitraum = this.kurvenManagerMr.getPruefAndRefZeitraum();
        final JFreeChart chart = this.graph.getChart();
        Utils.setDomainBounds(chart, zeitraum);
        Utils.resetRangeAxis(chart);
    }

    /**
     * Zeigt die gesamte Zeitachse einschließlich Prüf- und Referenzzeitraum und setzt die Werteachse zurück.
     */
    public void resetZoom() {
        final JFreeChart chart = this.graph.getChart();
        // There is nothing to zoom before the first chart exists.
        if (chart == null) {
            return;
        }
        // Clearing the bounds lets the chart compute its automatic range, which is read back on
        // the next line.
        Utils.setDomainBounds(chart, null);
        final AxisBounds autoBounds = Utils.getDomainBounds(chart);
        AxisBounds gesamtBounds = autoBounds;
        final AxisBounds pruefRefBounds = this.kurvenManagerMr.getPruefAndRefZeitraum();
        if (pruefRefBounds != null) {
            // Auto-Range um Prüf- und Referenzzeitraum erweitern
            final double lowerBound = Math.min(autoBounds.lowerBound, pruefRefBounds.lowerBound);
            final double upperBound = Math.max(autoBounds.upperBound, pruefRefBounds.upperBound);
            gesamtBounds = new AxisBounds(lowerBound, upperBound);
        }
        if (gesamtBounds.lowerBound <= autoBounds.lowerBound || gesamtBounds.upperBound >= autoBounds.upperBound) {
            Utils.setDomainBounds(chart, gesamtBounds);
        }
        Utils.resetRangeAxis(chart);
    }

    /**
     * KurvenManager für normale Messreihen.
     *
     * @return KurvenManager.
     */
    public KurvenManager getKurvenManagerMr() {
        return this.kurvenManagerMr;
    }

    /**
     * Gibt die aktuell gesetzte maxKurven zurück.
     *
     * @return maxKurven Maximale Anzahl an Kurven.
     */
    public int getMaxKurven() {
        return this.maxKurven;
    }

    /**
     * Setzt eine neue Maximalanzahl Kurven.
     *
     * @param maxKurven Neue Maximalanzahl Kurven.
     */
    public void setMaxKurven(final int maxKurven) {
        // No range check. The value takes effect at the next updateGraph.
        this.maxKurven = maxKurven;
    }

    public void setWarning(final String warning) {
        guiBuilder.setWarning(warning);
    }

    /**
     * Changing the merge mode rebuilds the graph immediately.
     */
    public void setMergeGraphs(Multiple merge) {
        this.mergeGraphs = merge;
        updateGraph();
    }
}
