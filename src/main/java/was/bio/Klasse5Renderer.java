package was.bio;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueParser;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

public final class Klasse5Renderer extends XcnfDefaultRenderer
    implements IValueParser
{
  public Klasse5Renderer()
  {
    super();
  }

  private Klasse5Renderer(final Klasse5Renderer o)
  {
    super(o);
  }

  @Override
  public CellRenderer makeClone()
  {
    return new Klasse5Renderer(this);
  }

  @Override
  public Object parseValue(final Object value, final IDataModel model, int iRow, int iCol)
      throws Exception
  {
    // Values that are not strings are passed through unchanged.
    if (value instanceof String == false)
      return value;

    Stream stream = new Stream("");
    stream.parse((String) value);

    Symbol s = stream.nextSymbol();
    if (s.getType() == 4)
    {
      int klasse = Integer.parseInt(s.getValue());
      if (klasse >= 1 && klasse <= 5)
        return Integer.toString(klasse);
      throw err(value);
    }

    // Example: "iv" is upper-cased to IV, gives 4 and returns "4"; "II-III" fails on the dash.
    int von = getNumber(value, s);
    s = stream.nextSymbol();
    if ("-".equals(s.getValue()))
      throw err(value);

    if (von >= 1 && von <= 5)
      return Integer.toString(von);

    throw err(value);
  }

  private int getNumber(final Object value, final Symbol s) throws Exception
  {
    switch (s.getValue().toUpperCase())
    {
      case "I":
        return 1;
      case "II":
        return 2;
      case "III":
        return 3;
      case "IV":
        return 4;
      case "V":
        return 5;
      default:
        throw err(value);
    }
  }

  private Exception err(final Object value)
  {
    return new Exception("ungültige Gütelasse: " + value);
  }
}
