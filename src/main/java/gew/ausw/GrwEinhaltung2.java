/*
 * Same aggregation as the parent, with "nicht erreicht" as failure text.
 */
package gew.ausw;

public final class GrwEinhaltung2 extends GrwEinhaltung {

  @Override
  public void reset() {
    nein = "nicht erreicht";
    myKlasse = null;
  }
}
