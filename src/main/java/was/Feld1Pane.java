/*
 * Abstract Swing form that shows one row of a view model as a header block above a scrollable body
 * of titled groups, an optional bottom pane and a signature field, and prints the same form to a
 * PDF document. build first calls init, which supplies the head data, groups, pane fields and
 * sizes, then lays everything out; buildFormularHead binds the header items to model columns. As a
 * TableModelListener, on single-row changes it reloads the header and bottom pane from the
 * selected row and rechecks the fields bound to the changed cell. fill and clear drive all parts
 * together. print writes the header, groups, optional in-situ table and signature in the same
 * order as the screen.
 */
package was;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.FopParams;
import gew.pdf.fop.IPaneField;
import gew.pdf.fop.SimpleTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import ofw.feldPackage.AbstractPaneField;
import ofw.feldPackage.Feld1BottomPane;
import ofw.feldPackage.FormularGruppe;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.GridbagPane;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public abstract class Feld1Pane extends AbstractMaskPane
		implements TableModelListener, MouseListener {

	private static final long serialVersionUID = 1L;

	private static final String ALIGN_CENTER = "center";
	private static final String ALIGN_RIGHT = "right";
	private static final String ALIGN_LEFT = "left";
	private static final String LAYOUT_FIXED = "fixed";

	private ViewPanel myViewPanel;
	private ViewModel myModel;
	private JTable myJTable;
	/**
	 * Number of pane fields, copied from myPaneField.length in build; fill and clear loop up to
	 * this count.
	 */
	private int myCount;
	private Feld1BottomPane myBottomPane;
	/**
	 * Body fields in display order. Consecutive runs of them belong to the groups in myFormular,
	 * and each group's getUnterPunkte() gives the length of its run.
	 */
	protected IPaneField[] myPaneField;
	/**
	 * Header items created by buildFormularHead, in the same order as myHeadData; null until that
	 * method has run.
	 */
	private IMaskItem[] myHeaderField;
	/**
	 * One entry per header item; element 1 of each entry is the model column name looked up in
	 * buildFormularHead.
	 */
	protected String[][] myHeadData;
	protected FormularGruppe[] myFormular;
	/**
	 * Initial pixel position of the divider between the header and the body.
	 */
	protected int myDividerLocation;
	protected int myHeaderSizeX;
	protected int myHeaderSizeY;

	protected String myHeaderTitle = "Probenahme - Kopfdaten";

	/**
	 * Registers this pane on the view model so that tableChanged runs on model changes.
	 */
	private void buildModel() {
		ViewModel viewModel = myViewPanel.getViewModel();
		myModel = viewModel;
		myModel.addTableModelListener(this);
	}

	public void build(final String name, final int columns, final ViewPanel viewPanel) {
		// init must run first, because the divider location, groups, fields and head data used
		// below are all set there.
		init(viewPanel.getViewContext());
		myName = name;
		myViewPanel = viewPanel;
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(myDividerLocation);
		JPanel mainPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(mainPanel);
		splitPane.setBottomComponent(scrollPane);
		this.setLayout(new BorderLayout());
		this.add(splitPane, BorderLayout.CENTER);
		myJTable = viewPanel.getJTable();
		this.buildModel();
		// buildFormularHead reads myModel, so it must come after buildModel.
		splitPane.setTopComponent(buildFormularHead());
		// Formular Inhalt:
		// --------------------
		mainPanel.setLayout(new VerticalFlowLayout());
		mainPanel.setBackground(AbstractPaneField.COLOR);
		// --------------------
		GridBagConstraints gridBagConstraints;
		myCount = myPaneField.length;
		// hole GridbagLayouts und die Panels (Gruppe) gepuffert
		GridBagLayout[] gridBag = new GridBagLayout[myFormular.length];
		JPanel[] group = new JPanel[myFormular.length];
		// One panel per group, each with its own GridBagLayout and a bold titled border; this pane
		// listens for mouse presses on it so they open the context menu.
		for (int k = 0; k < myFormular.length; k++) {
			gridBag[k] = new GridBagLayout();
			group[k] = new JPanel(gridBag[k]);
			group[k].setBackground(AbstractPaneField.COLOR);
			TitledBorder titel = BorderFactory.createTitledBorder(myFormular[k].getName());
			titel.setTitleFont(titel.getTitleFont().deriveFont(Font.BOLD, 12));
			group[k].setBorder(titel);
			mainPanel.add(group[k]);
			group[k].addMouseListener(this);
		}
		myBottomPane = getBottomPane(viewPanel);
		if (myBottomPane != null) {
			mainPanel.add(myBottomPane);
			myBottomPane.addMouseListener(this);
		}
		int j = 0;
		int uPunkt = 0;
		for (int i = 0; i < myCount; i++) {
			myPaneField[i].setCaching(false);
			myPaneField[i].setJTable(myJTable);
			JLabel label = myPaneField[i].getLabel();
			JComponent component = myPaneField[i].getComponent();
			int fieldRows = myPaneField[i].getRows();

			// Label constraints: a single cell, no fill, fixed size, anchored at the top left.
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.ipadx = 20;
			gridBagConstraints.ipady = 4;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.weighty = 0;
			gridBagConstraints.insets = new Insets(0, 3, 6, 1);
			gridBag[j].setConstraints(label, gridBagConstraints);
			// add Label to current group
			group[j].add(label);

			gridBagConstraints = new GridBagConstraints();
			// REMAINDER ends the grid row after the field, so each label and field pair takes its
			// own row; gridheight follows the field's row count.
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints.gridheight = fieldRows;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.ipadx = 4;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 1.;
			gridBagConstraints.weighty = 1.;
			gridBagConstraints.insets = new Insets(0, 1, 6, 1);
			gridBag[j].setConstraints(component, gridBagConstraints);
			// add Field to current group
			group[j].add(component);
			uPunkt += 1;
			// switch to the next group once all its sub-items are placed
			if (j < myFormular.length && uPunkt == myFormular[j].getUnterPunkte()) {
				uPunkt = 0;
				j += 1;
			}
		}
		// zur Zeit: nur Unterschrifts-Feld:
		// --------------------
		JPanel signPanel1 = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		signPanel1.setLayout(gbl);
		signPanel1.setBackground(AbstractPaneField.COLOR);
		// Label
		JLabel signLabel = new JLabel("Unterschrift:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.ipadx = 20;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.insets = new Insets(20, 3, 6, 1);
		gbl.setConstraints(signLabel, gridBagConstraints);
		signPanel1.add(signLabel);
		// Field
		JTextField signTextField = new JTextField();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.ipadx = 4;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.insets = new Insets(20, 1, 6, 1);
		Dimension dim = signTextField.getPreferredSize();
		signTextField.setPreferredSize(new Dimension(300, dim.height + 30));
		gbl.setConstraints(signTextField, gridBagConstraints);
		signPanel1.add(signTextField);
		mainPanel.add(signPanel1);
	}

	/**
	 * Subclasses may override this to supply another bottom pane or null, which removes it from
	 * both the screen and the printout.
	 */
	protected Feld1BottomPane getBottomPane(final ViewPanel panel) {
		return new Feld1BottomPane(panel);
	}

	/**
	 * Each header item is looked up by column name, given a data field from that column's
	 * description and bound to that model column; the GridbagPane lays out the label and field
	 * pairs in two columns.
	 */
	public JPanel buildFormularHead() {
		JPanel myHeadPanel = new JPanel(new VerticalFlowLayout());
		myHeadPanel.setFocusCycleRoot(true);
		myHeadPanel.addMouseListener(this);

		Dimension dim = new Dimension(myHeaderSizeX, myHeaderSizeY);
		myHeadPanel.setMinimumSize(dim);
		GridbagPane myHeadPane = new GridbagPane();
		myHeadPane.setColumns(2);
		int i, myHCIndex[];

		myHCIndex = new int[myHeadData.length];
		myHeaderField = new IMaskItem[myHeadData.length];
		for (i = 0; i < myHeadData.length; i++) {
			myHCIndex[i] = myModel.findColumn(myHeadData[i][1]);
			AbstractColumnDesc columnDesc = myModel.getColumnDesc(myHCIndex[i]);
			myHeaderField[i] = new LabelMaskItem(columnDesc.createDataField());
			myHeaderField[i].setModel(myModel, myHCIndex[i]);
			myHeadPane.addItem(myHeaderField[i].getLabel(), myHeaderField[i].getField(), 1);
		}
		myHeadPane.conclude();
		myHeadPanel.add(myHeadPane);

		return myHeadPanel;
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
	}

	public void mouseEntered(final MouseEvent event) {
	}

	public void mouseExited(final MouseEvent event) {
	}

	public void mousePressed(final MouseEvent event) {
		// A press does nothing while the active editor refuses to stop editing; otherwise the
		// view's context menu opens and this pane takes focus.
		if (!EditorControl.stopEditing()) {
			return;
		}
		if (myViewPanel != null) {
			myViewPanel.openContextMenu(event);
		}
		this.requestFocus();
	}

	public void mouseReleased(final MouseEvent event) {
	}

	//--------------
	// TableModelListener
	//--------------
	public void tableChanged(final TableModelEvent event) {
		// Each update ignores events with no first row (-1) and events that cover more than one
		// row.
		this.updateHeader(event);
		this.updateBody(event);
		this.updateBottom(event);
	}

	private void updateHeader(final TableModelEvent event) {
		int row = event.getFirstRow();
		if (row == -1) {
			return;
		}
		if (row != event.getLastRow()) {
			return; // only single-row events are handled
		}
		// The header shows the selected row, not the event's row; when nothing is selected, row 0
		// is used.
		row = JTables.selectedModelRowOf(myJTable);
		if (row == -1) { // Events ohne Selection
			row = 0;
		}
		for (IMaskItem element : myHeaderField) {
			element.loadValue(row);
		}
	}

	private void updateBody(final TableModelEvent event) {
		int row = event.getFirstRow();
		if (row == -1) {
			return;
		}
		if (row != event.getLastRow()) {
			return; // only single-row events are handled
		}
		// Only fields bound to the changed cell, matching both the event's column and their
		// current row, rerun their not-null check.
		int column = event.getColumn();
		for (IPaneField pf : myPaneField) {
			if (pf.getColumnIndex() == column && pf.getCurrentRowIndex() == row) {

				pf.checkSetNotNull();
			}
		}
	}

	private void updateBottom(final TableModelEvent event) {
		int row = event.getFirstRow();
		if (row == -1) {
			return;
		}
		if (row != event.getLastRow()) {
			return; // only single-row events are handled
		}
		row = JTables.selectedModelRowOf(myJTable);
		if (row == -1) { // Events ohne Selection
			row = 0;
		}
		if (myBottomPane != null) {
			myBottomPane.fill(row);
		}
	}

	/**
	 * Loads the given model row into every body field, every header item and the bottom pane.
	 */
	protected void fill(final int row, final boolean selectionChanged, final boolean refreshed) {
		for (int i = 0; i < myCount; i++) {
			myPaneField[i].loadValue(row);
		}
		for (IMaskItem element : myHeaderField) {
			element.loadValue(row);
		}
		if (myBottomPane != null) {
			myBottomPane.fill(row);
		}
	}

	/**
	 * Mirrors fill by clearing the body fields, header items and bottom pane.
	 */
	public void clear() {
		for (int i = 0; i < myCount; i++) {
			myPaneField[i].clearValue();
		}
		for (IMaskItem element : myHeaderField) {
			element.clearValue();
		}
		if (myBottomPane != null) {
			myBottomPane.clear();
		}
	}

	/**
	 * These defaults give an empty form: no header items, groups or fields, a 910 by 30 minimum
	 * header size and the divider at 215.
	 */
	protected void init(final ViewContext viewContext) {
		myHeadData = new String[0][];
		myFormular = new FormularGruppe[0];
		myPaneField = new IPaneField[0];
		myHeaderSizeX = 910;
		myHeaderSizeY = 30;
		myDividerLocation = 215;
	}

	public void setFocusAt(final int columnIndex) {
	}

	public IMaskField getFieldAt(final int columnIndex) {
		return null;
	}

	//--------------
	// PDF
	//--------------
	public void print(final FopDocument doc, final int row, final boolean filled,
			final boolean partly)
					throws IOException {
		// filled prints the model's values everywhere, while partly fills in only the header. For
		// example, filled false with partly true gives header values while the body receives no
		// model. The page header carries the PN_NR value only when filled is true.
		doc.openPageSequence();
		String header = filled ? "Probenahme-Nr.: " + ViewModels.getValueAt(myModel, row, "PN_NR") : null;
		doc.setHeader(header, "Seite {p}", null);
		doc.openFlow();
		this.printHeader(doc, row, filled || partly);
		doc.space("30pt");
		ViewModel bodyModel = filled ? myModel : null;
		this.printBody(doc, bodyModel, row);
		// The in-situ table is printed only when getBottomPane returns a pane for this view.
		if (this.getBottomPane(myViewPanel) != null) {
			doc.space("5pt");
			this.printInSitu(doc, myModel, row, filled);
		}
		doc.space("5pt");
		printSign(doc);
		doc.closeFlow();
		doc.closePageSequence();
	}

	private void printHeader(final FopDocument doc, final int row, final boolean filled)
			throws IOException {
		// Four columns for label and value pairs, with widths summing to 18.8 in SimpleTable's
		// units.
		double[] widths = { 3.15, 6.25, 3.15, 6.25, };
		SimpleTable table = new SimpleTable(doc, widths);
		table.open(LAYOUT_FIXED, ALIGN_CENTER, "0.5pt solid black");
		table.addSpanHeader(myHeaderTitle, ALIGN_CENTER);
		table.openBody();
		table.addModelRow(myModel, row, getHeaderColumns(), ALIGN_RIGHT, ALIGN_LEFT, filled);
		table.closeBody();
		table.close();
	}

	/**
	 * Model column index of each header item, in header order; valid only after buildFormularHead
	 * has created myHeaderField.
	 */
	public int[] getHeaderColumns() {
		final int length = myHeaderField.length;
		final int[] columns = new int[length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = myHeaderField[i].getColumn();
		}
		return columns;
	}

	private void printBody(final FopDocument doc, final ViewModel model, final int row)
			throws IOException {
		// Walks myPaneField in the same group runs as build. With group sizes 2 and 3, group 0
		// prints fields 0 and 1 and group 1 prints fields 2 to 4, with 5pt of space before every
		// group except the first.
		int start = 0;
		for (int f = 0; f < myFormular.length; f++) {
			if (f != 0) {
				doc.space("5pt");
			}
			FormularGruppe formularGruppe = myFormular[f];
			formularGruppe.openPrint(doc);
			int end = start + formularGruppe.getUnterPunkte();
			for (int i = start; i < end; i++) {
				myPaneField[i].print(doc, model, row);
			}
			formularGruppe.closePrint(doc);
			start += formularGruppe.getUnterPunkte();
		}
	}

	/**
	 * A one-column outer table with a grey header cell; its single body cell holds a nested
	 * four-column table of the bottom pane's columns, so it relies on myBottomPane having been set
	 * by build.
	 */
	private void printInSitu(final FopDocument doc, final ViewModel model, final int row,
			final boolean filled)
					throws IOException {
		double[] widths = { 18.75 };
		SimpleTable table = new SimpleTable(doc, widths);
		table.open(LAYOUT_FIXED, null, "1pt solid black");
		FopParams cellParams = new FopParams();
		cellParams.add("background-color", "#F0F0F0");
		cellParams.add("padding", "2pt");
		FopParams blockParams = new FopParams();
		blockParams.add("font-weight", "bold");
		blockParams.add("text-align", "left");
		blockParams.add("font-size", "8pt");
		table.addSpanHeader("Chemisch/physikalische Angaben", cellParams.toXml(),
				blockParams.toXml());
		table.openBody();
		table.openCell("background-color=\"#F0F0F0\" padding=\"3.5pt\"");
		//alles mittig
		{
			double[] wideths2 = { 3.15, 6.1, 3.15, 6.1 };
			SimpleTable tt = new SimpleTable(doc, wideths2);
			tt.myLabelFontSize = "6.5pt";
			tt.myLabelBackground = null;
			tt.myLabelPadding = "3.5pt";
			tt.myLabelBorder = null;
			tt.myTextFontSize = "8pt";
			tt.myTextPadding = "3.5pt";
			tt.open(LAYOUT_FIXED, ALIGN_CENTER, null);
			tt.openBody();
			tt.addModelRow(model, row, myBottomPane.getColumns(), ALIGN_RIGHT, ALIGN_LEFT, filled);
			tt.closeBody();
			tt.close();
		}
		table.closeCell();
		table.closeBody();
		table.close();
	}

	/**
	 * A label cell plus an empty text cell whose padding and line height leave blank room for the
	 * signature.
	 */
	private static void printSign(final FopDocument doc) throws IOException {
		final double[] widths = { 3.28, 6.12 };
		SimpleTable table = new SimpleTable(doc, widths);
		table.myLabelBackground = "#F0F0F0";
		table.myLabelPadding = "2pt";
		table.myLabelFontSize = "6.5pt";
		table.myLabelStartIndent = "2mm";
		table.myLabelSpaceBefore = "3mm";
		table.myTextPadding = "10pt";
		table.myTextFontSize = "8pt";
		table.myTextLineHeight = "3";
		table.open(LAYOUT_FIXED, ALIGN_CENTER, "0.5pt solid black");
		table.openBody();
		table.addLabel("   Unterschrift", ALIGN_LEFT);
		table.addText(null, ALIGN_CENTER);
		table.closeBody();
		table.close();
	}
}
