package wfis.pdf.form;

import java.util.regex.Pattern;

import xcnf.basicPackage.IDataModel;

/** Eine Maskenzeile, bestehend aus einem Beschriftungsfeld und einem Eingabe-/Ausgabe-Feld (Typ Array)
    Beim Aufruf des Konstruktors ist columnNames eine durch Whitespace getrennte Liste von Spaltennamen.
*/
public final class ArrayParams
extends ItemParams {
   /**
    * Matches a single whitespace character, so two spaces in a row yield an empty name. Leading
    * whitespace also yields an empty first name, while trailing empties are dropped by split.
    */
   private static final Pattern COLUMN_NAMES_SPLIT_PATTERN = Pattern.compile("\\s");

   private final IFormOptions options;
   private final String labelText;
   private final String columnNames;
   private final String internalWidths;
   private final boolean reverseVisualisation;

   /** Konstruktor für ein Array-Feld mit normaler Visualisierung
   *   @param columnNames Liste der Spaltennamen, durch Whitespace getrennt
   *   @param internalWidths Die Breiten der einzelnen Spalten in relativer Form
   */
   public ArrayParams(IFormOptions options, String labelText, String columnNames, int spanColumnsField, String internalWidths) {
      this(options, labelText, columnNames, spanColumnsField, internalWidths, false);
   }
   
   /** Konstruktor für ein Array-Feld mit wählbarer Visualisierung
   *   @param columnNames Liste der Spaltennamen, durch Whitespace getrennt
   *   @param reverseVisualisation true für umgekehrte Visualisierung
   */
   public ArrayParams(IFormOptions options, String labelText, String columnNames, int spanColumnsField, String internalWidths, boolean reverseVisualisation) {
      this.options = options;
      this.labelText = labelText;
      this.columnNames = columnNames;
      this.spanColumnsField = spanColumnsField;
      this.internalWidths = internalWidths;
      this.reverseVisualisation = reverseVisualisation;
   }

   @Override
   public IFormItem makeItem(IDataModel dataModel) {
      FormLabel label = new FormLabel(labelText);
      // The label always takes one column and the field takes spanColumnsField columns.
      label.setColumns(1);

      // Both variants get the same split column names; only the class differs.
      FormFieldInternalWidth field = 
          reverseVisualisation ? new FormFieldArrayReverse(options, getColumnNames(columnNames), dataModel) : new FormFieldArray(options, getColumnNames(columnNames), dataModel);
      field.setColumns(spanColumnsField);
      field.setInternalWidths(internalWidths);
      // Columns and internal widths are set before build.
      field.build();
      
      return new FormItem(label, field, options);
   }
   
    private static String[] getColumnNames(String names) {
        return COLUMN_NAMES_SPLIT_PATTERN.split(names);
    }
    
}
