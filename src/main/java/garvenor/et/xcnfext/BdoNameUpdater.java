/*
 * Returns a cell's current value unchanged. As a side effect, it clears the row's TEMPORAER flag
 * when the model has that column and the flag is set.
 */
package garvenor.et.xcnfext;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class BdoNameUpdater implements ValueGeneratorFactory, ValueGenerator
{
  public ValueGenerator newGenerator(ViewContext ctx, String params)
  {
    return this;
  }

  public Object makeValue(ViewModel model, int row, int column, Object value)
  {
    // A result of -1 means the model has no such column, and the row is then left untouched.
    int tmpColumn = model.findColumn("TEMPORAER");
    if (tmpColumn != -1) {
      boolean tmp = (boolean) model.getValueAt(row, tmpColumn);
      if (tmp) {
        model.setValueAt(false, row, tmpColumn);
      }
    }
    return model.getValueAt(row, column);
  }
}
