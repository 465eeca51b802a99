/*
 * Element with a Swing component that is placed into a Form and written to a PDF table, either
 * over its default extent or over given rows and columns.
 */
package wfis.pdf.form;

import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import xcnf.basicPackage.IMaskItem;

public interface IFormElement
{
  JComponent getComponent();

  void layout(Form ngp, List<IMaskItem> maskItemList);

  void layout(Form ngp, int rows, int columns, List<IMaskItem> maskItemList);

  void pdf(PdfFormTable pdfTable) throws IOException;

  void pdf(PdfFormTable pdfTable, int rows, int columns) throws IOException;
}
