package was.bio;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueParser;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

public final class Klasse7Renderer extends XcnfDefaultRenderer
    implements IValueParser
{
  public Klasse7Renderer()
  {
    super();
  }

  private Klasse7Renderer(final Klasse7Renderer o)
  {
    super(o);
  }

  @Override
  public CellRenderer makeClone()
  {
    return new Klasse7Renderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel dm,
      final Object value, final int row, final int col)
  {
    // Anything that is not an Integer is drawn by the default renderer.
    if (value instanceof Integer == false)
      return super.getModelCellRendererComponent(dm, value, row, col);

    int intValue = (int) value;

    switch (intValue)
    {
      case 1:
        setText("I");
        break;
      case 2:
        setText("I-II");
        break;
      case 3:
        setText("II");
        break;
      case 4:
        setText("II-III");
        break;
      case 5:
        setText("III");
        break;
      case 6:
        setText("III-IV");
        break;
      case 7:
        setText("IV");
        break;
      default:
        // Codes outside 1 to 7 are shown with their number instead of a label.
        setText("ungültig: " + intValue);
        break;
    }
    return getLabel();
  }

  @Override
  public Object parseValue(final Object value, final IDataModel model, final int iRow,
      final int iCol) throws Exception
  {
    if (value instanceof String == false)
      return value;

    Stream stream = new Stream("");
    stream.parse((String) value);

    Symbol s = stream.nextSymbol();
    if (s.getType() == 4)
    {
      int klasse = Integer.parseInt(s.getValue());
      if (klasse >= 1 && klasse <= 7)
        return ("" + klasse);
      throw err(value);
    }

    int von = getNumber(value, s);
    s = stream.nextSymbol();
    // A range must run from one numeral to the next: I-II, II-III or III-IV.
    if ("-".equals(s.getValue()))
    {
      if (von < 1 || von > 3)
        throw err(value);

      s = stream.nextSymbol();
      int bis = getNumber(value, s);
      if (bis < 2 || bis > 4)
        throw err(value);

      if (von + 1 != bis)
        throw err(value);

      // The range code equals 2 × bis − 2, so II-III gives bis 3 and code "4".
      switch (bis)
      {
        case 2:
          return "2";
        case 3:
          return "4";
        case 4:
          return "6";
        default:
          throw err(value);
      }
    }

    if (von < 1 || von > 4)
      err(value);

    // A single numeral maps to 2 × von − 1, so III gives "5" and IV gives "7".
    switch (von)
    {
      case 1:
        return "1";
      case 2:
        return "3";
      case 3:
        return "5";
      case 4:
        return "7";
      default:
        throw err(value);
    }
  }

  private static int getNumber(final Object value, final Symbol s) throws Exception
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
      default:
        throw err(value);
    }
  }

  private static Exception err(final Object value)
  {
    return new Exception("ungültige Gütelasse: " + value);
  }
}
