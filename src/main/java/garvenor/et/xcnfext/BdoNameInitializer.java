/*
 * Supplies generated names as default cell values. The class is its own factory: newGenerator
 * hands out this same instance, so every caller draws from one shared counter. Each makeValue call
 * returns PREFIX followed by the next number, so the first call yields PREFIX plus 1 and the
 * second yields PREFIX plus 2.
 */
package garvenor.et.xcnfext;

import java.util.Enumeration;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class BdoNameInitializer implements ValueGeneratorFactory, ValueGenerator
{
  public static final String PREFIX = "unbenannt-";

  private final Enumeration<?> nameseq = new Enumeration<String>()
  {
    private int i = 0;

    public boolean hasMoreElements()
    {
      return i < Integer.MAX_VALUE;
    }

    public String nextElement()
    {
      // Pre-increment makes numbering start at 1, not 0.
      return new StringBuilder(PREFIX).append(++i).toString();
    }
  };

  public ValueGenerator newGenerator(ViewContext ctx, String params)
  {
    return this;
  }

  public Object makeValue(ViewModel model, int row, int column, Object value)
  {
    return nameseq.nextElement();
  }
}
