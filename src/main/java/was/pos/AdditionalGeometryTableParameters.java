package was.pos;

import de.fhg.iitb.imt.c4x.DWW_Geo;

import xcnf.core.view.model.ViewModel;

/**
 * Value holder for one IGeometryTable call. index is a row of viewModel, and rw and hw with srid
 * give the point that is tested against the geometry table.
 */
public class AdditionalGeometryTableParameters {

  protected DWW_Geo rel; // Bindung an Geoserver
  protected ViewModel viewModel; // Modell der Positionstabelle
  protected int index; // aktuelle Row in der Positionstabelle
  protected double rw; // Punkt für Geometrieoperation
  protected double hw; // Punkt für Geometrieoperation

  protected String geometryDescription; // Beschreibung der Geometrie in der PostGIS-Tabelle
  protected int srid; // Koordinatensystem für die zu bearbeitende Geoposition

  public AdditionalGeometryTableParameters(DWW_Geo r, ViewModel posModel, int element, double rew, double how, String geomDesc, int sridNumber) {

    this.rel = r;
    this.viewModel = posModel;
    this.index = element;
    this.rw = rew;
    this.hw = how;
    this.geometryDescription = geomDesc;
    this.srid = sridNumber;
  }

}
