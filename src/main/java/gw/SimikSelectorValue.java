/*
 * Public holder for the selector state. Each filter has a number, a display name and an enabled
 * flag, and the two dates each have their own flag. SimikSelectorDesc reads and writes these
 * fields directly.
 */
package gw;

import java.util.Date;

public class SimikSelectorValue {

  // fields
  public long mstMappeNr;
  public String mstMappe;
  public boolean mstMappeEnabled;
  public long parListeNr;
  public String parListe;
  public boolean parListeEnabled;
  public Date datumVon;
  public boolean datumVonEnabled;
  public Date datumBis;
  public boolean datumBisEnabled;
  public long messnetzNr;
  public String messnetz;
  public boolean messnetzEnabled;
  public long parGruppeNr;
  public String parGruppe;
  public boolean parGruppeEnabled;

}
