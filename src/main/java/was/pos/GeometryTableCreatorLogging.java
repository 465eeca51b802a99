package was.pos;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * Die eigentliche Operation Geometrietabelle mit Positionsgeometrie verschneiden Oberer Teil der Eigentlichen Operation P1 beschreibt als Namen die Geometrietabelle im GeoServer P2 beschreibt die Attributliste der zu
 * verschneidenden Geometrietabelle (z. B. (SHAPE NGID NAME ....)) Last Element should be NULL P3 beschreibt die Ziel-Tabellenspaltennamen der Positionstabelle (z.B. (NULL WASSERKOERPER_ID UEBERSCHRIFT)) Last Element
 * should be NULL P4 Operationsbeschreibung für P2. Diese Variante protokolliert nur und schreibt keine Werte.
 */
public final class GeometryTableCreatorLogging implements IGeometryTable {

  private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

  private final ViewContext viewContext;

  /**
   * The context is used only to report errors, since this variant writes into no model.
   */
  public GeometryTableCreatorLogging(ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  /*
   * Eingabe: 
   * P1 beschreibt als Namen die Geometrietabelle im GeoServer
   * P2 beschreibt die Attributliste der zu verschneidenden Geometrietabelle 
   *     (z.  B. (SHAPE NGID NAME ....)) Last Element should be NULL
   * P3 beschreibt die Ziel-Tabellenspaltennamen der Positionstabelle
   *     (z.B. (NULL WASSERKOERPER_ID UEBERSCHRIFT)) Last Element should be NULL
   * P4 Operationsbeschreibung für P2
   */
  @Override
  public void createTable(AdditionalGeometryTableParameters additionalParameters, String tableAndOperationParams) {

    // Same parsing and operator evaluation as GeometryTableCreator, but without querying the geo
    // service. Source entries are only logged, so val comes from CONST operators alone.
    List<String> listOfParamGroups = ViewMetaDataUtilities.parseDeclaration(tableAndOperationParams);

    for (String paramGroup : listOfParamGroups) {
      logger.debug("paramsGroup: {}", paramGroup);
    }

    // Zerlege die Zeichenketten in Listen
    // zwischen den Klammern wird nicht weiter zerlegt
    List<String> sourceGroup = ViewMetaDataUtilities.parseDeclaration(listOfParamGroups.get(0));
    List<String> goalGroup = ViewMetaDataUtilities.parseDeclaration(listOfParamGroups.get(1));
    List<String> operationGroup = ViewMetaDataUtilities.parseDeclaration(listOfParamGroups.get(2));

    Object val;

    // Every exception from here on, such as list length mismatches or unparsable numbers, is
    // caught and shown. Errors while splitting the groups above still propagate.
    try {

      // Attributliste, die bearbeitet werden soll
      String[] sourceGroupColumnNames = new String[sourceGroup.size() - 1];
      for (int i = 0; i < sourceGroupColumnNames.length; i++) {
        sourceGroupColumnNames[i] = sourceGroup.get(i + 1);
        logger.debug("columnName: {}", sourceGroupColumnNames[i]);
      }

      logger.debug("p1: {}. geometry description: {}. column names: {}. srid: {}. rw: {}. hw: {}.",
              sourceGroup.get(0),
              additionalParameters.geometryDescription,
              sourceGroupColumnNames,
              additionalParameters.srid,
              additionalParameters.rw,
              additionalParameters.hw);

      // val carries across columns, so an ADD applies to the last constant and a column without
      // its own operator logs that earlier value.
      val = null;

      // Jedes Element der Eingabeliste verarbeiten
      for (int j = 1; j < sourceGroup.size(); j++) {

        // Quellspalte oder Konstante bei 'NULL'
        String sourceElement = sourceGroup.get(j);
        if (!sourceElement.equals("NULL")) {
          logger.debug("sourceElement: {}", sourceElement);
        }

        logger.debug("sourceElement: {}", sourceElement);

        // Operator
        String operatorElement = operationGroup.get(j);

        logger.debug("operatorElement: {}", operatorElement);

        // Operatorbeschreibung über Liste abbilden
        if (operatorElement != "NOP") {
          List<String> operatorPair = ViewMetaDataUtilities.parseDeclaration(operatorElement);

          if (operatorElement.contains("CONST")) {

            logger.debug("CONST operatorPair.get (1): {}", operatorPair.get(1));
            val = operatorPair.get(1); // Konstante
          } // Addition, bezogen auf Werte ungekoppelt
          else if (operatorElement.contains("ADD")) {
            // An ADD before any CONST finds val null and skips the column.
            if (val == null) // Addition nur mit Werten, sonst Element überspringen
            {
              continue;
            }
            logger.debug("ADD operatorPair.get (1): {}", operatorPair.get(1));
            if (val instanceof Integer) {
              val = (Integer) val + Double.valueOf(operatorPair.get(1)).intValue(); // Erweitern, noch nicht geprüft. 

              logger.debug("ADD Integer - Result: {}", val);
            } else if (val instanceof Double) {
              val = (Double) val + Double.valueOf(operatorPair.get(1)); // Erweitern, noch nicht geprüft. 

              logger.debug("ADD Double - Result: {}", val);
            } else {
              // Strings here come from CONST: "3.5" plus "1" gives 4. The result is an Integer, so
              // a further ADD takes the Integer branch.
              String valString = (String) val;
              Double valDouble = Double.valueOf(valString);
              String op = operatorPair.get(1);
              Double opDouble = Double.valueOf(op);
              val = valDouble.intValue() + opDouble.intValue(); // Erweitern, noch nicht geprüft. 

              logger.debug("ADD String - Result: {}", val);
            }
          }
        }

        // Jedes Element der Zielliste lesen
        String goalElement = goalGroup.get(j);
        logger.debug("goalElement: {}", goalElement);

        logger.debug("val: {}", val);
      }

    } catch (Exception exc) {

      Global.err(viewContext, " Keine automatische Bestimmung durch Geoverschneidung möglich", exc);
    }
  }

}
