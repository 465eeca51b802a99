/*
 * Constant names of the properties for the user home and documents locations.
 */
package wfis.perla;

public interface PERLAProperties {
  String PERLA_USER_HOME_PROPERTY_NAME = "perla.userhome";
  String PERLA_DOCUMENTS_PROPERTY_NAME = "perla.documents";
}
