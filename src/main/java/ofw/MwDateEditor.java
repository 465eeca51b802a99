/*
 * Validates typed date text by parsing it with a ColumnDescDate and formatting it back, then
 * comparing the numeric fields of input and result one by one. Any differing field or parse
 * failure returns an error message, and otherwise the model's own checkValueAt decides.
 */
package ofw;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.editor.LegacyDateEditor;

public final class MwDateEditor extends LegacyDateEditor {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(MwDateEditor.class);

  private final ColumnDescDate cd = new ColumnDescDate();

  public MwDateEditor() {
  }

  /**
   * Returns this same instance instead of a new editor, so repeated calls share one editor and its
   * state.
   */
  @Override
  public MwDateEditor getEditor(ViewContext ctx, String params) {
    setViewContext(ctx);
    return this;
  }

  @Override
  protected String checkValue() {
    myValue = textField.getText();
    // Empty text is treated as null, and null skips the date comparison and goes straight to the
    // model check.
    if ("".equals(myValue)) {
      myValue = null;
    }

    if (myValue != null) {

      try {
        String value = cd.formatValue(cd.loadInitialValue(myValue));

        // Both strings are split on dots, colons and spaces. Fields are compared as ints, so if
        // "1.2.2020" formats as "01.02.2020" it passes, because 1 equals 1 and 2 equals 2.
        StringTokenizer src = new StringTokenizer((String)myValue, ".: ");
        StringTokenizer dst = new StringTokenizer(value, ".: ");

        // The first three fields are mandatory: a missing token throws NoSuchElementException and
        // is reported as an invalid date.
        String srcToken = src.nextToken();
        int srcV = Integer.parseInt(srcToken);
        String dstToken = dst.nextToken();
        int dstV = Integer.parseInt(dstToken);
        if (srcV != dstV) {
          return errorMessage();
        }

        srcToken = src.nextToken();
        srcV = Integer.parseInt(srcToken);
        dstToken = dst.nextToken();
        dstV = Integer.parseInt(dstToken);
        if (srcV != dstV) {
          return errorMessage();
        }

        srcToken = src.nextToken();
        srcV = Integer.parseInt(srcToken);
        dstToken = dst.nextToken();
        dstV = Integer.parseInt(dstToken);
        if (srcV != dstV) {
          return errorMessage();
        }

        // Up to three further fields are compared, and a side without a token counts as 0. Input
        // "1.2.2020" against "01.02.2020 00:00:00" therefore passes, while "1.2.2020 5" against
        // "01.02.2020 00:00" fails because 5 is not 0.
        if (src.hasMoreTokens() || dst.hasMoreTokens()) {
          if (src.hasMoreTokens()) {
            srcToken = src.nextToken();
            srcV = Integer.parseInt(srcToken);
          }
          else {
            srcV = 0;
          }
          if (dst.hasMoreTokens()) {
            dstToken = dst.nextToken();
            dstV = Integer.parseInt(dstToken);
          }
          else {
            dstV = 0;
          }
          if (srcV != dstV) {
            return errorMessage();
          }
        }

        if (src.hasMoreTokens() || dst.hasMoreTokens()) {
          if (src.hasMoreTokens()) {
            srcToken = src.nextToken();
            srcV = Integer.parseInt(srcToken);
          }
          else {
            srcV = 0;
          }
          if (dst.hasMoreTokens()) {
            dstToken = dst.nextToken();
            dstV = Integer.parseInt(dstToken);
          }
          else {
            dstV = 0;
          }
          if (srcV != dstV) {
            return errorMessage();
          }
        }

        if (src.hasMoreTokens() || dst.hasMoreTokens()) {
          if (src.hasMoreTokens()) {
            srcToken = src.nextToken();
            srcV = Integer.parseInt(srcToken);
          }
          else {
            srcV = 0;
          }
          if (dst.hasMoreTokens()) {
            dstToken = dst.nextToken();
            dstV = Integer.parseInt(dstToken);
          }
          else {
            dstV = 0;
          }
          if (srcV != dstV) {
            return errorMessage();
          }
        }

      }
      catch(IllegalArgumentException | NoSuchElementException exc) {
        logger.debug("", exc);
        return errorMessage();
      }
    }

    return myModel.checkValueAt(myValue, myRow, myColumn);
  }

  private String errorMessage() {
    return "ungültiges Datum: " + myValue;
  }

} // MwDateEditor
