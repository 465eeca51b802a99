/*
 * A horizontal bar of fixed height in points and one colour, shown as a Swing panel and written to
 * PDF as a separator row. In a form it fills its cell across all columns, or across the given
 * span, with full horizontal weight and no insets. It holds no data, so it never reports a row
 * empty, ignores load and clear, and serves as its own item.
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

public class FormSeparator extends JPanel implements IFormElement, IFormItem, IItemParams
{
  private static final long serialVersionUID = 1L;
  private int points;
  private Color color;
  private Insets myInsets;

  public FormSeparator(final int points, final Color color)
  {
    super();
    init(points, color);
  }

  /**
   * A null colour falls back to the panel's current background, so the PDF bar gets the colour
   * shown on screen. The width of 1 is stretched by the BOTH fill and horizontal weight 1 set in
   * configure.
   */
  private final void init(final int points, final Color color)
  {
    this.points = points;
    setPreferredSize(new Dimension(1, points));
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

  protected void configure(final Form ngp)
  {
    // The zero insets are created on first use and reused by later layouts.
    if (myInsets == null)
    {
      myInsets = new Insets(0, 0, 0, 0);
    }
    ngp.setFill(GridBagConstraints.BOTH);
    ngp.setAnchor(GridBagConstraints.NORTH);
    ngp.setWeights(1.0, 0.);
    ngp.setInsets(myInsets);
  }

  @Override
  public void pdf(final PdfFormTable pdfTable)
  {
    pdfTable.addSeparator(points, color);
  }

  @Override
  public void pdf(final PdfFormTable pdfTable, final int rows, final int columns)
  {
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

  /**
   * Nothing is placed on this path, so the count comes back unchanged.
   */
  @Override
  public int layout(final Form ngp, final int count, final List<IMaskItem> maskItemList)
  {
    return count;
  }

  @Override
  public int pdf(final PdfFormTable pdfTable, final int count)
  {
    pdf(pdfTable);
    // In PDF the bar takes a whole row, so the count advances by the table's columns: 3 with a
    // 4-column table gives 7.
    return count + pdfTable.getColumns();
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
