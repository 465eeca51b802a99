/*
 * Builds a printable form from flat lists of item parameters, writes it into a PDF document, and
 * serves as the form options that its pages and items read. init stores the model, then builds
 * optional odd and even header pages and the body pages. Each is built from its own item list,
 * which is swapped into myItems before the shared builder runs. fill then loads one model row into
 * every built page. addPdfForm renders the pages as tables, alternating the odd and even header
 * and optionally placing another mask before each later page. init must run before fill or
 * addPdfForm.
 */
package wfis.pdf.form.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormBlock;
import wfis.pdf.form.FormLine;
import wfis.pdf.form.FormPage;
import wfis.pdf.form.FormSection;
import wfis.pdf.form.IFormItem;
import wfis.pdf.form.IFormOptions;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.IPdfFormParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.PageSeparator;
import wfis.pdf.form.PdfFormDocument;
import wfis.pdf.form.PdfFormTable;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;

/**
 * Basisklasse für Druckformulare
 */
public class PrintMask implements IFormOptions {
  /** Standard-Modus */
  private static final IDataPanel.Mode FORM_MODE = IDataPanel.Mode.NORMAL;
  /** {@link FormPage} für ungerade Seiten */
  private FormPage myOddHeaderPage;
  /** {@link FormPage} für gerade Seiten */
  private FormPage myEvenHeaderPage;
  /** Seiten des Formularkörpers */
  private FormPage[] myPage;
  /**
   * Set by init and passed to makeItem for each item built from the lists.
   */
  private IDataModel myModel;
  /** Aktuelle Zeile */
  protected int myRow;
  private boolean myAllNew;
  private boolean[] myModified;
  private ISelectDialogPanel mySelectDialogPanel;
  /** Hintergrund für Blocktrennergrafik */
  protected Color myBlockSepColor = Form.COLOR;
  /** Hintergrund für Felder */
  protected Color myFieldBg = Form.COLOR;
  /**
   * One shared instance, returned by getFieldBorder for every field.
   */
  private final Border myFieldBorder = LineBorder.createGrayLineBorder();
  /** Farbwechesel aktiv? {@code true} ja, {@code false} nein */
  protected boolean mySwitchColor = true;
  /** Oben links */
  protected String myTopLeft = "";
  /** Unten links */
  protected String myBottomLeft = "";
  /** Init-Items */
  private IItemParams[] myItems;
  /** Header ungerade {@code items} */
  protected IItemParams[] myOddHeaderItems;
  /** Header gerade {@code items} */
  protected IItemParams[] myEvenHeaderItems;
  /** Seiten-{@code items} */
  protected IItemParams[] myPageItems;
  /** Schriftgröße */
  protected int myFontSize;

  /**
   * When set, addPdfForm starts a new document page and renders this mask before each body page
   * after the first.
   */
  private PrintMask myExternalHeader;

  /**
   * {@code init} Init Methode für Sichten
   *
   * @param model {@link ViewModel}
   */
  public void init(ViewModel model) {
    myModel = model;
    makeForm();
  }

  /**
   * Order matters: each setter points myItems at one list before getPages reads it, so header
   * pages are built first and myItems is left on the page items. Only the first page built from a
   * header list is kept.
   */
  private void makeForm() {
    if (hasHeader(true)) {
      setHeaderItems(true);
      myOddHeaderPage = getPages()[0];
    }
    if (hasHeader(false)) {
      setHeaderItems(false);
      myEvenHeaderPage = getPages()[0];
    }
    setPageItems();
    myPage = getPages();
  }

  /**
   * myPage is built by init, so this needs init first; header pages are filled only if their item
   * lists were given.
   */
  public void fill(int row) {
    myRow = row;

    if (myOddHeaderPage != null) {
      myOddHeaderPage.loadValue(row);
    }

    if (myEvenHeaderPage != null) {
      myEvenHeaderPage.loadValue(row);
    }

    for (FormPage element : myPage) {
      element.loadValue(row);
    }
  }

  /**
   *
   * @param odd {@code true} ungerade Seite(n), {@code false} gerade Seite(n)
   * @return {@code true}, falls Seitenheader vorhanden, sonst
   *         {@code false}
   */
  private boolean hasHeader(boolean odd) {
    return odd ? myOddHeaderItems != null : myEvenHeaderItems != null;
  }

  private void setHeaderItems(boolean odd) {
    myItems =  odd ? myOddHeaderItems : myEvenHeaderItems;
  }

  private void setPageItems() {
    myItems =  myPageItems;
  }

  /**
   * Walks myItems with one cursor, expecting nested markers in order: a NewPage, its NewSection
   * entries, each followed by NewBlock and NewLine markers, each NewLine followed by its items.
   * The count helpers size each array by scanning ahead from the cursor. Example: NewPage,
   * NewSection, NewBlock, NewLine, A, B, NewLine, C gives one page, one section, one block and two
   * lines, holding A and B, then C.
   */
  private FormPage[] getPages() {
    int current = 0;

    FormPage[] pages = new FormPage[countPages()];
    for (int p = 0; p < pages.length; p++) {
      // The cast throws ClassCastException if the entry at the cursor is not a NewPage marker.
      NewPage newPage = getNewPage(current);
      current++;

      FormSection[] sections = new FormSection[countSections(current)];
      for (int s = 0; s < sections.length; s++) {
        NewSection newSection = getNewSection(current);
        current++;

        FormBlock[] blocks = new FormBlock[countBlocks(current)];
        for (int i = 0; i < blocks.length; i++) {
          // Steps over the NewBlock marker; no settings are read from it.
          current++;

          FormLine[] lines = new FormLine[countLines(current)];
          for (int k = 0; k < lines.length; k++) {
            // The NewLine marker supplies the line's spacing flag before the cursor moves on to
            // its items.
            boolean spacebefore = myItems[current].spacebefore();
            current++;

            IFormItem[] item = new IFormItem[countItems(current)];
            for (int j = 0; j < item.length; j++) {
              item[j] = myItems[current + j].makeItem(myModel);
            }

            lines[k] = new FormLine(item);
            lines[k].setSpaceBefore(spacebefore);

            // Skips the consumed items so the cursor rests on the next marker; in the example the
            // first line reads indexes 4 and 5 and the cursor moves from 4 to 6.
            current += item.length;
          }
          blocks[i] = new FormBlock(lines);
        }
        sections[s] = new FormSection(this, blocks, newSection.getColumns(), newSection.getWidth(), newSection.hasPdfNewline(), newSection.isOverflow());
      }
      pages[p] = new FormPage(this, sections, newPage.getColumns(), newPage.getWidth(), newPage.getGbc(), newPage.getHeaderSize(), newPage.getAdjustSize());
    }

    return pages;
  }

  /**
   * {@code countPages} Liefert die Anzahl der enthaltenen Seiten
   *
   * @return Anzahl Seiten
   */
  private int countPages() {
    // Counts NewPage markers in the whole list, not from a cursor.
    int count = 0;

    for (IItemParams myItem : myItems) {
      if (myItem instanceof NewPage) {
        count++;
      }
    }

    return count;
  }

  private NewPage getNewPage(int current) {
    return (NewPage)myItems[current];
  }

  /**
   * @param current Cursor Init-{@code items}
   * @return Anzahl Comps für {@link FormSection}
   */
  private int countSections(int current) {
    // Counts NewSection markers from the cursor up to the next NewPage, passing over block and
    // line markers.
    int count = 0;

    for (int i = current; i < myItems.length; i++) {
      if (myItems[i] instanceof NewSection) {
        count++;
      } else if (myItems[i] instanceof NewPage) {
        break;
      }
    }

    return count;
  }

  private NewSection getNewSection(int current) {
    return (NewSection)myItems[current];
  }

  /**
   * @param current Cursor Init-{@code items}
   * @return Anzahl Comps für {@link FormBlock}
   */
  private int countBlocks(int current) {
    // Counts NewBlock markers up to the next NewSection or NewPage, passing over line markers and
    // items.
    int count = 0;

    for (int i = current; i < myItems.length; i++) {
      if (myItems[i] instanceof NewBlock) {
        count++;
      } else if (myItems[i] instanceof NewSection || myItems[i] instanceof NewPage) {
        break;
      }
    }

    return count;
  }

  /**
   * @param current Cursor Init-{@code items}
   * @return Anzahl Comps für {@link FormLine}
   */
  private int countLines(int current) {
    int count = 0;

    for (int i = current; i < myItems.length; i++) {
      if (myItems[i] instanceof NewLine) {
        count++;
      } else if (myItems[i] instanceof NewBlock || myItems[i] instanceof NewSection || myItems[i] instanceof NewPage) {
        break;
      }
    }

    return count;
  }

  /**
   * @param current Cursor Init-{@code items}
   * @return Anzahl Comps für {@link IFormItem}-Elemente einer {@link FormLine}
   */
  private int countItems(int current) {
    // Counts non-marker entries up to any marker; gives 0 when a marker follows directly, which
    // yields an empty line.
    int count = 0;

    for (int i = current; i < myItems.length; i++) {
      if (myItems[i] instanceof NewLine) {
        break;
      } else if (myItems[i] instanceof NewBlock) {
        break;
      } else if (myItems[i] instanceof NewSection) {
        break;
      } else if (myItems[i] instanceof NewPage) {
        break;
      }

      count++;
    }

    return count;
  }

  /**
   * <!-- addPdfForm -->
   * <div>
   * <h3>PDF-Formular hinzufügen</h3>
   * <p>
   * Erzeugt aus {@code this} ein PDF-Formular
   *
   * @param doc {@link PdfFormDocument}
   * @throws IOException PDF-Exception
   *           <!-- /addPdfForm/throws -->
   *           </p>
   *           </div>
   */
  public void addPdfForm(PdfFormDocument doc) throws IOException {
    // Stays null without an odd header, which tells the loop not to flush anything before the
    // first page.
    PdfFormTable table = null;
    if (hasHeader(true)) {
      float[] widths = myOddHeaderPage.getWidth();
      table = new PdfFormTable(widths);
      table.setFontSize(myFontSize);
      table = myOddHeaderPage.pdf(doc, myOddHeaderPage, table);
    }

    PageSeparator pageSeparator = new PageSeparator();
    boolean odd = true;
    for (int i = 0; i < myPage.length; i++) {
      // Each pass first adds the pending table: the header table at i 0, then the previous page's
      // table. A page separator goes in front of it unless the current page's first section asks
      // for a PDF newline.
      if ((i > 0 || hasHeader(odd))) {
        if (!myPage[i].getSections()[0].hasPdfNewline()) {
          pageSeparator.pdf(table);
        }
        doc.getDocument().add(table);
      }
      float[] widths = myPage[i].getWidth();
      table = new PdfFormTable(widths);
      table.setFontSize(myFontSize);
      // The external header's tables reach the document before this page's table, which is only
      // added on the next pass or at the end.
      if (i > 0 && myExternalHeader != null) {
        doc.getDocument().newPage();
        pageSeparator.pdf(table);
        myExternalHeader.addPdfForm(doc);
      }
      // odd flips per page, so pages 0, 2 and so on use the odd header and 1, 3 and so on the even
      // one; page pdf may return another table, which becomes the pending one.
      FormPage headerPage = odd ? myOddHeaderPage : myEvenHeaderPage;
      table = myPage[i].pdf(doc, headerPage, table);
      odd = !odd;
    }

    // Only the last table gets background, padding and border reset before it is added. Trace with
    // two pages and an odd header: the header table is added at i 0, page 0's table at i 1, and
    // page 1's table here.
    if (table != null) {
      table.setBackground(null);
      table.setCellPadding(0, 0, 0, 0);
      table.setBorder(false, false, false, false);
      doc.getDocument().add(table);
    }
  }

  @Override
  public IDataPanel.Mode getFormMode() {
    return FORM_MODE;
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

  /**
   * A new empty border with an inset of 4 on top only, created on each call.
   */
  @Override
  public Border getJcbBorder() {
    return BorderFactory.createEmptyBorder(4, 0, 0, 0);
  }

  @Override
  public void modifyJcbConstraints(GridBagConstraints gbc) {
    // Checkboxes keep their preferred size and sit at the left of their cell.
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
  }

  @Override
  public void setJcbPreferredSize(JCheckBox box) {
    box.setPreferredSize(new Dimension(21, 21));
  }

  @Override
  public int getFontSize() {
    return myFontSize;
  }

  @Override
  public boolean isJaNein() {
    return true;
  }

  public FormPage[] getBodyPages() {
    return myPage;
  }

  @Override
  public IPdfFormParams getPdfParams() {
    return null;
  }

  public void setExternalHeader(PrintMask header) {
    myExternalHeader = header;
  }

  protected final IDataModel getDataModel() {
    return myModel;
  }
}
