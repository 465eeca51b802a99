/*
 * Shared contract of pages and sections: Swing layout, per-row loading, clearing and emptiness,
 * and PDF output returning the table to continue in.
 */
package wfis.pdf.form;

import java.io.IOException;
import java.util.List;

import xcnf.basicPackage.IMaskItem;

public interface IFormContainer
{
  void layout(Form ngp, List<IMaskItem> maskItemList);

  boolean isEmpty(int row);

  void loadValue(int row);

  void clear();

  PdfFormTable pdf(PdfFormDocument doc, FormPage header, PdfFormTable pdfTable) throws IOException;
}
