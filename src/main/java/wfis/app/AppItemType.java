/*
 * Three app item kinds, each with a fixed external numeric id read through getId.
 */
package wfis.app;

public enum AppItemType {
  MESSNETZ(1000),
  MESSPROGRAMM(1005),
  UNTERSUCHUNGSPROGRAMM(1010);
  
  private Integer id;

  private AppItemType(final int externalId) {
    id = externalId;
  }
  
  public Integer getId() { return id; }
  
}
