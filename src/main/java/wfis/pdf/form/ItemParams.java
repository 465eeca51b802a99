package wfis.pdf.form;

public abstract class ItemParams implements IItemParams
{
  protected String columnName;
  /**
   * Label und Feld sollen in einer Zeile angezeigt werden.
   */
  protected int spanRows = 1;
  /**
   * 1 entspricht einer Spalte für Label, 2 beiden Spalten für das Feld.
   */
  protected int spanColumnsLabel = 1;
  /**
   * Has no initial value, so it is 0 until a subclass sets it.
   */
  protected int spanColumnsField;

  @Override
  public boolean spacebefore()
  {
    return false;
  }
}
