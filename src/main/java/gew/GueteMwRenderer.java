/*
 * Renders the measured-value cell of a quality-parameter row. On the first call it finds the
 * sibling columns for parameter number, MwKnz, determination limit and decimal places by the
 * rendered column's name prefix, and keeps their indices for all later rows. Rows whose parameter
 * number matches one of three constants show their value as a keylist label. Other rows go through
 * the option-driven MwKnz display or fall back to a number format with the row's decimal count.
 * One formatting renderer is cached per decimal count.
 */
package gew;

import com.google.common.base.Suppliers;

import java.awt.Component;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.DoubleRenderer;
import xcnf.core.view.column.renderer.FormattingDoubleRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Rendert die Messwerte der G&uuml;teparameter.
 * Besteht die Sonderanforderung, dass die Darstellung abh&auml;ngig vom MwKnz anders sein soll,
 * so steuert das die Option {@link Options#getMwRenderType()}.
 * 
 */
public final class GueteMwRenderer extends XcnfDefaultRenderer
{
  private static final Logger logger = LoggerFactory.getLogger(GueteMwRenderer.class);

  /**
   * Parameter numbers compared against the row's PARAMETER_NR; each selects its own keylist in the
   * switch below.
   */
  private static final int FAERBUNG       = 1670;
  private static final int GERUCH         = 1666;
  private static final int TRUEBUNG       = 1451;

  /**
   * Fallback used when the parameter number is not an Integer, when the value is neither null nor
   * a Number, and when no decimal-places column or value exists.
   */
  private final CellRenderer myDefaultRenderer = new DoubleRenderer();
  /**
   * Memoized, so each keylist is looked up at most once per renderer, on first use; an empty
   * result is cached too. The view context must therefore be set before the first render that
   * reaches a keylist parameter.
   */
  private final Supplier<Optional<Keylist>> faerbungKeylistSupplier = Suppliers.memoize(() -> getOptionalKeylist("GEW_SL_FAERBUNG"));
  private final Supplier<Optional<Keylist>> geruchKeylistSupplier = Suppliers.memoize(() -> getOptionalKeylist("GEW_SL_GERUCH"));
  private final Supplier<Optional<Keylist>> truebungKeylistSupplier = Suppliers.memoize(() -> getOptionalKeylist("GEW_SL_TRUEBUNG"));

  /**
   * -1 means the column indices are not yet resolved; the other three indices are only valid once
   * getIndizes has run.
   */
  private int pNrIndex                    = -1;
  private int mwKnzNrIndex;
  private int bgIndex;
  private int nkIndex;

  /**
   * Indexed by decimal count; entries are created on demand and the array grows as needed. It
   * stays null when the model has no NK_STELLEN column.
   */
  private CellRenderer[] formatRenderer;

  public GueteMwRenderer()
  {
  }

  public GueteMwRenderer(ViewContext ctx)
  {
    setViewContext(ctx);
  }

  /**
   * Copies the resolved indices, so the copy skips getIndizes. The array clone is shallow: the
   * copy can grow its own array but shares existing renderer entries. The keylist suppliers are
   * fresh fields, so the copy loads its keylists again.
   */
  private GueteMwRenderer(GueteMwRenderer original)
  {
    super(original);
    this.pNrIndex = original.pNrIndex;
    this.mwKnzNrIndex = original.mwKnzNrIndex;
    this.bgIndex = original.bgIndex;
    this.nkIndex = original.nkIndex;
    if (original.formatRenderer != null)
      this.formatRenderer = original.formatRenderer.clone();
  }
  
  public CellRenderer makeClone()
  {
    return new GueteMwRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel model, Object value, int row,
      int column)
  {
    // The column of the first call fixes the prefix used for every later row, because the indices
    // are never resolved again.
    if (pNrIndex == -1)
      getIndizes(model, column);

    Object parameterNr = model.getValueAt(row, pNrIndex);
    if (!(parameterNr instanceof Integer) || (value != null && !(value instanceof Number)))
      return myDefaultRenderer.getModelCellRendererComponent(model, value, row, column);

    Integer param = (Integer)parameterNr;
    switch(param)
    {
      case FAERBUNG:
        return renderForKeylist(faerbungKeylistSupplier.get().orElse(null), model, value, row, column);
      case GERUCH:
        return renderForKeylist(geruchKeylistSupplier.get().orElse(null), model, value, row, column);
      case TRUEBUNG:
        return renderForKeylist(truebungKeylistSupplier.get().orElse(null), model, value, row, column);
      default:
        return renderForMwRenderType(model, value, row, column);
    }
  }

  private Component renderForKeylist(Keylist keylist, IDataModel model, Object value, int row,
      int column)
  {
    if (keylist == null)
      return renderDefault(model, value, row, column);
    setText(getKlValue(keylist, value));
    return super.getLabel();
  }

  private Component renderForMwRenderType(IDataModel model, Object value, int row, int column)
  {
    // The cast assumes MW_KNZ_NR holds Integer values.
    Integer mwKnzNr = (Integer)model.getValueAt(row, mwKnzNrIndex);
    // Only rows with MwKnz 1 or 2 and a non-default render type get the special display;
    // everything else is formatted normally.
    if (Options.getMwRenderType() == 0 // MW_RENDERTYPE_DEFAULT
      || mwKnzNr == null
      || mwKnzNr.intValue() != 1 && mwKnzNr.intValue() != 2  // <= nichts und =
      )
      return renderDefault(model, value, row, column);

    Double bgv = (Double)model.getValueAt(row, bgIndex);
    // Without a determination limit none of the special texts can be built.
    if (bgv == null)
      return renderDefault(model, value, row, column);
    AbstractColumnDesc columnDesc = (AbstractColumnDesc)model.getEditDesc(bgIndex);

    switch(Options.getMwRenderType())
    {
      case 0: // MW_RENDERTYPE_DEFAULT
        return myDefaultRenderer.getModelCellRendererComponent(model, value, row, column);

      case 1: // MW_RENDERTYPE_EMPTY
        setText("");
        return getLabel();

      case 2: // MW_RENDERTYPE_LESS
        setText("<"+columnDesc.formatValue(bgv));
        return getLabel();

      // Uses Double.toString rather than the column format. For example, a limit of 0.5 gives 0.25
      // and the text "0,25", while 0.0002 gives "1,0E-4".
      case 3: // MW_RENDERTYPE_HALF
        double bg = bgv.doubleValue() / 2.0;
        String text = Double.toString(bg);
        setText(text.replace(".", ","));
        return getLabel();

      case 4: // MW_RENDERTYPE_BRUTTO
        setText(columnDesc.formatValue(bgv));
        return getLabel();

      case 5: // MW_RENDERTYPE_MINUS_BRUTTO
        setText("-"+columnDesc.formatValue(bgv));
        return getLabel();

      default:
        return renderDefault(model, value, row, column);
    }
  }

  private Component renderDefault(IDataModel model, Object value, int row, int column)
  {
    // A negative index means the model has no NK_STELLEN column.
    if (nkIndex < 0)
      return myDefaultRenderer.getModelCellRendererComponent(model, value, row, column);
    Integer nk = (Integer)model.getValueAt(row, nkIndex);

    if (nk == null)
      return myDefaultRenderer.getModelCellRendererComponent(model, value, row, column);
    int nachkommastellen = nk;
    // Example: nk 6 with a length-4 array gives a new array of length 7, with the first 4 slots
    // copied over.
    if (nachkommastellen >= formatRenderer.length)
    {
      CellRenderer[] renderers = formatRenderer;
      formatRenderer = new CellRenderer[nachkommastellen+1];
      System.arraycopy(renderers, 0, formatRenderer, 0, renderers.length);
    }
    if (formatRenderer[nachkommastellen] == null)
      formatRenderer[nachkommastellen] = new FormattingDoubleRenderer(getFormat(nachkommastellen));
    return formatRenderer[nachkommastellen].getModelCellRendererComponent(model, value, row, column);
  }

  /**
   * Builds a DecimalFormat-style pattern: 0 gives "0", and 2 gives "0.00".
   */
  private static String getFormat(int nk)
  {
    StringBuilder res = new StringBuilder();
    res.append('0');
    if (nk > 0)
      res.append('.').append("0".repeat(nk));
    return res.toString();
  }

  /**
   * Only values whose text ends in ".0" are looked up. For example, 3.0 uses key 3, while 2.5
   * yields "ungültig: 2,5". An Integer 3 prints as "3" and is therefore also reported as invalid.
   * A key missing from the keylist is reported with its raw text.
   */
  private static String getKlValue(Keylist keylist, Object value)
  {
    if (value == null)
      return "ung\u00FCltig: null";

    String textValue = value.toString();
    if (!textValue.endsWith(".0"))
      return "ung\u00FCltig: "+textValue.replace('.', ',');
    int key = ((Number)value).intValue();
    String label = (String)keylist.getValue(key);
    if (label == null) {
      return "ung\u00FCltig: " + textValue;
    }
    return label;
  }

  /**
   * A missing keylist is logged and turned into an empty Optional. Because the caller memoizes
   * this, the lookup is not retried.
   */
  private Optional<Keylist> getOptionalKeylist(String name)
  {
    try {
      return Optional.of(ViewContexts.getKeylist(getViewContext(), name));
    } catch (NoSuchElementException exc) {
      Loggers.logHandledThrowable(logger, exc);
      return Optional.empty();
    }
  }

  public boolean isNumber()
  {
    return true;
  }
  
  /**
   * The prefix keeps everything up to and including the last dot, so "MW.MESSWERT" yields
   * "MW.PARAMETER_NR" and so on. Without a dot the plain names are used. The initial array covers
   * 0 to 3 decimals.
   */
  private void getIndizes(IDataModel model, int column)
  {
    EditDesc editDesc = model.getEditDesc(column);
    String columnName = editDesc.columnName;
    int pos = columnName.lastIndexOf('.');
    String praefix = pos != -1 ? columnName.substring(0, pos+1) : "";

    pNrIndex = model.findColumn(praefix+"PARAMETER_NR");
    mwKnzNrIndex = model.findColumn(praefix+"MW_KNZ_NR");
    bgIndex = model.findColumn(praefix+"BESTIMMUNGS_GRENZE");
    nkIndex = model.findColumn(praefix+"NK_STELLEN");
    if (nkIndex != -1)
      formatRenderer = new CellRenderer[4];
  }
}
