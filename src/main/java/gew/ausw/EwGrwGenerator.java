/*
 * Builds an SQL expression that checks measured values against lower and upper quality targets for
 * each medium and parameter. It adds two selectors to the given filter model, for the calculation
 * number and the medium. For each medium it evaluates the model and reads the parameter numbers
 * and target bounds from the resulting rows. From these it writes nested case expressions inside
 * agg_and. The filter model is changed by each call. If no medium yields rows, the result is the
 * literal null.
 */
package gew.ausw;

import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;

public final class EwGrwGenerator implements ISqlGenerator {

  @Override
  public String generate(final Object... params) {
    // Parameters are positional: calculation number, array of medium numbers, then the filter
    // model; other types or fewer entries fail with a cast or index exception.
    final Integer berKey = (Integer) params[0];
    final Integer[] mediumList = (Integer[]) params[1];
    final SimpleFilterModel filterModel = (SimpleFilterModel) params[2];
    final int berKeyIndex = FilterModels.addSelector(filterModel, "BERECHNUNG_NR", 6, null);
    filterModel.enableSelector(berKeyIndex, berKey);
    final int mediumIndex = FilterModels.addSelector(filterModel, "MEDIUM_NR", 6, null);
    final StringBuilder sql = new StringBuilder();
    int indent = 0;
    // Der komplette Test wird auf Null gesetzt, falls ein NULL im oberen Baum auftaucht (weil kein GRW definiert etc.).
    // Andererseits darf generell nicht auf Null gesetzt werden, weil z.B. die Grenzwerte dauerhaft eingehalten werden könnten.
    if (mediumList.length > 0) {
      sql.append("agg_and\n(\n");
      indent = incrIndent(sql, indent);
      sql.append("case\n");
    }
    boolean hasWhen = false;
    for (final Integer medium : mediumList) {
      // The same medium selector is re-enabled with the current medium before evaluation, so the
      // rows read below belong to this medium.
      filterModel.enableSelector(mediumIndex, medium);
      filterModel.evaluate(-1, -1);
      final int rows = filterModel.getRowCount();
      if (rows > 0) {
        hasWhen = true;
        indent = incrIndent(sql, indent);
        sql.append("when medium_nr = ").append(medium).append(" then\n");
        indent = incrIndent(sql, indent);
        sql.append("case\n");
        indent = incrIndent(sql, indent);
        for (int i = 0; i < rows; i++) {
          final Object parameterNr = ViewModels.getValueAt(filterModel, i, "PARAMETER_NR");
          final Double qualZielUnten = (Double) ViewModels.getValueAt(filterModel, i, "QUAL_ZIEL_UNTEN", Double.class);
          final Double qualZielOben = (Double) ViewModels.getValueAt(filterModel, i, "QUAL_ZIEL_OBEN", Double.class);
          // Rows after the first step back two spaces before their when clause, undoing the
          // indentation added before the previous comparison.
          if (i > 0)
            indent = decrIndent(sql, indent);
          sql.append("when parameter_nr = ").append(parameterNr).append(" then\n");
          indent = incrIndent(sql, indent);
          getCompare(sql, qualZielUnten, qualZielOben);
        }
        indent = decrIndent(sql, indent);
        sql.append("else null\n");
        indent = decrIndent(sql, indent);
        sql.append("end\n");
        // Returns the indent to its value before this medium: the three increments (+6) and one
        // per row were offset by the decrements, and these four spaces are dropped without
        // writing, since the next when writes its own indentation.
        indent -= 4;
      }
    }
    if (hasWhen) {
      indent = incrIndent(sql, indent);
      sql.append("else null\n");
      indent = decrIndent(sql, indent);
      sql.append("end\n");
      indent = decrIndent(sql, indent);
      sql.append(")");
    }
    else {
      // When no medium had rows, the already written agg_and prefix is discarded so the expression
      // is just null; this also covers an empty medium list.
      sql.setLength(0);
      sql.append("null");
    }
    return sql.toString();
  }

  /**
   * Vergleich des Messwerts mit qualZiel
   */
  private static void getCompare(final StringBuilder sql, final Double qualZielUnten, final Double qualZielOben) {
    // A null measurement gives null; otherwise the case yields 1 inside the bounds and 0 outside,
    // and between includes both ends.
    sql.append("case when messwert is null then null ");
    if (qualZielUnten != null) {
      if (qualZielOben != null) {
        sql.append("when messwert between ").append(qualZielUnten).append(" and ").append(qualZielOben).append(" then 1 else 0 end");
      }
      else {
        sql.append("when messwert >= ").append(qualZielUnten).append(" then 1 else 0 end");
      }
    }
    else if (qualZielOben != null) {
      sql.append("when messwert <= ").append(qualZielOben).append(" then 1 else 0 end");
    }
    else {
      // falls beide null sind, dann Bedingung auf true setzen, damit er auf jeden Fall als GW erkannt wird (EW>GW)
      sql.append("when messwert = messwert then 1 else 0 end");
    }
    sql.append('\n');
  }

  /**
   * Adds two levels and writes that many spaces, so an indent of 4 becomes 6 spaces written and
   * returned.
   */
  private static int incrIndent(final StringBuilder sql, final int indentIn) {
    int indent = indentIn;
    indent += 2;
    for (int i = 0; i < indent; i++)
      sql.append(' ');
    return indent;
  }

  /**
   * Removes two levels and writes the reduced count of spaces, so 6 becomes 4.
   */
  private static int decrIndent(final StringBuilder sql, final int indentIn) {
    int indent = indentIn;
    indent -= 2;
    for (int i = 0; i < indent; i++)
      sql.append(' ');
    return indent;
  }
}
