/*
 * Label element whose text, anchor, insets, top inset, background and column span can be set.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.Insets;

public interface IFormLabel extends IFormElement
{
  String getText();

  void setText(final String text);

  void setAnchor(int anchor);

  void setInsets(Insets insets);

  void setTopInset(int topInset);

  void setBackground(Color background);

  void setColumns(int myColumns);
}
