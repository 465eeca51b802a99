/*
 * An underline bar that, unlike the plain separator, spans a set number of columns in PDF and may
 * carry extra bars above and below in their own colours. On screen it is a panel of the main bar's
 * height stretched over its cell with zero insets. pdf either adds one separator across myColumns
 * or stacks the before, main and after bars in a one-column nested table placed over the same
 * span. Like the separator it holds no data and serves as its own item.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;

public final class FormUnderline extends JPanel implements IFormElement, IFormItem, IItemParams
{
  private static final long serialVersionUID = 1L;
  /**
   * One shared zero-insets instance is handed to every form.
   */
  private static final Insets DEFAULT_INSETS = new Insets(0, 0, 0, 0);
  private int myColumns;
  private int pointsBefore;
  private Color colorBefore;
  private int points;
  private Color color;
  private int pointsAfter;
  private Color colorAfter;

  public FormUnderline(final int columns, final int points, final Color color)
  {
    super();
    init(columns, 0, null, points, color, 0, null);
  }

  /**
   * pb and pa are the heights of the bars before and after the main bar, with zero meaning that
   * bar is left out.
   */
  private void init(final int columns, final int pb, final Color colorBefore, final int points,
      final Color color, final int pa, final Color colorAfter)
  {
    myColumns = columns;
    pointsBefore = pb;
    this.colorBefore = colorBefore;
    this.points = points;
    pointsAfter = pa;
    this.colorAfter = colorAfter;
    setPreferredSize(new Dimension(1, points));
    // A null main colour takes the panel's background so screen and PDF match; the before and
    // after colours get no such fallback.
    if (color != null)
    {
      this.color = color;
      setBackground(color);
    }
    else
    {
      this.color = getBackground();
    }
  }

  @Override
  public JComponent getComponent()
  {
    return this;
  }

  @Override
  public void layout(final Form ngp, final List<IMaskItem> maskItemList)
  {
    configure(ngp);
    ngp.setItem(this, 1, ngp.getColumns());
  }

  @Override
  public void layout(final Form ngp, final int rows, final int columns,
      final List<IMaskItem> maskItemList)
  {
    configure(ngp);
    ngp.setItem(this, rows, columns);
  }

  private static void configure(final Form ngp)
  {
    ngp.setFill(GridBagConstraints.BOTH);
    ngp.setAnchor(GridBagConstraints.NORTH);
    ngp.setWeights(1.0, 0.0);
    ngp.setInsets(DEFAULT_INSETS);
  }

  @Override
  public void pdf(final PdfFormTable pdfTable)
  {
    // With no extra bars the main bar goes straight into the table; otherwise a nested one-column
    // table keeps up to three bars stacked in one entry spanning myColumns.
    if ((pointsBefore == 0) && (pointsAfter == 0))
    {
      pdfTable.addSeparator(myColumns, points, color);
    }
    else
    {
      final float[] width = new float[1];
      width[0] = 1f;
      final PdfFormTable formTable = new PdfFormTable(width);
      if (pointsBefore != 0)
      {
        formTable.addSeparator(pointsBefore, colorBefore);
      }
      formTable.addSeparator(points, color);
      if (pointsAfter != 0)
      {
        formTable.addSeparator(pointsAfter, colorAfter);
      }
      pdfTable.addTable(formTable, myColumns);
    }
  }

  @Override
  public void pdf(final PdfFormTable pdfTable, final int rows, final int columns)
  {
    // The span passed here replaces myColumns for good, so later calls, including the count that
    // pdf(count) returns, use it.
    myColumns = columns;
    pdf(pdfTable);
  }

  @Override
  public boolean isEmpty(final int row)
  {
    return false;
  }

  @Override
  public void loadValue(final int row)
  {
  }

  @Override
  public void clear()
  {
  }

  @Override
  public int layout(final Form ngp, final int count, final List<IMaskItem> maskItemList)
  {
    return count;
  }

  @Override
  public int pdf(final PdfFormTable pdfTable, final int count)
  {
    pdf(pdfTable);
    // The count advances by the span, e.g. from 2 to 5 for an underline over 3 columns.
    return count + myColumns;
  }

  @Override
  public IFormItem makeItem(final IDataModel dataModel)
  {
    return this;
  }

  @Override
  public boolean spacebefore()
  {
    return false;
  }
}
