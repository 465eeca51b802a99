/*
 * Holds the settings for an array mask and turns them into a built FormFieldArrayMask for a given
 * data model. The constructor parses the quoted header and line lists and the width list up front.
 * Column names stay as raw text until makeItem, because turning them into column indices needs the
 * IDataModel. makeItem fills a lines-by-columns index grid, hands every setting to the field, sets
 * the model and the spans, and calls build last.
 */
package wfis.pdf.form;

import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;

/** Eine ArrayMask
*/
public final class ArrayMaskItemParams
extends ItemParams {
   private final IFormOptions myOptions;
   private final String header;
   private final String[] columnHeader;
   private final String[] line;
   private final String columnNames;
   private final float[] columnWidth;
   
   public ArrayMaskItemParams(IFormOptions options, int spanColumnsField, String header,  String columnHeaders,  String lines,  String columnNames,  String widths) {
      this.myOptions = options;
      this.spanColumnsField = spanColumnsField;
      this.header = header;
      this.columnHeader = parseStringList(columnHeaders);
      this.line = parseStringList(lines);
      this.columnNames = columnNames;
      this.columnWidth = parseColumnWidths(widths);
   }

   /**
    * Takes the text between each pair of single quotes, so the result length is the quote count
    * divided by two, rounded down. For example "'A' '' 'B'" gives {"A", null, "B"}: empty entries
    * become null. A quote cannot appear inside an entry, and a lone trailing quote is ignored.
    */
   private static String[] parseStringList(String list) {
       long count = list.chars().filter(ch -> ch == '\'').count();
       String[] res = new String[(int)(count / 2)];
       int startPos = 0;
       for (int i = 0; i < res.length; i++) {
           startPos = list.indexOf('\'', startPos);
           int endPos = list.indexOf('\'', startPos+1);
           res[i] = list.substring(startPos+1, endPos);
           if (res[i].isEmpty())
               res[i] = null;
           startPos = endPos+1;
       }
       return res;
   }

   /**
    * Tokens are read line by line. With 2 lines and 3 columns they fill [0][0], [0][1], [0][2],
    * [1][0] and so on. If there are fewer than lines*columns tokens, nextToken throws
    * NoSuchElementException.
    */
   private static int[][] parseColumnNames(IDataModel dataModel, String names, int lines, int columns) {
       StringTokenizer tokenizer = new StringTokenizer(names);
       int[][] res = new int[lines][columns];
       for (int i = 0; i < lines; i++)
           for (int k=0; k<columns; k++)
               res[i][k] = dataModel.findColumn(tokenizer.nextToken());
       return res;
   }

   /**
    * Returns one float per whitespace-separated token. An empty string gives an empty array, and a
    * non-numeric token throws NumberFormatException.
    */
   private static float[] parseColumnWidths(String widths) {
       StringTokenizer tokenizer = new StringTokenizer(widths);
       float[] res = new float[tokenizer.countTokens()];
       for (int i = 0; i < res.length; i++)
           res[i] = Float.parseFloat(tokenizer.nextToken());
       return res;
   }

   @Override
   public IFormItem makeItem(IDataModel dataModel) {
      FormFieldArrayMask formField = makeArrayMask();
      formField.setHeader(header);
      formField.setColumnHeader(columnHeader);
      formField.setLine(line);
      // The grid size comes from the parsed line and column-header counts, so columnNames must
      // supply at least that many names.
      formField.setColumn(parseColumnNames(dataModel, columnNames, line.length, columnHeader.length));
      formField.setColumnWidth(columnWidth);
      formField.setModel(dataModel, 0);
      formField.setColumns(spanColumnsField);
      // When spanRows is zero, the field keeps its own row setting.
      if (spanRows != 0)
         formField.setRows(spanRows);
      formField.build();
      return formField;
   }

   private FormFieldArrayMask makeArrayMask() {
      return new FormFieldArrayMask(myOptions);
   }
}
