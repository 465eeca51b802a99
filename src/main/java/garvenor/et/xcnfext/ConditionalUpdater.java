/*
 * Picks a cell value according to a Boolean condition column in the same row. newGenerator reads
 * one to three whitespace-separated column names: the condition, the source when true, and the
 * source when false. makeValue copies the value from the chosen source column. Column indexes are
 * looked up on first use and cached in fields, so one instance assumes one model layout; a name
 * that is not found stays -1 and is looked up again on the next call.
 */
package garvenor.et.xcnfext;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;

import java.util.List;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class ConditionalUpdater implements ValueGeneratorFactory, ValueGenerator
{
  private String cndColumn;
  private int cndColumnIdx = -1;

  private String trueColumn;
  private int trueColumnIdx = -1;

  private String falseColumn;
  private int falseColumnIdx = -1;

  public ValueGenerator newGenerator(ViewContext ctx, String params)
  {
    List<String> parameters = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(Objects.requireNonNull(params));
    // Accepts one to three names. For example, "ACTIVE NAME_A" sets the condition column to ACTIVE
    // and the true column to NAME_A, and leaves falseColumn null.
    Preconditions.checkArgument(!parameters.isEmpty() && parameters.size() < 4);
    cndColumn = parameters.get(0);
    if (parameters.size() > 1)
      trueColumn = parameters.get(1);
    if (parameters.size() > 2)
      falseColumn = parameters.get(2);
    return this;
  }

  public Object makeValue(ViewModel model, int row, int column, Object value)
  {
    Object madeValue = null;
    if (cndColumnIdx == -1)
      cndColumnIdx = model.findColumn(cndColumn);
    if (cndColumnIdx != -1) {
      Object val = model.getValueAt(row, cndColumnIdx);
      // Only Boolean true selects the true branch; null, false or any non-Boolean value falls to
      // the false branch.
      if (val instanceof Boolean && ((boolean)val)) {
        if (null != trueColumn) {
          if (trueColumnIdx == -1)
            trueColumnIdx = model.findColumn(trueColumn);
          if (trueColumnIdx != -1)
            madeValue = model.getValueAt(row, trueColumnIdx);
        }
        else {
          // With no true column named, the cell keeps its own current value.
          madeValue = model.getValueAt(row, column);
        }
      }
      else if (null != falseColumn) {
        if (falseColumnIdx == -1)
          falseColumnIdx = model.findColumn(falseColumn);
        if (falseColumnIdx != -1)
          madeValue = model.getValueAt(row, falseColumnIdx);
      }
    }
    // This is null when the condition column is missing, the chosen source column is missing, or
    // the false branch has no column configured.
    return madeValue;
  }
}
