/*
 * Aggregates GUETE_KLASSE values over rows: the first non-null class is kept until a row equal to
 * the failure text appears, which then stays; reset sets the failure text, here "nein". Failure
 * gives background code 42 and foreground 2, otherwise 0.
 */
package gew.ausw;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class GrwEinhaltung implements IGesamt {
  protected Object nein;
  protected Object myKlasse;

  public GrwEinhaltung() {
    reset();
  }

  @Override
  public void reset() {
    nein = "nein";
    myKlasse = null;
  }

  @Override
  public void lookAt(final ViewModel model, final int row) {
    final String klasse = (String) ViewModels.getValueAt(model, row, "GUETE_KLASSE", String.class);
    if (klasse != null) {
      if (myKlasse == null)
        myKlasse = klasse;
      else if (klasse.equals(nein))
        myKlasse = nein;
    }
  }

  @Override
  public Object getGesamt() {
    return myKlasse;
  }

  @Override
  public int getBgColour() {
    return ((myKlasse != null) && myKlasse.equals(nein)) ? 42 : 0;
  }

  @Override
  public int getFgColour() {
    return ((myKlasse != null) && myKlasse.equals(nein)) ? 2 : 0;
  }
}
