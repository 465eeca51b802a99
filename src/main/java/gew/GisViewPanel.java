/*
 * Deprecated panel that extends the c4x GisViewPanel and adds nothing.
 */
package gew;

@Deprecated
public final class GisViewPanel extends de.fhg.iitb.imt.c4x.GisViewPanel {
  private static final long serialVersionUID = 1L;
}
