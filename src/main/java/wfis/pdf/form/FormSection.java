/*
 * Holds one section's blocks and writes them in order into the Form or PDF table the page
 * supplies, putting a BlockSeparator between neighbouring blocks unless setNoBlockSep was called.
 * Its columns, widths, page-break and overflow flags are only stored here and read by the page.
 * Both separator flags can only be switched on, and they count only if set before layout or pdf.
 */
package wfis.pdf.form;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import xcnf.basicPackage.IMaskItem;

public final class FormSection implements IFormContainer
{
  private final IFormOptions myOptions;
  private final FormBlock[] myBlock;
  private final int myColumns;
  private final float[] myWidth;
  private final boolean myPdfNewLine;
  private final boolean myOverflow;
  private boolean myNoBlockSep;
  private boolean myNoSep;

  public FormSection(final IFormOptions options, final FormBlock[] block, final int columns,
      final float[] width, final boolean pdfNewLine, final boolean overflow)
  {
    myOptions = options;
    myBlock = block;
    myColumns = columns;
    myWidth = width;
    myPdfNewLine = pdfNewLine;
    myOverflow = overflow;
  }

  int getColumns()
  {
    return myColumns;
  }

  float[] getWidth()
  {
    return myWidth;
  }

  public boolean hasPdfNewline()
  {
    return myPdfNewLine;
  }

  boolean hasOverflow()
  {
    return myOverflow;
  }

  @Override
  public void layout(final Form ngp, final List<IMaskItem> maskItemList)
  {
    for (int i = 0; i < myBlock.length; i++)
    {
      if (i > 0)
      {
        if (!myNoBlockSep)
        {
          new BlockSeparator(myOptions).layout(ngp, maskItemList);
        }
      }
      myBlock[i].layout(ngp, maskItemList);
    }
  }

  @Override
  public boolean isEmpty(final int row)
  {
    // As on the page, one empty block makes the section empty for that row; no blocks gives false.
    return Arrays.stream(myBlock).anyMatch(block -> block.isEmpty(row));
  }

  @Override
  public void loadValue(final int row)
  {
    for (final FormBlock element : myBlock)
    {
      element.loadValue(row);
    }
  }

  @Override
  public void clear()
  {
    for (final FormBlock element : myBlock)
    {
      element.clear();
    }
  }

  @Override
  public PdfFormTable pdf(final PdfFormDocument doc, final FormPage header, PdfFormTable pdfTable)
      throws IOException
  {
    for (int k = 0; k < myBlock.length; k++)
    {
      if (k > 0)
      {
        if (!myNoBlockSep)
        {
          new BlockSeparator(myOptions).pdf(pdfTable);
        }
      }
      // Each block returns the table to continue in, so later separators and blocks go into
      // whatever table the previous block left.
      pdfTable = myBlock[k].pdf(doc, header, pdfTable);
    }
    return pdfTable;
  }

  void setNoBlockSep()
  {
    myNoBlockSep = true;
  }

  void setNoSep()
  {
    myNoSep = true;
  }

  /**
   * Read by the page's Swing layout to drop the separator before this section; the page's pdf does
   * not check it.
   */
  boolean hasNoSep()
  {
    return myNoSep;
  }
}
