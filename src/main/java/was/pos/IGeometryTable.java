package was.pos;

/**
 * Abstraktion für Hintergrundoperation und Geometrietabelle.
 * Oberster Verwalter für Abfrage für Geometrietabellen an GEOSERVER
 */
public interface IGeometryTable {

  /**
   * Evaluates one declaration line for the single row described by additionalParameters.
   */
  void createTable(AdditionalGeometryTableParameters additionalParameters, String tableAndOperationParams);

}
