/*
 * Declares the shared constant that names the export view.
 */
package wfis.perla.view;

public interface ViewConstants {
	String PERLA_EXPORT_VIEW_NAME = "PERLA_EXPORT";
}
