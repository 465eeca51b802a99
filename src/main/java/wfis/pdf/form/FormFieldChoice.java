/*
 * Shows a keylist as a grid of labels paired with check boxes or radio buttons, both as a Swing
 * form and as PDF table cells, and forwards the other mask-field calls to the wrapped field.
 * setModel must run before build, which reads the column's edit description to choose multiple or
 * single choice and creates one ClickPanel per entry. loadValue, clear and pdf rely on those
 * panels. An optional parseKeys call before build limits and orders the entries and gives each
 * label a cell span. Clicks go through ClickPanelListener, which writes the new selection back to
 * the model at myRow.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.Selector;

/**
 * Auswahlfelder (Einfach- oder Mehrfachauswahl)
 * 
 */
public class FormFieldChoice extends FormFieldInternalWidth implements IMaskField {
	
	/**
	 * Logger
	 */
	protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Bound by setModel; build, loadValue and the click listener all read it, so setModel has to
	 * run first.
	 */
	protected IDataModel myModel;
	
	protected int myColumn;
	
	/**
	 * Stored by buildChoice; pdf reads the label texts from it again, so pdf works only after
	 * build.
	 */
	private Keylist myKeylist;
	
	/**
	 * True means bit flags: the model value is the OR of all checked keys. False means one key or
	 * null.
	 */
	protected boolean multiple;
	
	protected Form myForm;
	
	/**
	 * Keys and cell spans from parseKeys, kept in the same order and length. While myKey is null,
	 * every keylist row is shown and each label spans one cell.
	 */
	private int[] myKey;
	
	private int[] mySpan;
	
	/**
	 * One panel per shown entry, in the order pdf walks the entries, so index i pairs a panel with
	 * its label.
	 */
	protected ClickPanel[] myClickPanels;
	
	/**
	 * interner Feldcontainer ist 2 spaltig
	 */
	protected int internalColumns = 2;
	
	/**
	 * Set in buildChoice when the entries need more cells than one form row holds; with the
	 * default two columns, that is any count above one.
	 */
	private boolean northeast;
	
	/**
	 * Re-entry guard shared with subclass listeners; each listener clears it on every exit path.
	 */
	protected boolean performing;
	
	FormFieldChoice(final IFormOptions options, final IMaskField field) {
		super(options, field);
		if (options.getPdfParams() != null) {
			myInsets = options.getPdfParams().getInnerInsets();
		}
	}
	
	/**
	 * Reads whitespace-separated keys up to a lone "]" token or the end of the text, each
	 * optionally followed by a span in parentheses. Example: "1 4(3) 8 ]" gives keys {1, 4, 8} and
	 * spans {1, 3, 1}. A null spec leaves both arrays null. A non-numeric key or span makes
	 * Integer.parseInt throw.
	 */
	protected void parseKeys(final String keysSpec) {
		if (keysSpec == null) {
			return;
		}
		XTokenizer tokenizer = new XTokenizer(keysSpec);
		String token = tokenizer.nextToken();
		List<String> keys = new ArrayList<String>();
		List<String> spans = new ArrayList<String>();
		while (token != null && !"]".equals(token)) {
			token = getSpan(token, spans);
			keys.add(token);
			token = tokenizer.nextToken();
		}
		
		myKey = new int[keys.size()];
		for (int i = 0; i < myKey.length; i++) {
			myKey[i] = Integer.parseInt(keys.get(i));
		}
		mySpan = new int[spans.size()];
		for (int i = 0; i < mySpan.length; i++) {
			mySpan[i] = Integer.parseInt(spans.get(i));
		}
	}
	
	/**
	 * The text between '(' and ')' becomes the span and the text before '(' becomes the key; a
	 * token without '(' gets span "1", so the span list grows in step with the key list.
	 */
	private static String getSpan(final String token, final List<String> spans) {
		final int pos = token.indexOf('(');
		if (pos != -1) {
			final int endPos = token.indexOf(')');
			spans.add(token.substring(pos + 1, endPos));
			return token.substring(0, pos);
		}
		spans.add("1");
		return token;
	}
	
	@Override
	public JComponent getComponent() {
		return myForm;
	}
	
	@Override
	public void setModel(final IDataModel model, final int column) {
		myModel = model;
		myColumn = column;
	}
	
	@Override
	public void loadValue(final int row) {
		// The cell must hold an Integer or null, or the cast throws. myRow, which pdf and the
		// click listener use, is updated after the panels show the new row.
		setEditable(myModel.isCellEditable(row, myColumn));
		final Integer value = (Integer) myModel.getValueAt(row, myColumn);
		this.loadValue(value);
		myRow = row;
	}
	
	/**
	 * Null unchecks every panel. In multiple mode, a panel is checked when its key shares a bit
	 * with the value, so 5 checks keys 1 and 4 but not 2. In single mode, only a key equal to the
	 * value is checked.
	 */
	protected void loadValue(final Integer value) {
		final int intValue = value != null ? value.intValue() : 0;
		
		if (multiple) {
			for (final ClickPanel clickPanel : myClickPanels) {
				final boolean selected = (value != null && (clickPanel.getKey().intValue() & intValue) != 0);
				clickPanel.setSelected(selected);
			}
		}
		else {
			for (final ClickPanel clickPanel : myClickPanels) {
				final boolean selected = (value != null && clickPanel.getKey().intValue() == intValue);
				clickPanel.setSelected(selected);
			}
		}
	}
	
	protected void setEditable(final boolean editable) {
		for (final ClickPanel clickPanel : myClickPanels) {
			clickPanel.setEditable(editable);
		}
	}
	
	@Override
	public void clear() {
		for (final ClickPanel element : myClickPanels) {
			element.setSelected(false);
		}
		// The panels stay locked until loadValue or setMode sets their editability again.
		setEditable(false);
	}
	
	@Override
	public boolean isEmpty(final int row) {
		return false;
	}
	
	@Override
	public int getRows() {
		return 1;
	}
	
	@Override
	public void build() {
		myForm = new Form(myOptions, 0, 0);
		myForm.setBackground(myOptions.getFieldBg());
		myForm.setBorder(myOptions.getFieldBorder());
		
		myForm.setColumns(internalColumns);
		
		final EditDesc editDesc = myModel.getEditDesc(myColumn);
		// Any description that is not multiple choice is cast to ColumnDescKeylist, so other
		// description types throw ClassCastException.
		if (editDesc instanceof ColumnDescMultipleChoice) {
			buildMultipleChoice((ColumnDescMultipleChoice) editDesc);
		}
		else {
			buildSingleChoice((ColumnDescKeylist) editDesc);
		}
	}
	
	private void buildMultipleChoice(final ColumnDescMultipleChoice columnDesc) {
		multiple = true;
		buildChoice(columnDesc.getKeylist());
	}
	
	private void buildSingleChoice(final ColumnDescKeylist columnDesc) {
		multiple = false;
		buildChoice(columnDesc.getKeyList());
	}
	
	/**
	 * Each entry adds a label and then a click panel to the form, so an entry without a span fills
	 * two cells. With parsed keys, the text comes from the keylist row found for each key and the
	 * label spans mySpan[i] cells; otherwise keylist rows are taken in order.
	 */
	protected void buildChoice(final Keylist keylist) {
		myKeylist = keylist;
		final ViewModel klm = keylist.getBaseModel();
		final int keyIndex = keylist.getKeyIndex();
		final int valueIndex = keylist.getValueIndex();
		
		final int rows = myKey != null ? myKey.length : klm.getRowCount();
		
		// Example: 3 entries need 6 cells, which is more than 2 columns hold, so northeast is set
		// and getLabelAnchor changes.
		northeast = rows * 2 > internalColumns;
		
		myClickPanels = new ClickPanel[rows];
		for (int i = 0; i < rows; i++) {
			final Integer key = myKey != null ? Integer.valueOf(myKey[i]) : (Integer) klm.getValueAt(i, keyIndex);
			final int row = myKey != null ? keylist.getRow(key) : i;
			final String text = (String) klm.getValueAt(row, valueIndex);
			final FormLabel label = new FormLabel(text);
			label.setInsets(myInsets);
			label.setTopInset(0);
			label.setAnchor(13);
			
			if (myKey != null) {
				label.layout(myForm, 1, mySpan[i], null);
			}
			else {
				label.layout(myForm, null);
			}
			
			final JToggleButton button;
			if (multiple) {
				button = new JCheckBox();
			}
			else {
				button = new JRadioButton();
			}
			myClickPanels[i] = new ClickPanel(myOptions, button);
			myClickPanels[i].setKey(key);
			myClickPanels[i].addActionListener(newClickPanelListener());
			
			myClickPanels[i].layout(myForm);
			
			// doClick toggles the button and fires the same action listener as a direct click, so
			// clicking the text acts like clicking the box.
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent evt) {
					button.doClick();
				}
			});
		}
	}
	
	/**
	 * Liefert die Ankerstelle der Labels.
	 * 
	 * @return Labelankerstelle
	 */
	@Override
	public int getLabelAnchor() {
		// Returns 12 when buildChoice found more entries than one form row holds, otherwise 13. It
		// returns 13 before build has run.
		return northeast ? 12 : 13;
	}
	
	/**
	 * setzt die Anzahl der Clickpanel-Spalten
	 * 
	 * @param columns
	 */
	void setInternalColumns(final int columns) {
		internalColumns = columns;
	}
	
	@Override
	public void pdf(final PdfFormTable table) throws IOException {
		pdf(table, 1, 1);
	}
	
	@Override
	public void pdf(final PdfFormTable table, final int rows, final int columns) throws IOException {
		final PdfFormTable innerTable;
		float[] width;
		// When the form has more columns than internalWidths holds, the pattern is repeated: {3,
		// 1} for 4 columns becomes {3, 1, 3, 1}. The inner loop writes whole patterns, so the
		// column count must be a multiple of the pattern length.
		if (myForm.getColumns() > internalWidths.length) {
			width = new float[myForm.getColumns()];
			for (int i = 0; i < width.length; i += internalWidths.length) {
				for (int k = 0; k < internalWidths.length; k++) {
					width[i + k] = internalWidths[k];
				}
			}
		}
		else {
			width = internalWidths;
		}
		innerTable = new PdfFormTable(width);
		innerTable.setFontSize(myOptions.getFontSize());
		innerTable.setBackground(Color.WHITE);
		
		final int column = myMaskField.getColumn();
		final ViewModel dataModel = (ViewModel) myMaskField.getDataModel();
		// Read from the wrapped field's model at myRow, the row of the last loadValue; subclasses
		// convert the value through getValueForPdf.
		final Integer value = getValueForPdf(dataModel, myRow, column);
		
		final ViewModel klm = myKeylist.getBaseModel();
		final int keyIndex = myKeylist.getKeyIndex();
		final int valueIndex = myKeylist.getValueIndex();
		
		int count = 0;
		final int klRows = myKey != null ? myKey.length : klm.getRowCount();
		for (int i = 0; i < klRows; i++) {
			final Integer key = myKey != null ? Integer.valueOf(myKey[i]) : (Integer) klm.getValueAt(i, keyIndex);
			final int klRow = myKey != null ? myKeylist.getRow(key) : i;
			final String text = (String) klm.getValueAt(klRow, valueIndex);
			final FormLabel label = new FormLabel(text);
			label.setInsets(myInsets);
			switch (myOptions.getFontSize()) {
			case 6:
				label.setTopInset(2);
				break;
			default:
				label.setTopInset(1);
				break;
			}
			label.setAnchor(13);
			label.setBackground(myOptions.getFieldBg());
			if (myKey != null) {
				label.pdf(innerTable, 1, mySpan[i]);
			}
			else {
				label.pdf(innerTable);
			}
			
			// The panel at index i must belong to entry i, which holds because pdf walks the
			// entries in the same order as buildChoice.
			myClickPanels[i].pdf(innerTable, value, 2.0F, 2.0F);
			// count tracks cells used: the label's span plus one for the panel, or two when there
			// are no spans.
			if (myKey != null) {
				count += 1 + mySpan[i];
			}
			else {
				count += 2;
			}
		}
		// Blank cells fill the last row: 3 plain entries use 6 cells, and with 4 columns two
		// blanks raise the count to 8.
		while (count % width.length > 0) {
			final FormLabel label = new FormLabel(" ");
			label.setInsets(myInsets);
			label.setTopInset(3);
			label.setAnchor(13);
			label.setBackground(myOptions.getFieldBg());
			label.pdf(innerTable);
			count++;
		}
		
		// The caller's table is styled first. The inner table is then wrapped in a bordered
		// one-column table that spans the requested columns.
		configurePdf(table);
		final PdfFormTable outerTable = new PdfFormTable(new float[] { 1 });
		outerTable.setFontSize(myOptions.getFontSize());
		outerTable.setBorder(true, true, true, true);
		outerTable.convertAlignment(10);
		outerTable.setCellPadding(1, 1, 1, 1);
		outerTable.setBackground(myOptions.getFieldBg());
		outerTable.addTable(innerTable, 1);
		table.addTable(outerTable, columns);
	}
	
	/**
	 * Hook for subclasses whose cells are not Integers; here the cell must be an Integer or null.
	 */
	protected Integer getValueForPdf(final ViewModel viewModel, final int row, final int column) {
		return (Integer) viewModel.getValueAt(row, column);
	}
	
	@Override
	protected void configurePdf(final PdfFormTable table) {
		table.setBorder(false, false, false, false);
		table.convertAlignment(10);
		table.setCellPadding(0, 6, 0, 4);
		table.setBackground(Form.COLOR);
	}
	
	@Override
	public void setSelectDialogPanel(final ISelectDialogPanel dialogPanel) {
		myMaskField.setSelectDialogPanel(dialogPanel);
	}
	
	@Override
	public void setSelectMode(final boolean selectMode) {
		myMaskField.setSelectMode(selectMode);
	}
	
	/**
	 * Ignored; build takes the background from the options.
	 */
	@Override
	public void setColor(final Color color) {
	}
	
	public void setEditColor(final Color color) {
	}
	
	@Override
	public int getLines() {
		return myMaskField.getLines();
	}
	
	@Override
	public void clearValue() {
		myMaskField.clearValue();
	}
	
	public void addMListener(final MouseListener listener) {
		for (final ClickPanel element : myClickPanels) {
			element.addMListener(listener);
		}
	}
	
	@Override
	public void setEditor(final Editor editor) {
	}
	
	@Override
	public int getColumn() {
		return myMaskField.getColumn();
	}
	
	@Override
	public int getRow() {
		return myMaskField.getRow();
	}
	
	@Override
	public IDataModel getDataModel() {
		return myMaskField.getDataModel();
	}
	
	@Override
	public Selector getSelector() {
		return myMaskField.getSelector();
	}
	
	@Override
	public void setButton(final AbstractButton button) {
		myMaskField.setButton(button);
	}
	
	@Override
	public Object getXValue() {
		return myMaskField.getXValue();
	}
	
	@Override
	public void setXValue(final Object value) {
		myMaskField.setXValue(value);
	}
	
	@Override
	public boolean isXEnabled() {
		return myMaskField.isXEnabled();
	}
	
	@Override
	public boolean isXNegated() {
		return myMaskField.isXNegated();
	}
	
	@Override
	public String getXModifier() {
		return myMaskField.getXModifier();
	}
	
	@Override
	public void setMode(final boolean enabled, final boolean negated, final String modifier) {
		myMaskField.setMode(enabled, negated, modifier);
		// Besides forwarding the mode, panels become editable exactly when the mode is enabled.
		for (final ClickPanel element : myClickPanels) {
			element.setEditable(enabled);
		}
	}
	
	@Override
	public void setMultipleEdit(final boolean mEdit) {
		myMaskField.setMultipleEdit(mEdit);
	}
	
	@Override
	public String[] getModifiers() {
		return myMaskField.getModifiers();
	}
	
	@Override
	public void setModifier(final String modifier) {
		myMaskField.setModifier(modifier);
	}
	
	@Override
	public void setFocus() {
		myMaskField.setFocus();
	}
	
	@Override
	public boolean isEditable() {
		return myMaskField.isEditable();
	}
	
	public boolean isEditing() {
		return false;
	}
	
	/**
	 * buildChoice calls this once per panel, so subclasses can attach their own click handling.
	 */
	protected ActionListener newClickPanelListener() {
		return new ClickPanelListener();
	}
	
	@Deprecated(forRemoval = true)
	private static final class XTokenizer extends StringTokenizer {
		public XTokenizer(final String str) {
			super(str);
		}
		
		@Override
		public String nextToken() {
			return super.hasMoreTokens() ? super.nextToken() : null;
		}
	}
	
	/**
	 * The button state is captured before EditorControl.stopEditing and set back afterwards. If
	 * stopEditing refuses, nothing is written.
	 */
	private final class ClickPanelListener implements ActionListener {
		
		@Override
		public void actionPerformed(final ActionEvent evt) {
			if (performing) {
				return;
			}
			performing = true;
			final JToggleButton button = (JToggleButton) evt.getSource();
			final boolean selected = button.isSelected();
			if (!EditorControl.stopEditing()) {
				performing = false;
				return;
			}
			button.setSelected(selected);
			
			// Checked keys 1 and 4 store 5, and no checked panel stores 0 rather than null.
			if (multiple) {
				int value = 0;
				for (final ClickPanel element : myClickPanels) {
					if (element.isSelected()) {
						value = value | element.getKey().intValue();
					}
				}
				myModel.setValueAt(value, myRow, myColumn);
			}
			else {
				// The clicked panel's key is stored if it ended up checked, otherwise null. Every
				// other panel is unchecked, so at most one stays selected.
				for (final ClickPanel element : myClickPanels) {
					if (button == element.getButtonComponent()) {
						final Integer value = element.isSelected() ? element.getKey() : null;
						loadValue(value);
						myModel.setValueAt(value, myRow, myColumn);
					}
					else {
						element.setSelected(false);
					}
				}
			} // multiple
			performing = false;
		}
	}
}
