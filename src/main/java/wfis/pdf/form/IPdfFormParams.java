/*
 * Supplies field paddings, inner insets and the label top offset for PDF form output.
 */
package wfis.pdf.form;

import java.awt.Insets;

public interface IPdfFormParams
{
  float getFieldTop();

  float getFieldLeft();

  float getFieldBottom();

  float getFieldRight();

  Insets getInnerInsets();

  int getLabelTop();
}
