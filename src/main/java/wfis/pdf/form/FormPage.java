/*
 * Arranges a page's sections in a grid, both as nested Swing forms and as PDF tables. layout gives
 * each section its own Form with that section's column count and places it into the outer form,
 * while pdf renders each section into an inner table, or straight into the outer one when the
 * section overflows. Both walks start a new row of sections whenever the index is a multiple of
 * the column count and mark that with a separator. isEmpty, loadValue and clear pass the row on to
 * every section.
 */
package wfis.pdf.form;

import java.awt.GridBagConstraints;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import xcnf.basicPackage.IMaskItem;

public final class FormPage implements IFormContainer
{
  private final IFormOptions myOptions;
  private final FormSection[] sections;
  private final int myColumns;
  private final float[] myWidth;
  /**
   * One constraint per column position, picked by section index modulo the column count; null
   * means every section gets zero padding.
   */
  private final GridBagConstraints[] myGbc;
  private final int myHeaderSize;
  private final int myAdjustSize;

  public FormPage(final IFormOptions options, final FormSection[] section, final int columns,
      final float[] pdfWidth, final GridBagConstraints[] gbc, final int headerSize,
      final int adjustSize)
  {
    myOptions = options;
    sections = section;
    myColumns = columns;
    myWidth = pdfWidth;
    myGbc = gbc;
    myHeaderSize = headerSize;
    myAdjustSize = adjustSize;
  }

  public FormSection[] getSections()
  {
    return sections;
  }

  int getColumns()
  {
    return myColumns;
  }

  public float[] getWidth()
  {
    return myWidth;
  }

  GridBagConstraints[] getGbc()
  {
    return myGbc;
  }

  int getHeaderSize()
  {
    return myHeaderSize;
  }

  int getAdjustSize()
  {
    return myAdjustSize;
  }

  @Override
  public void layout(final Form ngp, final List<IMaskItem> maskItemList)
  {
    final int columns = ngp.getColumns();
    for (int i = 0; i < sections.length; i++)
    {
      final boolean noSep = sections[i].hasNoSep();
      // A separator precedes each section that opens a new row: with 2 columns, sections 0 to 3
      // get one only before section 2. The column count must not be 0, or the modulo throws at the
      // second section.
      if ((i > 0) && ((i % columns) == 0) && !noSep)
      {
        new BlockSeparator(myOptions).layout(ngp, maskItemList);
      }
      // Each section gets a fresh Form sharing this page's header and adjust sizes, so its column
      // count is set there instead of on the outer form.
      final Form form = new Form(myOptions, getHeaderSize(), getAdjustSize());
      form.setColumns(sections[i].getColumns());
      sections[i].layout(form, maskItemList);
      form.layout(ngp);
    }
  }

  @Override
  public boolean isEmpty(final int row)
  {
    // One empty section makes the whole page report the row as empty; a page with no sections
    // reports false.
    return Arrays.stream(sections).anyMatch(section -> section.isEmpty(row));
  }

  @Override
  public void loadValue(final int row)
  {
    Arrays.stream(sections).forEach(section -> section.loadValue(row));
  }

  @Override
  public void clear()
  {
    Arrays.stream(sections).forEach(FormSection::clear);
  }

  @Override
  public PdfFormTable pdf(final PdfFormDocument doc, final FormPage header, PdfFormTable pdfTable)
      throws IOException
  {
    // The row width comes from the table passed in, not from myColumns.
    final int columns = pdfTable.getColumns();
    final PageSeparator pageSeparator = new PageSeparator();
    final SectionSeparator sectionSeparator = new SectionSeparator();
    PdfFormTable inner;
    for (int k = 0; k < sections.length; k++)
    {
      // A page break flushes the current table to the document first; with a header page, the
      // header is rendered into a table of the header's widths and followed by a page separator,
      // and a fresh table with this page's widths takes over.
      if (sections[k].hasPdfNewline())
      {
        doc.getDocument().add(pdfTable);
        doc.getDocument().newPage();
        if (header != null)
        {
          final float[] widths = header.getWidth();
          pdfTable = new PdfFormTable(widths);
          pdfTable.setFontSize(myOptions.getFontSize());
          pdfTable = header.pdf(doc, header, pdfTable);
          pageSeparator.pdf(pdfTable);
          doc.getDocument().add(pdfTable);
          pdfTable = new PdfFormTable(getWidth());
          pdfTable.setParams(myOptions.getPdfParams());
          pdfTable.setFontSize(myOptions.getFontSize());
        }
      }
      else if (k > 0)
      {
        // A section that breaks the page gets no section separator, even when it opens a new row.
        if ((k % columns) == 0)
        {
          sectionSeparator.pdf(pdfTable);
        }
      }
      // Overflow sections write their cells directly into the outer table; the others fill an
      // inner table of their own widths that is added to the outer table further down.
      if (sections[k].hasOverflow())
      {
        inner = pdfTable;
      }
      else
      {
        inner = new PdfFormTable(sections[k].getWidth());
        inner.setParams(myOptions.getPdfParams());
        inner.setFontSize(myOptions.getFontSize());
      }
      sections[k].pdf(doc, header, inner);
      pdfTable.setBackground(Form.COLOR);
      if (myGbc != null)
      {
        // Padding follows the position in the row: the first column gets half its right inset, the
        // last half its left, middle ones both halves. With 3 columns and insets of 10, section 4
        // has index 1 and gets 5 on both sides. myGbc needs an entry for each index reached.
        final int gbcIndex = k % columns;
        final GridBagConstraints gbc = myGbc[gbcIndex];
        if (gbcIndex == 0)
        {
          if (myGbc.length > 1)
          {
            pdfTable.setCellPadding(0, 0, 0, (float) (gbc.insets.right / 2.));
          }
          else
          {
            pdfTable.setCellPadding(0, 0, 0, 0);
          }
        }
        else if (gbcIndex == (myGbc.length - 1))
        {
          pdfTable.setCellPadding(0, (float) (gbc.insets.left / 2.), 0, 0);
        }
        else
        {
          pdfTable.setCellPadding(0, (float) (gbc.insets.left / 2.), 0,
              (float) (gbc.insets.right / 2.));
        }
      }
      else
      {
        pdfTable.setCellPadding(0, 0, 0, 0);
      }
      // Overflow sections already wrote into pdfTable, so only the others still add their inner
      // table.
      if (!sections[k].hasOverflow())
      {
        pdfTable.setBorder(false, false, false, false);
        pdfTable.addTable(inner, 1);
      }
    }
    return pdfTable;
  }
}
