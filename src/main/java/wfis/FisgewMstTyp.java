package wfis;

/**Konstanten zur Kennzeichnung der Fliessgewässer-Messstellen.
 */
public interface FisgewMstTyp {
  /**Fließgewässer-Messstelle.
   *   Es existieren immer zwei solche Messstelleneinträge, 
   *   da der Mst-Eintrag von der Fließgewässer-Bezeichnung (mit Zusatz ".01") abhängt, 
   *   und der Stellen-Eintrag von der Messstellennummer. gekoppelt ist.
   *   Diese Messstellen können wahlweise Messergebnisse und/oder Abwasserbuch-Daten enthalten.
   */
  public final static int FBB = 1<<8;

  /**Gleichzeitige Nutzung der Messstellennummer für stoffliche Belasungen und hydrologische Beobachtungen.
   * @see FBB
   */
  public final static int SBB = 1<<13;

  /**Nutzung der Messstelle für Fischbestandsuntersuchungen
   * @see FBB
   */
  public final static int FI = 1<<14;
}
