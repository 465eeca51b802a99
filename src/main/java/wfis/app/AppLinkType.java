/*
 * Three link kinds with fixed external ids; AppUntersuchungScheduler binds UNTERSUCHUNG's id as a
 * query parameter.
 */
package wfis.app;

public enum AppLinkType {
  PROBESTELLE(1000),
  MESSGROESSE(1005),
  UNTERSUCHUNG(1010);
  
  private Integer id;

  private AppLinkType(final int externalId) {
    id = externalId;
  }
  
  public Integer getId() { return id; }
  
}
