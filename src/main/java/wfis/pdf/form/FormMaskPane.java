/*
 * Builds an input mask and a PDF of the same layout from flat arrays of item parameters that
 * subclasses fill. The layout is built late: build only records the name and view panel, and the
 * first call to isEmpty, fill, clear or one of the get…Panel methods runs deferredBuild.
 * deferredBuild lays out header and page Form panels in a scroll pane and copies the mask item
 * list into an array. In the item arrays, NewPage, NewSection, NewBlock and NewLine markers set
 * the nesting. getPages walks whichever array setHeaderItems or setPageItems last put into
 * myItems. doPdf renders the chosen rows into a temporary PDF, then recompresses it into the
 * target file or into a temp file that is displayed.
 */
package wfis.pdf.form;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSmartCopy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.util.DocumentViewer;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.ISelectPane;

/**
 * Basisklasse für alle von hand zu erstellenden Eingabemasken.
 */
public abstract class FormMaskPane extends AbstractMaskPane implements IFormOptions, IDataPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Prefix for the temp PDF that doPdf creates when no file name is given; File.createTempFile
	 * adds a generated number and the .pdf suffix.
	 */
	private static final String TMP_FILE_NAME = "MstFl";

	/**
	 * Stays true until deferredBuild has run; isEmpty, fill and clear check it so that the layout
	 * is built on first use.
	 */
	private boolean toBeBuild = true;
	/**
	 * Only mustTransfer() reads this flag, and it resets the flag to false on every read.
	 */
	private boolean mustTransfer;

	protected PdfFormParams myFormParams;

	/**
	 * Built from the odd or even header items; stays null when the matching item array is null,
	 * and every user of the field checks for that.
	 */
	private FormPage myOddHeaderPage;
	private FormPage myEvenHeaderPage;
	/**
	 * One FormPage for each NewPage marker in the page items, in array order.
	 */
	private FormPage[] myPage;

	private JPanel myForm;
	private AbstractCmdPanel myCmdPanel;

	private List<IMaskItem> myMaskItemList;
	/**
	 * Starts as an empty array so that getMaskItem and isAnyOn work before the build; makeMaskItem
	 * replaces it.
	 */
	private IMaskItem[] myMaskItems = new IMaskItem[0];
	private IDataModel myModel;

	private Mode myFormMode;
	private boolean myAllNew;
	private boolean[] myModified;
	private ISelectDialogPanel mySelectDialogPanel;

	/**
	 * Set once by the constructor and handed to the VerticalFlowLayout of myForm in makeForm.
	 */
	private final int emptyHorizontalSpace;

	protected Color myBlockSepColor = Form.COLOR;
	protected Color myFieldBg = Form.COLOR;
	private final Border myFieldBorder = LineBorder.createGrayLineBorder();
	protected boolean mySwitchColor = true;
	protected String myTopLeft = "";
	protected String myBottomLeft = "";

	/**
	 * form items
	 */
	private IItemParams[] myItems;
	/**
	 * Subclasses fill these flat marker-and-item arrays; a null header array means there is no
	 * header of that parity.
	 */
	protected IItemParams[] myOddHeaderItems;
	protected IItemParams[] myEvenHeaderItems;
	protected IItemParams[] myPageItems;

	/**
	 * Passed to every PdfFormTable in addPdfForm and returned by getFontSize.
	 */
	protected int myFontSize;

	/**
	 * Default constructor. Es wird keine horizontale Lücke zwischen den Spaltenblöcen gelassen.
	 */
	protected FormMaskPane() {
		this(0);
	}

	/**
	 * Der Wert bewirkt die Anzahl Pixels horizontale Lücke zwischen den Spaltenblöcen.
	 *
	 * @param emptyHorizontalSpace
	 */
	protected FormMaskPane(final int emptyHorizontalSpace) {
		// Making the pane a focus cycle root lets FocusPolicy control Tab traversal inside the
		// mask.
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new FocusPolicy());
		this.emptyHorizontalSpace = emptyHorizontalSpace;
	}

	public void setCmdPanel(final AbstractCmdPanel cmdPanel) {
		myCmdPanel = cmdPanel;
	}

	public CmdPanelForm getCmdPanelForm() {
		return (CmdPanelForm)myCmdPanel;
	}

	public int[] getFillColumns() {
		return new int[0];
	}

	/**
	 * Merkt sich Name und ViewPanel; der eigentliche Aufbau erfolgt verzögert.
	 *
	 * @param name
	 * @param displayColumns
	 * @param viewPanel
	 */
	public void build(final String name, final int displayColumns, final ViewPanel viewPanel) {
		// No layout happens here; the components are created later by deferredBuild, using the
		// view panel stored here.
		myName = name;
		myViewPanel = viewPanel;
	}

	/**
	 * Order matters: makeForm needs myModel and myMaskItemList already set, makeMaskItem copies
	 * the list after the layout has used it, and toBeBuild is cleared last. Callers guard against
	 * a second run, either through toBeBuild or through myForm == null.
	 */
	private void deferredBuild(final ViewPanel viewPanel) {
		myViewPanel = viewPanel;

		makeForm();

		final JScrollPane scrollPane = new JScrollPane(myForm);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);

		final MouseAdapter mouseAdapter = new MouseAdapter() {

			/**
			 * Der MouseEvent-Listener ist in erster Linie für das Kontextmenü zuständig.
			 *
			 *
			 * {@inheritDoc}
			 *
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseClicked(final MouseEvent mouseEvent) {
				// Ends any active cell editor before the context menu opens, then returns focus to
				// the scroll pane.
				EditorControl.stopEditing();
				if (FormMaskPane.this.myViewPanel != null) {
					FormMaskPane.this.myViewPanel.openContextMenu(mouseEvent);
				}
				scrollPane.requestFocus();
			}
		};
		scrollPane.addMouseListener(mouseAdapter);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		// The command panel shows only if setCmdPanel was called before the first build.
		if (myCmdPanel != null) {
			add(myCmdPanel, BorderLayout.SOUTH);
		}
		repaint();

		makeMaskItem();
		toBeBuild = false;
	}

	/**
	 * myForm aufbauen: Header- und Seitenformulare werden untereinander angeordnet.
	 *
	 */
	private void makeForm() {
		myForm = new JPanel(new VerticalFlowLayout(
				0, emptyHorizontalSpace, 0, true, false));
		myForm.setBackground(Color.WHITE);

		// Each header page is produced by getPages after myItems is switched to that header's
		// array; only the first page of the header items is used.
		Form form;
		boolean odd = true;
		if (hasHeader(odd)) {
			setHeaderItems(odd);
			myOddHeaderPage = getPages()[0];
			form = new Form(this, myOddHeaderPage.getHeaderSize(), myOddHeaderPage.getAdjustSize());
			form.setColumns(myOddHeaderPage.getColumns());
			form.setGbc(myOddHeaderPage.getGbc());
			myOddHeaderPage.layout(form, myMaskItemList);
			form.conclude();
			myForm.add(form);
		}
		if (hasHeader(!odd)) {
			setHeaderItems(!odd);
			myEvenHeaderPage = getPages()[0];
			form = new Form(this, myEvenHeaderPage.getHeaderSize(), myEvenHeaderPage.getAdjustSize());
			form.setColumns(myEvenHeaderPage.getColumns());
			form.setGbc(myEvenHeaderPage.getGbc());
			myEvenHeaderPage.layout(form, myMaskItemList);
			form.conclude();
		}
		// The 4-pixel filler goes before every page after the first, and also before the first
		// page when an odd header exists. odd is true at i == 0, so only the odd header counts
		// there.
		odd = true;
		setPageItems();
		myPage = getPages();
		for (int i = 0; i < myPage.length; i++) {
			if (i > 0 || hasHeader(odd)) {
				final Dimension dimension = new Dimension(1, 4);
				final Box.Filler filler = new Box.Filler(dimension, dimension, dimension);
				myForm.add(filler);
			}
			final FormPage page = myPage[i];
			form = new Form(this, page.getHeaderSize(), page.getAdjustSize());
			form.setColumns(page.getColumns());
			form.setGbc(page.getGbc());
			myPage[i].layout(form, myMaskItemList);
			form.conclude();
			myForm.add(form);
			odd = !odd;
		}
	}

	public boolean isEmpty(final int row) {
		if (toBeBuild) {
			deferredBuild(myViewPanel);
		}
		// A row counts as empty as soon as any header page or any body page reports it empty.
		if (myOddHeaderPage != null && myOddHeaderPage.isEmpty(row)) {
			return true;
		}
		if (myEvenHeaderPage != null && myEvenHeaderPage.isEmpty(row)) {
			return true;
		}
		return Arrays.stream(myPage).anyMatch(element->element.isEmpty(row));
	}

	protected void fill(final int viewRow, final boolean hasOnlyOneCellChanged, final boolean readErrAbsent) {
		if (toBeBuild) {
			deferredBuild(myViewPanel);
		}
		// Header pages load the row before the body pages; the null checks cover forms without a
		// header.
		if (myOddHeaderPage != null) {
			myOddHeaderPage.loadValue(viewRow);
		}
		if (myEvenHeaderPage != null) {
			myEvenHeaderPage.loadValue(viewRow);
		}
		for (final FormPage element : myPage) {
			element.loadValue(viewRow);
		}
	}

	public void clear() {
		if (toBeBuild) {
			deferredBuild(myViewPanel);
		}
		// When the mask sits in a JTabbedPane, the selected tab's foreground is set to null, which
		// restores the default colour.
		final JComponent comp = (JComponent) getParent();
		if (comp instanceof JTabbedPane) {
			final JTabbedPane tabbedPane = (JTabbedPane)comp;
			final int index = tabbedPane.getSelectedIndex();
			if (index != -1) {
				tabbedPane.setForegroundAt(index, null);
			}
		}
		if (myOddHeaderPage != null) {
			myOddHeaderPage.clear();
		}
		if (myEvenHeaderPage != null) {
			myEvenHeaderPage.clear();
		}
		for (final FormPage element : myPage) {
			element.clear();
		}
	}

	public void parseParams(final String layoutString, final IDataModel model) {
		dataModel = model;
		myModel = model;
	}

	/**
	 * Liefert, ob übertragen werden soll, und setzt das Flag zurück.
	 *
	 * @return
	 */
	public boolean mustTransfer() {
		final boolean result = mustTransfer;
		mustTransfer = false;
		return result;
	}

	public void setFocusAt(final int columnIndex) {
	}

	public IMaskField getFieldAt(final int specialColumnNo) {
		return null;
	}

	/**
	 * Zwei eigene Header Items für ungerade und gerade Seiten
	 *
	 * @param odd
	 */
	private boolean hasHeader(final boolean odd) {
		// Both header arrays being null means there are no header pages, and doPdf and addPdfForm
		// emit no separator before the first page.
		return odd ? myOddHeaderItems != null : myEvenHeaderItems != null;
	}

	/**
	 * Zwei eigene Header Items für ungerade und gerade Seiten
	 *
	 * @param odd
	 */
	private void setHeaderItems(final boolean odd) {
		myItems = odd ? myOddHeaderItems : myEvenHeaderItems;
	}

	/**
	 * Verwendung myPageItems bei mehreren Seiten
	 */
	private void setPageItems() {
		myItems = getPageItems();
	}

	protected IItemParams[] getPageItems() {
		return myPageItems;
	}

	/**
	 * Walks myItems with a single cursor, current. It counts ahead for each level to size the
	 * arrays and steps past each marker before reading its children. Example: [NewPage,
	 * NewSection, NewBlock, NewLine, A, B, NewLine, C] gives 1 page, 1 section and 1 block. The
	 * line at index 3 takes A and B, and the line at index 6 takes C; current ends at 8. The array
	 * must start with NewPage, and each page, section and block must start with its marker,
	 * otherwise the casts in getNewPage and getNewSection throw ClassCastException.
	 */
	private FormPage[] getPages() {
		int current = 0;
		final FormPage[] formPages = new FormPage[countPages()];
		for (int page=0; page < formPages.length; page++) {
			final NewPage newPage = getNewPage(current);
			current++;
			final FormSection[] formSections = new FormSection[countSections(current)];
			for (int section=0; section < formSections.length; section++) {
				final NewSection newSection = getNewSection(current);
				current++;
				final FormBlock[] formBlocks = new FormBlock[countBlocks(current)];
				for (int block=0; block < formBlocks.length; block++) {
					current++;
					final FormLine[] formLines = new FormLine[countLines(current)];
					for (int line=0; line < formLines.length; line++) {
						// spacebefore is read from the NewLine marker itself, before the cursor
						// moves to the line's first item.
						final boolean spaceBefore = myItems[current].spacebefore();
						current++;
						final IFormItem[] item = new IFormItem[countItems(current)];
						for (int j=0; j < item.length; j++) {
							item[j] = myItems[current + j].makeItem(myModel);
						}
						formLines[line] = new FormLine(item);
						formLines[line].setSpaceBefore(spaceBefore);
						current += item.length;
					}
					formBlocks[block] = new FormBlock(formLines);
				}
				formSections[section] = new FormSection(this,
						formBlocks, newSection.getColumns(), newSection.getWidth(), newSection.hasPdfNewline(), newSection.isOverflow());
				if (newSection.isNoBlockSep()) {
					formSections[section].setNoBlockSep();
				}
				if (newSection.isNoSep()) {
					formSections[section].setNoSep();
				}
			}
			formPages[page] = new FormPage(this,
					formSections, newPage.getColumns(), newPage.getWidth(), newPage.getGbc(), newPage.getHeaderSize(), newPage.getAdjustSize());
		}
		return formPages;
	}

    private int countPages() {
		return (int)Arrays.stream(myItems).filter(item->item instanceof NewPage).count();
    }

    private NewPage getNewPage(final int current) {
		return (NewPage) myItems[current];
	}

	/**
	 * Counts NewSection markers from current up to the next NewPage or the end of the array, which
	 * gives the section count of the current page.
	 */
	private int countSections(final int current) {
		int i = current;
		int count = 0;
        while (i < myItems.length) {
            if (myItems[i] instanceof NewSection) {
                count++;
            } else if (myItems[i] instanceof NewPage) {
                return count;
            }
            i++;
        }
		return count;
	}

	private NewSection getNewSection(final int current) {
		return (NewSection) myItems[current];
	}

	/**
	 * Counts NewBlock markers until the next section or page marker; countLines below does the
	 * same one level down.
	 */
	private int countBlocks(final int current) {
		int i = current;
		int count = 0;
        while (i < myItems.length) {
            if (myItems[i] instanceof NewBlock) {
                count++;
            } else if (myItems[i] instanceof NewSection || myItems[i] instanceof NewPage) {
                return count;
            }
            i++;
        }
		return count;
	}


	private int countLines(final int current) {
		int i = current;
		int count = 0;
		while (i < myItems.length) {
            if (myItems[i] instanceof NewLine) {
                count++;
            } else if (myItems[i] instanceof NewBlock
                    || myItems[i] instanceof NewSection
                    || myItems[i] instanceof NewPage) {
                return count;
            }
			i++;
		}
		return count;
	}

	/**
	 * Counts plain items up to the next marker of any kind; in the example above, countItems(4)
	 * returns 2.
	 */
	private int countItems(final int current) {
		int i = current;
		int count = 0;
        while (i < myItems.length) {
            if (myItems[i] instanceof NewLine
                    || myItems[i] instanceof NewBlock
                    || myItems[i] instanceof NewSection
                    || myItems[i] instanceof NewPage) {
                return count;
            }
            count++;
            i++;
        }
		return count;
	}

	void doPdf(final boolean printDate) throws IOException, InterruptedException {
		// Passing null for the file name prints the table's selected rows and opens the result in
		// a viewer.
		doPdf(printDate, null);
	}

	/**
	 * Bei <code>null</code>: File wird im Standardverzeichnis für temporäre Dateien unter dem Namen {@code MstFl} mit
	 * angehängter Nummer abgelegt sowie der Darstellung mit einem externen Programm gestartet.
	 * <p>
	 * Andernfalls: File wird unter dem entsprechenden Namen mit Pfad gespeichert. Es erfolgt keine Darstellung.
	 *
	 * @param printDate
	 * @param pdfFileName
	 * @throws IOException
	 * @throws InterruptedException
	 */
    public void doPdf(final boolean printDate, final String pdfFileName) throws IOException, InterruptedException {
		//
		// remember the selection and get the rows to print
		//
		myViewPanel.saveSelection();
		// With a file name only row 0 is printed; otherwise each selected table row is printed.
		final int[] selected = pdfFileName == null ? myViewPanel.getJTable().getSelectedRows() : new int[] {0};
		//
		// setup the document
		//
		final File uncompressedFile = File.createTempFile("uncompressed", ".pdf");
		final PdfFormDocument doc = new PdfFormDocument();
		setMargins(doc);
		doc.openDoc(uncompressedFile, new PdfPageEvent(getTopLeft(), getBottomLeft(), printDate));
		try {
			//
			// print the selected rows
			//
			for (int i = 0; i < selected.length; i++) {
				// The interrupt check runs once per row, so a cancelled export stops between rows,
				// and the finally block still closes the document.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				final int row = selected[i];
				// Each row is made the sole table selection before addPdfForm renders the pages;
				// saveSelection above and restoreSelection below keep the user's selection.
				myViewPanel.getJTable().setRowSelectionInterval(row, row);
				if (i > 0) {
					// A page break comes before every row except the first, so each row starts on
					// a new page.
					doc.getDocument().newPage(); // kein Seitenwechsel am Anfang
				}
				addPdfForm(doc);
			}
		} finally {
			doc.closeDoc();
		}
		final File file1 = pdfFileName != null ? new File(pdfFileName) : File.createTempFile(TMP_FILE_NAME, ".pdf");
		optimizePdf(uncompressedFile, file1);
		Files.delete(uncompressedFile.toPath());
		if (pdfFileName == null) {
			//
			// display the PDF file
			//
			DocumentViewer.showDocumentOrAskToSaveOnFailure(file1);
		}
		myViewPanel.restoreSelection();
	}

	/**
	 * Copies every page, 1-based, through PdfSmartCopy, which shares identical objects between
	 * pages. The page size of page 1, with its rotation, sets the size of the new document. The
	 * AcroForm is copied only when the source has one, so form fields are kept.
	 */
	private static void optimizePdf(final File uncompressedFile, final File resultFile) throws IOException {
		try (PdfReader reader = new PdfReader(Files.newInputStream(uncompressedFile.toPath()));
				Document document = new Document(reader.getPageSizeWithRotation(1));
				OutputStream resultStream = Files.newOutputStream(resultFile.toPath())) {
			final PdfSmartCopy writer = new PdfSmartCopy(document, resultStream);
			document.open();
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				final PdfImportedPage page = writer.getImportedPage(reader, i);
				writer.addPage(page);
			}
			final PRAcroForm form = reader.getAcroForm();
			if (form != null) {
				writer.copyAcroForm(reader);
			}
			document.close();
		}
	}

	/**
	 * Hook für eigene Seitenränder; standardmäßig leer.
	 *
	 * @param doc
	 */
	protected void setMargins(final PdfFormDocument doc) {
		// empty by default
	}

	/**
	 * Add headline and forms.
	 *
	 * @param doc
	 * @throws IOException
	 */
	private void addPdfForm(final PdfFormDocument doc) throws IOException {
		// Each table is added to the document only when the next page starts or after the loop.
		// Example with an odd header and two pages: the header table is built; at page 0 a
		// separator is appended unless page 0's first section has a PDF newline, and the header
		// table is added. Page 0's table is added at page 1, and page 1's table is added after the
		// loop with background, padding and borders removed.
		PdfFormTable table = null;
		float[] width;
		if (hasHeader(true)) {
			width = myOddHeaderPage.getWidth();
			table = new PdfFormTable(width);
			table.setParams(myFormParams);
			table.setFontSize(myFontSize);
			table = myOddHeaderPage.pdf(doc, myOddHeaderPage, table);
		}
		boolean odd = true;
		final PageSeparator pageSeperator = new PageSeparator();
		for (int i = 0; i < myPage.length; i++) {
			if (i > 0 || hasHeader(odd)) {
				if (!myPage[i].getSections()[0].hasPdfNewline()) {
					pageSeperator.pdf(table);
				}
				doc.getDocument().add(table);
			}
			width = myPage[i].getWidth();
			table = new PdfFormTable(width);
			table.setParams(myFormParams);
			table.setFontSize(myFontSize);
			// Pages alternate between the odd and even header page, starting with odd; the header
			// passed in may be null.
			final FormPage headerPage = odd ? myOddHeaderPage : myEvenHeaderPage;
			table = myPage[i].pdf(doc, headerPage, table);
			odd = !odd;
		}
		if (table != null) {
			table.setBackground(null);
			table.setCellPadding(0, 0, 0, 0);
			table.setBorder(false, false, false, false);
			doc.getDocument().add(table);
		}
	}

	@Override
	public Mode getFormMode() {
		return myFormMode;
	}

	@Override
	public boolean getAllNew() {
		return myAllNew;
	}

	@Override
	public boolean[] getModified() {
		return myModified;
	}

	@Override
	public ISelectDialogPanel getSelectDialogPanel() {
		return mySelectDialogPanel;
	}

	@Override
	public Color getBlockSepColor() {
		return myBlockSepColor;
	}

	@Override
	public Color getFieldBg() {
		return myFieldBg;
	}

	@Override
	public Border getFieldBorder() {
		return myFieldBorder;
	}

	@Override
	public boolean switchColor() {
		return mySwitchColor;
	}

	@Override
	public String getTopLeft() {
		return myTopLeft;
	}

	@Override
	public String getBottomLeft() {
		return myBottomLeft;
	}

	@Override
	public Border getJcbBorder() {
		// Gives checkboxes a 4-pixel top inset so they line up with the text fields.
		return BorderFactory.createEmptyBorder(4, 0, 0, 0);
	}

	@Override
	public void modifyJcbConstraints(final GridBagConstraints gbc) {
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
	}

	@Override
	public void setJcbPreferredSize(final JCheckBox jcb) {
		// A fixed 21×21 size keeps checkboxes the same size in every row.
		jcb.setPreferredSize(new Dimension(21, 21));
	}

	@Override
	public int getFontSize() {
		return myFontSize;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return always false
	 */
	@Override
	public boolean isJaNein() {
		return false;
	}

	public void setContainer(final JPanel container) {
		// empty stub
	}

	private JPanel getFormPanel(final IDataModel objDataModel, final List<IMaskItem> maskItemList) {
		// The model is replaced on every call, but the panel is built only once. Later calls with
		// a different maskItemList do not change the layout.
		this.myModel = objDataModel;
		//
		// JPanel is only built once
		//
		if (myForm == null) {
			myMaskItemList = maskItemList;
			myName = "";
			// Only a ViewModel supplies a view panel; for other models the view panel stays as it
			// was.
			if (objDataModel instanceof ViewModel) {
				myViewPanel = ((ViewModel) objDataModel).getViewPanel();
			}
			deferredBuild(myViewPanel);
		}
		return myForm;
	}

	public JPanel getEditPanel(final String name, final IDataModel model, final List<IMaskItem> maskItemList) {
		myFormMode = Mode.NORMAL;
		myModel = model;
		return getFormPanel(model, maskItemList);
	}

	public JPanel getMEditPanel(final String name, final IDataModel model, final List<IMaskItem> maskItemList, final boolean allNew,
			final boolean[] modified) {
		// The mode and the multi-edit flags are stored before getFormPanel, so getFormMode,
		// getAllNew and getModified return them to the form items.
		myFormMode = Mode.MEDIT;
		myModel = model;
		myAllNew = allNew;
		myModified = modified;
		return getFormPanel(model, maskItemList);
	}

	public JPanel getSelectPanel(final String columnType, final IDataModel model, final List<IMaskItem> maskItemList, final ISelectDialogPanel selectDialogPanel) {
		myFormMode = Mode.SELECT;
		myModel = model;
		// The select dialog panel is kept for getSelectDialogPanel and is used only in SELECT
		// mode.
		mySelectDialogPanel = selectDialogPanel;
		return getFormPanel(model, maskItemList);
	}

	public IMaskItem[] getMaskItem() {
		return myMaskItems;
	}

	private void makeMaskItem() {
		// A null list gives an empty array, so getMaskItem never returns null after the build.
		myMaskItems = myMaskItemList == null ? new IMaskItem[0] : myMaskItemList.toArray(IMaskItem[]::new);
	}

	/**
	 * Empty stub.
	 */
	public void checkSetTabColor() {
		// empty stub
	}

	/**
	 * Prüft, ob ein <code>ToggleMaskItem</code> eingeschaltet ist.
	 *
	 * @return true, wenn mindestens ein ToggleMaskItem eingeschaltet ist
	 */
	public boolean isAnyOn() {
		// Reads the array copy, so it returns false before the first build, when the array is
		// still empty.
		return Arrays.stream(myMaskItems).anyMatch(element->element instanceof ToggleMaskItem && ((ToggleMaskItem)element).isOn());
	}

	public JComponent getComponent() {
		return myForm;
	}

	public AbstractCmdPanel getCmdPanel() {
		return myCmdPanel;
	}

	public void setModel(final ViewModel viewModel, final int selectedRow) {
		// empty stub
	}

	@Override
	public IPdfFormParams getPdfParams() {
		return myFormParams;
	}

	public List<IDataPanel> getDataPanels() {
		// This mask has no nested data panels.
		return Collections.emptyList();
	}

	/**
	 * Liefert keine Select-Panes.
	 */
	public List<ISelectPane> getSelectPanel() {
		return null;
	}
}
