/*
 * Draws the points of a JFreeChart XY plot and picks each point's shape and fill colour from row
 * values of the dataset's view model: result code, confidence class, marker number and check note.
 * The nested factory builds a renderer and applies the configured size, check notes and limit
 * flag. drawItem caches the dataset and its column indexes when the dataset changes. The shape and
 * paint lookups read the same row through those indexes. All point shapes are rebuilt from
 * shapeSize whenever it changes, so geometry and size stay in step.
 */
package gew.cp.graph;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.ContentConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;

import gew.cp.test.ResultType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.XYSelectionLineAndShapeRenderer;
import xcnf.core.diagramm.jfreechart.renderer.CrfXYLineAndShapeRenderer;
import xcnf.core.view.model.ViewModel;

public final class MyItemRenderer extends XYSelectionLineAndShapeRenderer {

	private static final long serialVersionUID = 1L;


	/**
	 * Builds configured renderers for a series. The three fields below are filled by the
	 * configurable framework before createRenderer runs.
	 */
	public static final class Factory extends CrfXYLineAndShapeRenderer {

		/**
		 * Passed to setShapeSize, which rebuilds every shape at this size.
		 */
		@ConfigurableField(editor = EditorDouble.class,
				optional = true,
				label = "Shape Size",
				description = "The size of the special shapes. Defaults to 3.")
		@EditorDouble.EdOptsDouble(min = 0, max = 99, step = 0.1, dflt = 3.0)
		private Double shapeSize;
		/**
		 * Check note numbers whose points get the ok circle in the checked grey. When the option
		 * is not set, configureRenderer uses 5, 4 and 1 instead.
		 */
		@ConfigurableField(editor = EditorList.class,
				optional = true,
				label = "Geprüft Vermerke",
				description = "Eine Liste von Pruefvermerke die als 'Geprüft' gezeigt werden.")
		@EditorList.EdOptsList(editor = EditorInt.class)
		@EditorInt.EdOptsInt(min = 0, max = 99, step = 1, dflt = 0)
		private List<Integer> geprueft;
		/**
		 * When true, point shapes are drawn only for some rows; see drawItem.
		 */
		@ConfigurableField(editor = EditorBoolean.class,
				optional = true,
				label = "limit shapes",
				description = "Punkten nur im Prüfzeitraum mahlen.")
		@EditorBoolean.EdOptsBool(dflt = true)
		private Boolean limitShapes;

		@Override
		public MyItemRenderer createRenderer(int series) {
			MyItemRenderer renderer = new MyItemRenderer();
			try {
				configureRenderer(renderer, series);
				return renderer;
			} catch (ConfigurationException exc) {
				throw new IllegalStateException(exc);
			}
		}

		private void configureRenderer(MyItemRenderer renderer, int series) throws ConfigurationException {
			// Base settings go first; the values below then overwrite whatever the base class set
			// for the same properties.
			super.configureRenderer(renderer, series);
			renderer.setShapeSize(shapeSize);
			ContentConfigEditor<?> editor = getEditor();
			// The editor is asked whether the option was set, rather than checking the field for
			// null, so an unset list falls back to the default.
			if (editor.isOptionSet("geprueft")) {
				renderer.setGeprueftVermerk(geprueft);
			} else {
				renderer.setGeprueftVermerk(Arrays.asList(5, 4, 1));
			}
			renderer.setLimitShapes(limitShapes);
		}
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(MyItemRenderer.class);
	/**
	 * Base size for all generated shapes; each shape is centred on the origin and scales with this
	 * value.
	 */
	private double shapeSize = 3;
	/**
	 * Set by generateShapes; setSelectionShape can replace it until the next size change.
	 */
	private Shape shapeSelection;
	private Shape shapeResultOk;
	private Shape shapeResultCnC;
	private Shape shapeResultAuf;
	private Shape shapeResultSnC;
	private Shape shapeSmBg;
	private Shape shapeNone;
	private final Color colorGeprueft = new Color(100, 100, 100);
	private final Color colorResultOk = new Color(0, 150, 0);
	private final Color colorResultCnC = new Color(100, 100, 100);
	private final Color colorResultAuf = new Color(250, 50, 10);
	private final Color colorResultZuP = new Color(200, 100, 0);
	private final Color colorResultSnC = new Color(0, 0, 150);
	/**
	 * Cached in drawItem and null when the plot's dataset is not a KurvenSource; the lookups below
	 * read rows from its view model.
	 */
	private KurvenSource dataset;
	private boolean inEditMode;
	/**
	 * Column indexes looked up by name in drawItem each time the cached dataset changes.
	 */
	private int colIdDatum;
	private int colIdResult;
	private int colIdVertKlasse;
	private int colIdPruefVermerk;
	private int colIdKnzNr;
	/**
	 * Both bounds must be non-null for any row to count as inside the period. Getters and setters
	 * copy the Date so outside changes do not leak in.
	 */
	private Date pzStart;
	private Date pzStop;
	/**
	 * Replaced as a whole by setGeprueftVermerk; being a set, duplicate numbers collapse.
	 */
	private final Set<Integer> geprueftVermerk = new HashSet<>();
	private boolean limitShapes = true;

	public MyItemRenderer() {
		this(true, true);
	}

	public MyItemRenderer(boolean lines, boolean shapes) {
		super(lines, shapes);
		// Runs after super so the paint flags and all shapes exist at the default size of 3 before
		// any drawing.
		generateShapes();
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Folds the 64 bits of the double into an int the same way Double.hashCode does.
		hash = 71 * hash + (int) (Double.doubleToLongBits(this.shapeSize) ^ (Double.doubleToLongBits(this.shapeSize) >>> 32));
		hash = 71 * hash + Objects.hashCode(this.pzStart);
		hash = 71 * hash + Objects.hashCode(this.pzStop);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MyItemRenderer other = (MyItemRenderer) obj;
		if (Double.doubleToLongBits(this.shapeSize) != Double.doubleToLongBits(other.shapeSize)) {
			return false;
		}
		if (!Objects.equals(this.pzStart, other.pzStart)) {
			return false;
		}
		if (!Objects.equals(this.pzStop, other.pzStop)) {
			return false;
		}
		return true;
	}

	public void setSelectionShape(Shape selectionShape) {
		shapeSelection = selectionShape;
	}

	public Shape getSelectionShape() {
		return shapeSelection;
	}

	public Shape getLegendShape(int series) {
		// An empty Area, so series legend entries show no shape.
		return shapeNone;
	}

	public void setIsInEditMode(boolean isInEditMode) {
		inEditMode = isInEditMode;
	}

	public boolean isInEditMode() {
		return inEditMode;
	}

	/**
	 * Bounds are strict: a date equal to pzStart or pzStop counts as outside.
	 */
	private boolean isInPruefZeitraum(int item) {
		try {
			if (pzStart == null || pzStop == null) {
				return false;
			}
			ViewModel viewModel = dataset.getViewModel();
			Object oDate = viewModel.getValueAt(item, colIdDatum);
			if (oDate instanceof Timestamp) {
				Timestamp date = (Timestamp) oDate;
				if (date.after(pzStart) && date.before(pzStop)) {
					return true;
				}
			}
			// A Timestamp is also a Date, so a timestamp outside the period reaches this check too
			// and gets the same result.
			if (!(oDate instanceof Date)) {
				return false;
			}
			Date date = (Date) oDate;
			if (date.after(pzStart) && date.before(pzStop)) {
				return true;
			}
			return false;
		} catch (IndexOutOfBoundsException exc) {
			LOGGER.trace("Exception getting DATUM. This happens when the viewmodel is cleared/refreshed.", exc);
			return false;
		}
	}

	/**
	 * True only when the MW_KNZ_NR value is 1, 2 or 4; null or a missing row gives false.
	 */
	private boolean isSmBgGrMb(int item) {
		if (dataset == null) {
			return false;
		}
		try {
			ViewModel viewModel = dataset.getViewModel();
			Integer knzNr = (Integer) viewModel.getValueAt(item, colIdKnzNr);
			if (knzNr == null) {
				return false;
			}
			return knzNr == 1 || knzNr == 2 || knzNr == 4;
		} catch (IndexOutOfBoundsException exc) {
			LOGGER.trace("Exception getting KNZ_NR. This happens when the viewmodel is cleared/refreshed.", exc);
			return false;
		}
	}

	@Override
	public Shape getItemShape(int series, int item) {
		Shape baseItemShape = getBaseItemShape(series, item);
		if (!dataset.isSelected(series, item)) {
			return baseItemShape;
		}
		Area selectedShape = new Area(baseItemShape);
		selectedShape.add(new Area(shapeSelection));
		return selectedShape;
	}

	/**
	 * Rules are checked in order and the first match wins. Example: result SHOULD_NOT_CHECK,
	 * confidence class 1, marker 3 and check note 7 (not in the set) reach the switch and give
	 * shapeResultSnC.
	 */
	public Shape getBaseItemShape(int series, int item) {
		ViewModel viewModel = dataset.getViewModel();
		ResultType resultType = null;
		// A negative index skips the result lookup, leaving resultType null.
		if (colIdResult >= 0) {
			Object oResult = viewModel.getValueAt(item, colIdResult);
			if (oResult != null) {
				Integer result = (Integer) oResult;
				resultType = ResultType.fromValue(result);
			}
		}
		Integer vertKlasse = (Integer) viewModel.getValueAt(item, colIdVertKlasse);
		if (resultType == ResultType.FAILED || vertKlasse == 2) {
			return shapeResultAuf;
		}
		Integer knzNr = (Integer) viewModel.getValueAt(item, colIdKnzNr);
		if (knzNr != null && (knzNr == 1 || knzNr == 2 || knzNr == 4)) {
			return shapeSmBg;
		}
		Integer pruefvermerk = (Integer) viewModel.getValueAt(item, colIdPruefVermerk);
		if (geprueftVermerk.contains(pruefvermerk)) {
			return shapeResultOk;
		}
		if (resultType == null) {
			return lookupSeriesShape(series);
		}
		// FAILED has already returned above, so that case is never reached here.
		switch (resultType) {
			case FAILED:
				return shapeResultAuf;
			case NOT_ENOUGH_REFVALUES:
				return shapeResultCnC;
			case SHOULD_NOT_CHECK:
				return shapeResultSnC;
			default:
				return shapeResultOk;
		}
	}

	@Override
	public Paint getItemFillPaint(int series, int item) {
		ViewModel viewModel = dataset.getViewModel();
		ResultType resultType = null;
		if (colIdResult >= 0) {
			Object oResult = viewModel.getValueAt(item, colIdResult);
			if (oResult != null) {
				Integer result = (Integer) oResult;
				resultType = ResultType.fromValue(result);
			}
		}
		Integer vertKlasse = (Integer) viewModel.getValueAt(item, colIdVertKlasse);
		if (vertKlasse == 2) {
			return colorResultZuP;
		}
		if (resultType == ResultType.FAILED) {
			return colorResultAuf;
		}
		Integer knzNr = (Integer) viewModel.getValueAt(item, colIdKnzNr);
		if (knzNr != null && (knzNr == 1 || knzNr == 2 || knzNr == 4)) {
			return colorGeprueft;
		}
		Integer pruefvermerk = (Integer) viewModel.getValueAt(item, colIdPruefVermerk);
		if (geprueftVermerk.contains(pruefvermerk)) {
			return colorGeprueft;
		}
		if (resultType == null) {
			return super.getItemFillPaint(series, item);
		}
		switch (resultType) {
			case FAILED:
				return colorResultAuf;
			case NOT_ENOUGH_REFVALUES:
				return colorResultCnC;
			case SHOULD_NOT_CHECK:
				return colorResultSnC;
			default:
				return colorResultOk;
		}
	}

	@Override
	public Paint getItemOutlinePaint(int series, int item) {
		return getItemFillPaint(series, item);
	}

	@Override
	public void drawItem(Graphics2D graphics, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
		if (dataset instanceof KurvenSource) {
			// Columns are looked up again only when a different dataset arrives, not on every
			// item.
			if (!dataset.equals(this.dataset)) {
				this.dataset = (KurvenSource) dataset;
				ViewModel viewModel = this.dataset.getViewModel();
				colIdDatum = viewModel.findColumn("DATUM");
				colIdResult = viewModel.findColumn("CHECK_RESULT_NR");
				colIdVertKlasse = viewModel.findColumn("VERTRAUENSKLASSE_NR");
				colIdPruefVermerk = viewModel.findColumn("PRUEFVERMERK_NR");
				colIdKnzNr = viewModel.findColumn("MW_KNZ_NR");
			}
		} else {
			this.dataset = null;
		}
		// When limiting, item shapes are only drawn for <BG/>MB values or inside the test period.
		if (!limitShapes || !isItemPass(pass)) {
			// Passes that are not the item pass, such as lines, are never filtered, so the line
			// stays continuous through points without shapes.
			super.drawItem(graphics, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
			return;
		}
		if (isSmBgGrMb(item)) {
			super.drawItem(graphics, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
			return;
		}
		if (isInPruefZeitraum(item)) {
			super.drawItem(graphics, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
		}
	}

	public boolean isItemLabelVisible(int row, int column) {
		// In edit mode a modified cell always shows its label, whatever the series setting.
		if (inEditMode && dataset != null && dataset.isModified(row, column)) {
			return true;
		}
		return isSeriesItemLabelsVisible(row);
	}

	private void generateShapes() {
		// Both flags make the renderer call getItemFillPaint and getItemOutlinePaint instead of
		// series paints.
		setUseFillPaint(true);
		setUseOutlinePaint(true);
		double s, s2, s85, s15;
		double p, p2;
		s = shapeSize;
		p = s / 2 * -1;
		shapeResultOk = new Ellipse2D.Double(p, p, s, s);
		// Same geometry as the ok circle; only the colour tells them apart.
		shapeResultSnC = new Ellipse2D.Double(p, p, s, s);

		s15 = s * 0.15;
		s85 = s * 0.85;
		// A twelve-point X spanning ±s, with arms about 0.15s wide. With s = 3 the tips lie at
		// ±2.55 and ±3.
		Path2D path = new Path2D.Double();
		path.moveTo(-s85, -s);
		path.lineTo(0, -s15);
		path.lineTo(s85, -s);
		path.lineTo(s, -s85);
		path.lineTo(s15, 0);
		path.lineTo(s, s85);
		path.lineTo(s85, s);
		path.lineTo(0, s15);
		path.lineTo(-s85, s);
		path.lineTo(-s, s85);
		path.lineTo(-s15, 0);
		path.lineTo(-s, -s85);
		path.closePath();
		shapeResultCnC = path;

		// A flat bar 2s wide and 0.3s tall; with s = 3 it is 6 by 0.9.
		path = new Path2D.Double();
		path.moveTo(-s, -s15);
		path.lineTo(s, -s15);
		path.lineTo(s, s15);
		path.lineTo(-s, s15);
		path.closePath();
		shapeSmBg = path;

		// Twice the ok circle's diameter; with s = 3 it is 6 across.
		s2 = shapeSize * 2;
		p2 = s2 / 2 * -1;
		shapeResultAuf = new Ellipse2D.Double(p2, p2, s2, s2);

		double s106clean, s106dirty, p106clean, p106dirty;
		// The two diameters differ by 0.01s, leaving a thin ring; with s = 3 they are 8.88 and
		// 8.85. The ring is joined to the ok circle to form the selection shape.
		s106dirty = shapeSize * 2.95;
		p106dirty = s106dirty / 2 * -1;
		s106clean = shapeSize * 2.96;
		p106clean = s106clean / 2 * -1;
		Area areaSelected = new Area(new Ellipse2D.Double(p106clean, p106clean, s106clean, s106clean));
		areaSelected.subtract(new Area(new Ellipse2D.Double(p106dirty, p106dirty, s106dirty, s106dirty)));
		Area selectionArea = new Area(shapeResultOk);
		selectionArea.add(areaSelected);
		shapeSelection = selectionArea;

		// An empty Area draws nothing; it is used for series legend shapes.
		shapeNone = new Area();
	}

	public Date getPzStart() {
		return pzStart == null ? null : new Date(pzStart.getTime());
	}

	public void setPzStart(Date pzStart) {
		this.pzStart = pzStart == null ? null : new Date(pzStart.getTime());
	}

	public Date getPzStop() {
		return pzStop == null ? null : new Date(pzStop.getTime());
	}

	public void setPzStop(Date pzStop) {
		this.pzStop = pzStop == null ? null : new Date(pzStop.getTime());
	}

	public double getShapeSize() {
		return shapeSize;
	}

	public void setShapeSize(double shapeSize) {
		// Rebuilding replaces every shape, including one set through setSelectionShape.
		this.shapeSize = shapeSize;
		generateShapes();
	}

	public void setLimitShapes(boolean limitShapes) {
		this.limitShapes = limitShapes;
	}

	public void setGeprueftVermerk(List<Integer> vermerke) {
		// Clears first, so the set holds exactly the given numbers afterwards.
		this.geprueftVermerk.clear();
		this.geprueftVermerk.addAll(vermerke);
	}

	/**
	 * Makes a throwaway renderer at size 5 only to borrow its shapes and colours. The last four
	 * entries use a fully transparent colour, so they show as text: an empty spacer and three
	 * mouse hints.
	 */
	public static List<LegendItem> getLegendItemsExtra() {
		List<LegendItem> list = new ArrayList<>();
		MyItemRenderer tempRenderer = new MyItemRenderer();
		tempRenderer.setShapeSize(5);
		list.add(new LegendItem("WWA/LfU geprüft", "", "", "", tempRenderer.shapeResultOk, tempRenderer.colorGeprueft));
		list.add(new LegendItem("zu prüfen/auffällig", "", "", "", tempRenderer.shapeResultAuf, tempRenderer.colorResultZuP));
		list.add(new LegendItem("Prüfergebnis: ok", "", "", "", tempRenderer.shapeResultOk, tempRenderer.colorResultOk));
		list.add(new LegendItem("Prüfergebnis: überprüfen", "", "", "", tempRenderer.shapeResultAuf, tempRenderer.colorResultAuf));
		list.add(new LegendItem("Prüfung nicht möglich", "", "", "", tempRenderer.shapeResultCnC, tempRenderer.colorResultCnC));
		list.add(new LegendItem("<BG >MB", "", "", "", tempRenderer.shapeSmBg, tempRenderer.colorGeprueft));
		list.add(new LegendItem("", new Color(0, 0, 0, 0)));
		list.add(new LegendItem("drag: Verschieben", new Color(0, 0, 0, 0)));
		list.add(new LegendItem("Alt-drag: Selektieren", new Color(0, 0, 0, 0)));
		list.add(new LegendItem("Strg-drag: Zoomen", new Color(0, 0, 0, 0)));
		return list;
	}
}
