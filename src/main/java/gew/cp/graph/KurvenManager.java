/*
 * Manages one chart curve per MessreihenKey for a single Diagramm and decorates that chart's
 * JFreeChart plots with interval markers. setSettings turns date settings into Prüfzeitraum and
 * Referenzzeitraum markers and bounds. ensureSet brings the curve map in line with a list of keys:
 * it creates a KurvenBeschreibung with its own data view model and renderer for each new key, then
 * passes each key's selected row numbers on as master rows and reloads the data. addMarkers copies
 * the period markers onto the plots and adds, per dataset, a value-axis marker from the
 * RangeMarkerData stored for the matching key. One DrawingSupplier, built from the first renderer,
 * is shared, so each curve created later takes the next entry of its paint, stroke and shape
 * sequences. setSettings and setSelectable must be called before ensureSet to affect new curves,
 * and setRangeMarkers before addMarkers.
 */
package gew.cp.graph;

import gew.cp.loader.MessreihenKey;
import gew.cp.utils.MessreihenSelectorDesc;
import gew.cp.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.MarkerChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.AxisBounds;
import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.XYKurvenSource;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Holds mutable per-chart state with no synchronization, so callers are expected to use an
 * instance from one thread.
 */
public final class KurvenManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(KurvenManager.class);
    /**
     * View name used to generate the shared curve-description model, filtered by graphBdoNr.
     */
    private static final String KURVEN_VIEW_NAME = "XD_KURVE";
    /**
     * Dash and gap length, in pixels, for the outline of the period markers, giving a 5-on, 5-off
     * dash pattern.
     */
    private static final int MARKER_LINE_DASH = 5;
    /**
     * Factor applied to the line width when no explicit shape size is set; it also serves as the
     * fallback size when neither value is set.
     */
    private static final double SHAPE_SIZE_MODIFIER = 2.0;
    /**
     * Lower limit for a default renderer's shape size, so points never shrink below 3 pixels.
     */
    private static final double SHAPE_SIZE_MIN = 3.0;
    /**
     * Matches the literal text $BDO_NR$ in a detail view query; every match is replaced with
     * masterBdoNr.
     */
    private static final Pattern REPLACE_QUERY_BDO_PLACEHOLDER = Pattern.compile("\\$BDO_NR\\$");

    /**
     * Each border/fill colour pair styles one kind of marker; the fill colours use alpha 50 so
     * data drawn behind them stays visible.
     */
    private final Color pruefRangeBorderColor;
    private final Color pruefRangeFillColor;
    private final Color refRangeBorderColor;
    private final Color refRangeFillColor;
    private final Color toleranzRangeBorderColor;
    private final Color toleranzRangeFillColor;
    private final BasicStroke rangeMarkerStroke;

    /**
     * Insertion-ordered, so getKurvenBeschreibungen and the marker lookup in addRangeMarkers see
     * curves in the order their keys were first added by ensureSet.
     */
    private final Map<MessreihenKey, KurvenBeschreibung> kurvenMap = new LinkedHashMap<>();
    private final Diagramm graph;
    private final ViewModel mrModel;
    private final String mrLinkName;
    /**
     * Generated on the first call to createKurvenBeschreibung and then reused by every later curve
     * description.
     */
    private ViewModel kurvenBeschreibungsmodel;
    private final int kurvenBeschreibungsNr;
    private final long graphBdoNr;
    private final long masterBdoNr;

    /**
     * Domain markers built by setSettings; they reach a chart only when addMarkers is called with
     * domain set to true.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Never null: setRangeMarkers replaces a null argument with an empty map.
     */
    private Map<MessreihenKey, RangeMarkerData> rangeMarkers = new HashMap<>();
    /**
     * The three bounds are in epoch milliseconds, taken from Date.getTime; they stay null until
     * setSettings finds complete date ranges.
     */
    private AxisBounds pruefZeitraum;
    private AxisBounds refZeitraum;
    private AxisBounds pruefAndRefZeitraum;
    private boolean selectable;

    private MessreihenSelectorDesc.MessreihenSelectorValue settings;
    private Date pruefDatumVon;
    private Date pruefDatumBis;
    /**
     * Created from the first renderer that initRenderer sees and then shared, so later curves
     * continue its sequences instead of starting over.
     */
    private DrawingSupplier drawingSupplier;

    /**
     * Instantiates a new Kurven manager.
     *
     * @param masterBdoNr          master object number
     * @param graphBdoNr           number of graph object
     * @param graph                the graph
     * @param mrModel              the mr model
     * @param mrLinkName           the mr link name
     * @param kurvenBeschreibungsNr the kurven beschreibungs nr
     */
    public KurvenManager(long masterBdoNr, long graphBdoNr, Diagramm graph, ViewModel mrModel, String mrLinkName,
                         int kurvenBeschreibungsNr) {
        // Only stores the inputs and builds the fixed marker colours and dashed stroke; no curves
        // or markers exist until setSettings and ensureSet are called.
        this.pruefRangeBorderColor = new Color(125, 100, 50);
        this.pruefRangeFillColor = new Color(250, 200, 100, 50);
        this.refRangeBorderColor = new Color(50, 50, 125);
        this.refRangeFillColor = new Color(100, 100, 250, 50);
        this.toleranzRangeBorderColor = new Color(50, 50, 50);
        this.toleranzRangeFillColor = new Color(100, 100, 100, 50);
        this.graphBdoNr = graphBdoNr;
        this.masterBdoNr = masterBdoNr;
        this.graph = graph;
        this.mrModel = mrModel;
        this.rangeMarkerStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{MARKER_LINE_DASH, MARKER_LINE_DASH}, 0.0f);
        this.kurvenBeschreibungsNr = kurvenBeschreibungsNr;
        this.mrLinkName = mrLinkName;
        this.selectable = false;
    }

    /**
     * Sets settings.
     *
     * @param settings the settings
     */
    public void setSettings(MessreihenSelectorDesc.MessreihenSelectorValue settings) {
        // Markers from an earlier call are dropped first, so repeated calls do not pile up
        // duplicate period markers.
        markers.clear();
        this.settings = settings;
        // Each enabled flag whose date is null is switched off in the caller's settings object
        // itself, so the date choice below never picks a null date.
        if (settings.gesamtDatumVonEnabled && settings.gesamtDatumVon == null) {
            settings.gesamtDatumVonEnabled = false;
        }
        if (settings.gesamtDatumBisEnabled && settings.gesamtDatumBis == null) {
            settings.gesamtDatumBisEnabled = false;
        }
        if (settings.pruefDatumVonEnabled && settings.pruefDatumVon == null) {
            settings.pruefDatumVonEnabled = false;
        }
        if (settings.pruefDatumBisEnabled && settings.pruefDatumBis == null) {
            settings.pruefDatumBisEnabled = false;
        }
        if (settings.refDatumVonEnabled && settings.refDatumVon == null) {
            settings.refDatumVonEnabled = false;
        }
        if (settings.refDatumBisEnabled && settings.refDatumBis == null) {
            settings.refDatumBisEnabled = false;
        }

        // Both periods start from the overall range, and each enabled specific bound overrides one
        // end. Example: overall 1st–31st with only pruefDatumVon (10th) enabled gives a Prüf
        // period of 10th–31st and a Ref period of 1st–31st.
        this.pruefDatumVon = settings.gesamtDatumVon;
        this.pruefDatumBis = settings.gesamtDatumBis;
        Date refDatumVon = settings.gesamtDatumVon;
        Date refDatumBis = settings.gesamtDatumBis;
        if (settings.pruefDatumVonEnabled) {
            this.pruefDatumVon = settings.pruefDatumVon;
        }
        if (settings.pruefDatumBisEnabled) {
            this.pruefDatumBis = settings.pruefDatumBis;
        }
        if (settings.refDatumVonEnabled) {
            refDatumVon = settings.refDatumVon;
        }
        if (settings.refDatumBisEnabled) {
            refDatumBis = settings.refDatumBis;
        }

        // The Prüf marker needs both ends; with one end missing no marker is built and the earlier
        // pruefZeitraum is left as it was.
        if (pruefDatumVon != null && pruefDatumBis != null) {
            IntervalMarker markerPruef = new IntervalMarker(pruefDatumVon.getTime(), pruefDatumBis.getTime());
            markerPruef.setLabel("Prüfzeitraum");
            markerPruef.setLabelAnchor(RectangleAnchor.TOP);
            markerPruef.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            markerPruef.setLabelOffsetType(LengthAdjustmentType.EXPAND);
            markerPruef.setLabelPaint(pruefRangeBorderColor);
            markerPruef.setPaint(pruefRangeFillColor);
            markerPruef.setOutlineStroke(rangeMarkerStroke);
            markerPruef.setOutlinePaint(pruefRangeBorderColor);
            this.markers.add(markerPruef);
            this.pruefZeitraum = new AxisBounds(pruefDatumVon.getTime(), pruefDatumBis.getTime());
        }

        // The Ref marker is only built once a Prüf period exists, because the combined bounds
        // below need both.
        if (pruefZeitraum != null && refDatumVon != null && refDatumBis != null) {
            IntervalMarker markerRef = new IntervalMarker(refDatumVon.getTime(), refDatumBis.getTime());
            markerRef.setLabel("Referenzzeitraum");
            markerRef.setLabelAnchor(RectangleAnchor.TOP);
            markerRef.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            markerRef.setLabelOffsetType(LengthAdjustmentType.EXPAND);
            markerRef.setLabelPaint(refRangeBorderColor);
            markerRef.setPaint(refRangeFillColor);
            markerRef.setOutlineStroke(rangeMarkerStroke);
            markerRef.setOutlinePaint(refRangeBorderColor);
            this.markers.add(markerRef);
            this.refZeitraum = new AxisBounds(refDatumVon.getTime(), refDatumBis.getTime());
            // When the periods overlap, the Ref label is moved to the bottom edge so it does not
            // sit on top of the Prüf label.
            if (Utils.overLaps(refZeitraum, pruefZeitraum)) {
                markerRef.setLabelAnchor(RectangleAnchor.BOTTOM);
                markerRef.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
            }
            // The combined bounds span both periods. Example: Prüf [10, 20] and Ref [0, 15] give
            // [0, 20].
            double min = Math.min(pruefZeitraum.lowerBound, refZeitraum.lowerBound);
            double max = Math.max(pruefZeitraum.upperBound, refZeitraum.upperBound);
            this.pruefAndRefZeitraum = new AxisBounds(min, max);
        }
    }

    /**
     * Creates range marker intervalmarker.
     *
     * @param rangeMarker the range marker
     * @return the interval marker
     */
    private IntervalMarker createRangeMarker(RangeMarkerData rangeMarker) {
        // Built fresh on each call, so every plot gets its own marker instance; its bounds are on
        // the value axis, not the time axis.
        IntervalMarker marker = new IntervalMarker(rangeMarker.getMinimum(), rangeMarker.getMaximum());
        marker.setLabel(rangeMarker.getTitle());
        marker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
        marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
        marker.setLabelPaint(toleranzRangeBorderColor);
        marker.setPaint(toleranzRangeFillColor);

        return marker;
    }

    /**
     * Add markers.
     *
     * @param domain the domain
     * @param range  the range
     */
    public void addMarkers(boolean domain, boolean range) {
        // Does nothing until the Diagramm has a chart.
        JFreeChart chart = graph.getChart();
        if (chart == null) {
            return;
        }
        Plot plot = chart.getPlot();
        // CombinedDomainXYPlot is itself an XYPlot in JFreeChart, so a combined plot passes both
        // checks: it gets domain markers here, and each subplot gets domain and, if requested,
        // range markers below. A plain XYPlot never gets range markers.
        if (plot instanceof XYPlot) {
            addMarkers((XYPlot) plot, domain, false);
        }
        if (plot instanceof CombinedDomainXYPlot) {
            CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
            List<?> plots = cdxyPlot.getSubplots();
            LOGGER.debug("Adding markers to {} subplots", plots.size());
            for (Object subPlot : plots) {
                if (subPlot instanceof XYPlot) {
                    addMarkers((XYPlot) subPlot, domain, range);
                }
            }
        }
    }

    /**
     * Add markers.
     *
     * @param xyPlot the xy plot
     * @param domain the domain
     * @param range  the range
     */
    private void addMarkers(XYPlot xyPlot, boolean domain, boolean range) {
        // addDomainMarker registers the plot as a change listener on the marker, so removing
        // earlier listeners first leaves each shared marker tied only to the plot it was added to
        // last.
        if (domain) {
            for (Marker m : markers) {
                for (EventListener listener : m.getListeners(MarkerChangeListener.class)) {
                    m.removeChangeListener((MarkerChangeListener) listener);
                }
                xyPlot.addDomainMarker(m, Layer.BACKGROUND);
            }
        }
        if (range) {
            // Each dataset index is handled on its own; datasets that are not XYKurvenSource are
            // skipped in addRangeMarkers.
            int seriesCount = xyPlot.getDatasetCount();
            for (int series = 0; series < seriesCount; series++) {
                addRangeMarkers(xyPlot, series);
            }
        }
    }

    /**
     * Finds the key whose curve description is the dataset's description by reference identity
     * (==), then adds the RangeMarkerData stored for that key; with no matching key or no data for
     * it, nothing is added.
     */
    private void addRangeMarkers(XYPlot xyPlot, int series) {
        XYDataset dataset = xyPlot.getDataset(series);
        if (!(dataset instanceof XYKurvenSource)) {
            return;
        }
        MessreihenKey mrKey = null;
        KurvenBeschreibung kDesc = ((XYKurvenSource) dataset).getKurve().getKurveBeschreibung();
        for (Map.Entry<MessreihenKey, KurvenBeschreibung> entry : kurvenMap.entrySet()) {
            if (entry.getValue() == kDesc) {
                mrKey = entry.getKey();
                break;
            }
        }
        if (mrKey == null) {
            return;
        }
        RangeMarkerData rangeMarker = rangeMarkers.get(mrKey);
        if (rangeMarker == null) {
            return;
        }
        IntervalMarker marker = createRangeMarker(rangeMarker);
        xyPlot.addRangeMarker(marker);
    }

    /**
     * Ensure set.
     *
     * @param messreihen the messreihen
     */
    public void ensureSet(List<MessreihenKey> messreihen) {
        // First pass: keys missing from the argument (compared with equals) have their description
        // destroyed and are removed; kept keys lose their old row selection, which is rebuilt
        // below.
        for (Iterator<Map.Entry<MessreihenKey, KurvenBeschreibung>> it = kurvenMap.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            MessreihenKey key = entry.getKey();
            if (!messreihen.contains(key)) {
                entry.getValue().destroy();
                it.remove();
            } else {
                key.clearSelectedRowNrs();
            }
        }
        // A key whose description cannot be created is logged and left out of the map, so it gets
        // no curve and no master rows.
        for (MessreihenKey mr : messreihen) {
            if (!kurvenMap.containsKey(mr)) {
                try {
                    KurvenBeschreibung kurve = createKurvenBeschreibung();
                    this.kurvenMap.put(mr, kurve);
                } catch (Exception exc) {
                    LOGGER.error("Failed to create KurvenBeschreibung", exc);
                }
            }
        }

        // The stored key instances stay in the map, so the selected row numbers carried by the
        // equal argument instances are copied onto them here.
        for (MessreihenKey key : kurvenMap.keySet()) {
            for (MessreihenKey messreihe : messreihen) {
                Set<Integer> rowNrs = messreihe.getSelectedRowNrs();
                if (key.equals(messreihe)) {
                    key.addSelectedRowNrs(rowNrs);
                }
            }
        }

        // The row set is copied into an int array in iteration order, then used as master rows and
        // the curve is reloaded. An empty selection gives an empty array.
        for (Map.Entry<MessreihenKey, KurvenBeschreibung> entry : kurvenMap.entrySet()) {
            Set<Integer> selectedRowNrs = entry.getKey().getSelectedRowNrs();
            int[] rows = new int[selectedRowNrs.size()];
            int index = 0;
            for (Integer rowNr : selectedRowNrs) {
                rows[index] = rowNr;
                index++;
            }
            setMasterRowsForKurve(entry.getValue(), rows);
        }
    }

    /**
     * Gets kurven beschreibungen.
     *
     * @return the kurven beschreibungen
     */
    public Collection<KurvenBeschreibung> getKurvenBeschreibungen() {
        // Returns the map's live value view in insertion order; later changes to the map show
        // through it.
        return kurvenMap.values();
    }

    /**
     * Create kurven beschreibung kurven beschreibung.
     *
     * @return the kurven beschreibung
     */
    private KurvenBeschreibung createKurvenBeschreibung() {
        if (kurvenBeschreibungsmodel == null) {
            // Example: graphBdoNr 42 gives the filter "X.DIAGRAMM_NR=42".
            String whereTerm = "X." + "DIAGRAMM_NR" + "=" + Long.toString(graphBdoNr);
            kurvenBeschreibungsmodel = ViewModelGenerators.generateViewModel(graph.getViewContext(), KURVEN_VIEW_NAME, whereTerm);
         }
        KurvenBeschreibung kurveDesc = new KurvenBeschreibung(graph);
        kurveDesc.setKurvenBeschreibungsModel(kurvenBeschreibungsmodel, kurvenBeschreibungsNr);
        ViewContext viewContext = graph.getViewContext();

        // The detail view comes from the link named mrLinkName among mrModel's links, and mrModel
        // becomes the master model of the generated curve data model.
        ViewDesc mrViewDesc = mrModel.getViewDesc();
        LinkDesc[] linkDescs = mrViewDesc.getLinkDescs(viewContext);
        LinkDesc linkDesc = LinkDesc.getByName(linkDescs, mrLinkName);

        ViewModel viewModel = ViewModelGenerator.generator(graph.getViewContext()).
            viewName(linkDesc.detailView).masterModel(mrModel, linkDesc).viewModifier((viewCtx, viewDesc) -> {
                // Rewrites the detail view query before generation so that every $BDO_NR$ becomes
                // masterBdoNr; for example, masterBdoNr 7 turns "= $BDO_NR$" into "= 7".
                viewDesc.setQuery(REPLACE_QUERY_BDO_PLACEHOLDER.matcher(viewDesc.getQuery())
                        .replaceAll(Long.toString(masterBdoNr)));

                return;
            }).noData().generateViewModel();

        kurveDesc.setDataViewModel(viewModel);
        // The selectable flag is copied when the curve is created, so a later setSelectable call
        // does not change curves that already exist.
        for (Kurve kurve : kurveDesc.getKurven()) {
            kurve.getSource().setSelectable(selectable);
        }
        kurveDesc.setKurvenSourceClassName(GraphXyKurvenSource.class.getName());

        this.initRenderer(kurveDesc);
        return kurveDesc;
    }

    /**
     * Init renderer.
     *
     * @param kurveDesc the kurve desc
     */
    private void initRenderer(KurvenBeschreibung kurveDesc) {
        // Only renderer 0 of the description is set up; when the description has none, a default
        // renderer is built from its own line and shape attributes.
        AbstractRenderer abstractRenderer = kurveDesc.getRenderer(0);
        if (abstractRenderer instanceof MyItemRenderer) {
            MyItemRenderer myItemRenderer = (MyItemRenderer)abstractRenderer;
            // The Prüf dates are passed on only after setSettings has run; before that the
            // renderer keeps its own start and stop values.
            if (settings != null) {
                myItemRenderer.setPzStart(this.pruefDatumVon);
                myItemRenderer.setPzStop(this.pruefDatumBis);
            }
        }

        if (abstractRenderer == null) {
            abstractRenderer = createDefaultRenderer(kurveDesc);
        }
        if (this.drawingSupplier == null) {
            this.drawingSupplier = createDrawingSupplierFromRenderer(abstractRenderer);
        }
        // Each check uses reference identity against the library default, so only properties the
        // renderer has not set itself take the next entry from the shared supplier. Example: two
        // curves with default paint get the first and then the second paint of the sequence.
        if (abstractRenderer.getDefaultPaint() == AbstractRenderer.DEFAULT_PAINT) {
            abstractRenderer.setSeriesPaint(0, drawingSupplier.getNextPaint());
        }
        if (abstractRenderer.getDefaultFillPaint() == Color.WHITE) {
            abstractRenderer.setSeriesFillPaint(0, drawingSupplier.getNextFillPaint());
        }
        if (abstractRenderer.getDefaultOutlinePaint() == AbstractRenderer.DEFAULT_OUTLINE_PAINT) {
            abstractRenderer.setSeriesOutlinePaint(0, drawingSupplier.getNextOutlinePaint());
        }
        if (abstractRenderer.getDefaultStroke() == AbstractRenderer.DEFAULT_STROKE) {
            abstractRenderer.setSeriesStroke(0, drawingSupplier.getNextStroke());
        }
        if (abstractRenderer.getDefaultOutlineStroke() == AbstractRenderer.DEFAULT_OUTLINE_STROKE) {
            abstractRenderer.setSeriesOutlineStroke(0, drawingSupplier.getNextOutlineStroke());
        }
        if (abstractRenderer.getDefaultShape() == AbstractRenderer.DEFAULT_SHAPE) {
            abstractRenderer.setSeriesShape(0, drawingSupplier.getNextShape());
        }

        kurveDesc.setRenderer(abstractRenderer);
    }

    /**
     * Each sequence collects the renderer's per-series values from index 0 up to the first null
     * entry; an empty result falls back to a library default sequence (for paint,
     * Utils.createDefaultPaintArray). Example: series paints set for 0 and 1 but not 2 give a
     * two-paint sequence that the supplier cycles through.
     */
    private static DrawingSupplier createDrawingSupplierFromRenderer(AbstractRenderer renderer) {
        int series;
        Paint paint;
        Stroke s;
        List<Paint> paList = new ArrayList<>();
        for (series = 0; (paint = renderer.getSeriesPaint(series)) != null; series++) {
            paList.add(paint);
        }
        Paint[] paintSequence = paList.isEmpty() ? Utils.createDefaultPaintArray() : paList.toArray(Paint[]::new);
        paList.clear();
        for (series = 0; (paint = renderer.getSeriesFillPaint(series)) != null; series++) {
            paList.add(paint);
        }
        Paint[] fillPaintSequence = paList.isEmpty() ? DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE : paList.toArray(Paint[]::new);
        paList.clear();
        for (series = 0; (paint = renderer.getSeriesOutlinePaint(series)) != null; series++) {
            paList.add(paint);
        }
        Paint[] outlinePaintSequence = paList.isEmpty() ? DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE : paList.toArray(Paint[]::new);
        List<Stroke> stList = new ArrayList<>();
        for (series = 0; (s = renderer.getSeriesStroke(series)) != null; series++) {
            stList.add(s);
        }
        Stroke[] strokeSequence = stList.isEmpty() ? DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE : stList.toArray(Stroke[]::new);
        series = 0;
        stList.clear();
        while ((s = renderer.getSeriesOutlineStroke(series)) != null) {
            stList.add(s);
            ++series;
        }
        Stroke[] outlineStrokeSequence = stList.isEmpty() ? DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE : stList.toArray(Stroke[]::new);
        series = 0;
        List<Shape> spList = new ArrayList<>();
        for (Shape shape; (shape = renderer.getSeriesShape(series)) != null; ++series) {
            spList.add(shape);
        }
        Shape[] shapeSequence = spList.isEmpty() ? DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE : spList.toArray(Shape[]::new);
        return new DefaultDrawingSupplier(paintSequence, fillPaintSequence, outlinePaintSequence, strokeSequence, outlineStrokeSequence, shapeSequence);
    }

    /**
     * Create default renderer.
     *
     * @param kurveDesc the kurve desc
     * @return the default renderer
     */
    private MyItemRenderer createDefaultRenderer(KurvenBeschreibung kurveDesc) {
        // Its start and stop dates follow the same rule as in initRenderer.
        MyItemRenderer newRenderer = new MyItemRenderer(true, true);
        if (settings != null) {
            newRenderer.setPzStart(this.pruefDatumVon);
            newRenderer.setPzStop(this.pruefDatumBis);
        }

        double shapeSize;
        // Sizes are cut to whole numbers before use. Example: line width 2.7 gives 2 × 2.0 = 4.0;
        // line width 1 gives 2.0, which is then raised to the 3.0 minimum.
        if (kurveDesc.getShapeSize() != null) {
            shapeSize = kurveDesc.getShapeSize().intValue();
        } else if (kurveDesc.getLineWidth() != null) {
            shapeSize = kurveDesc.getLineWidth().intValue() * SHAPE_SIZE_MODIFIER;
        } else {
            shapeSize = SHAPE_SIZE_MODIFIER;
        }
        newRenderer.setShapeSize(Math.max(SHAPE_SIZE_MIN, shapeSize));
        newRenderer.setUseFillPaint(true);
        newRenderer.setUseOutlinePaint(true);

        // A missing line width counts as 1, and fractional widths are cut to their integer part.
        int width = (kurveDesc.getLineWidth() != null) ? kurveDesc.getLineWidth().intValue() : 1;
        newRenderer.setSeriesShape(0, Kurve.getShape(kurveDesc));
        newRenderer.setSeriesStroke(0, xcnf.core.diagramm.Utils.getStroke(width, kurveDesc.getLineStyle()));

        return newRenderer;
    }

    /**
     * Sets master rows for kurve.
     *
     * @param kurveDesc the kurve desc
     * @param rows      the rows
     */
    private static void setMasterRowsForKurve(KurvenBeschreibung kurveDesc, int[] rows) {
        ViewModel viewModel = kurveDesc.getDataViewModel();
        // The curve data is reloaded right after the master rows change; an IOException is
        // reported to the user through Global.err instead of being thrown, and the row count is
        // logged either way.
        viewModel.setMasterRows(rows);

        try {
            kurveDesc.refresh(null);
        } catch (IOException exc) {
            Global.err(viewModel.getViewContext(), "Fehler beim laden der Daten für die Grafik.", exc);
        }
        LOGGER.debug("Found {} values for Kurve.", viewModel.getRowCount());
    }

    /**
     * Sets range markers.
     *
     * @param rangeMarkers the range markers
     */
    public void setRangeMarkers(Map<MessreihenKey, RangeMarkerData> rangeMarkers) {
        // A null argument becomes an empty map, so range marker lookups never meet a null map. New
        // markers reach the plots only through a later addMarkers call.
        this.rangeMarkers = Objects.requireNonNullElseGet(rangeMarkers, HashMap::new);
    }

    /**
     * Gets pruef zeitraum.
     *
     * @return the pruef zeitraum
     */
    public AxisBounds getPruefZeitraum() {
        // Null until setSettings has seen both Prüf dates.
        return pruefZeitraum;
    }

    /**
     * Gets ref zeitraum.
     *
     * @return the ref zeitraum
     */
    public AxisBounds getRefZeitraum() {
        // Null until a Ref marker has been built; this needs a Prüf period and both Ref dates.
        return refZeitraum;
    }

    /**
     * Gets pruef and ref zeitraum.
     *
     * @return the pruef and ref zeitraum
     */
    public AxisBounds getPruefAndRefZeitraum() {
        // Set together with refZeitraum.
        return pruefAndRefZeitraum;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        // Only affects curve descriptions that ensureSet creates after this call.
        this.selectable = selectable;
    }

    /**
     * Sets selection.
     *
     * @param selection the selection
     */
    public void setSelection(Map<MessreihenKey, List<Long>> selection) {
        // Keys without an entry in the selection map have every row cleared; for the others, each
        // row is set from its MW_NR value.
        for (Map.Entry<MessreihenKey, KurvenBeschreibung> entry : kurvenMap.entrySet()) {
            MessreihenKey mrKey = entry.getKey();
            KurvenBeschreibung kurveDesc = entry.getValue();
            List<Long> selectedList = selection.get(mrKey);
            if (selectedList == null) {
                clearSelection(kurveDesc);
                continue;
            }
            for (Kurve kurve : kurveDesc.getKurven()) {
                setSelectionOnKurve(kurve, selectedList);
            }
        }
    }

    /**
     * Sets selection on kurve.
     *
     * @param kurve        the kurve
     * @param selectedList the selected list
     */
    private static void setSelectionOnKurve(Kurve kurve, List<Long> selectedList) {
        KurvenSource source = kurve.getSource();
        ViewModel viewModel = source.getViewModel();

        // Each row of series 0 is selected exactly when its MW_NR value is in the list;
        // List.contains makes this a linear search per row.
        int colIdMesswertNr = viewModel.findColumn("MW_NR");
        Long rowMessWert;
        for (int row = 0, rows  = viewModel.getRowCount(); row < rows; row++) {
           rowMessWert = (Long)viewModel.getValueAt(row, colIdMesswertNr);
           source.setSelection(0, row, selectedList.contains(rowMessWert));
        }
    }

    /**
     * Clear selection.
     *
     * @param kurveDesc the kurve desc
     */
    private static void clearSelection(KurvenBeschreibung kurveDesc) {
        // Clears series 0 of every curve in the description, row by row.
        for (Kurve kurve : kurveDesc.getKurven()) {
            KurvenSource source = kurve.getSource();
            ViewModel viewModel = source.getViewModel();

            for (int row = 0, rows = viewModel.getRowCount(); row < rows; row++) {
                source.setSelection(0, row, false);
            }
        }
    }
}
