/*
 * Per-row form item whose layout and pdf take a running cell count and return it, advanced as the
 * separators show.
 */
package wfis.pdf.form;

import java.io.IOException;
import java.util.List;

import xcnf.basicPackage.IMaskItem;

public interface IFormItem
{
  boolean isEmpty(int row);

  void loadValue(int row);

  void clear();

  int layout(Form ngp, int count, List<IMaskItem> maskItemList);

  int pdf(PdfFormTable pdfTable, int count) throws IOException;
}
