/*
 * Same aggregation as the parent, using the string "0" as failure text.
 */
package gew.ausw;

public final class GrwEinhaltung3 extends GrwEinhaltung {

  @Override
  public void reset() {
    nein = "0";
    myKlasse = null;
  }
}
