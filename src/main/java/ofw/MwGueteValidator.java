/*
 * Rejects a row when its VERTRAUENSKLASSE_NR and PRUEFVERMERK_NR values form one of seven
 * forbidden pairs. If either value is null, the row passes.
 */
package ofw;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.AbstractValidator;

public final class MwGueteValidator extends AbstractValidator {

  /**
   * Each pair is {Vertrauensklasse, Prüfvermerk}. For example, 2 with 0 is rejected, while 1 with
   * 0 is accepted because that pair is not listed.
   */
  private static final int[][] INVALID_COMBINATIONS = { { 1, 2 }, { 1, 3 }, { 2, 1 }, { 2, 3 }, { 2, 0 }, { 3, 1 }, { 3, 0 } };

  @Override
  public int validate(ViewModel model, int row) {
    int vkIndex = model.findColumn("VERTRAUENSKLASSE_NR");
    int pvIndex = model.findColumn("PRUEFVERMERK_NR");
    Integer vKlasse = (Integer)model.getValueAt(row, vkIndex);
    Integer pVermerk = (Integer)model.getValueAt(row, pvIndex);
    if (vKlasse == null || pVermerk == null) {
      return 0;
    }
    int vk = vKlasse.intValue();
    int pv = pVermerk.intValue();
    for (int i = 0; i < INVALID_COMBINATIONS.length; i++) {
      if (vk == INVALID_COMBINATIONS[i][0] && pv == INVALID_COMBINATIONS[i][1]) {
        myMsg = "Ungültige Kombination von Vertrauensklasse und Prüfvermerk";
        // Returns 1 with myMsg set on the first matching pair, and 0 when no pair matches.
        return 1;
      }
    }
    return 0;
  }

}
