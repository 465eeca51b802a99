/*
 * A measurement-station variant of the Messwert selector description. It changes the inherited
 * column assignments and the sample-folder filter so that they work on the MST alias.
 */
package gew;

public final class BasicMstSelectorDesc
extends GewMesswertSelectorDesc {
   private static final long serialVersionUID = 1L;

   protected String getStandardColumnAssignments() {
      return super.getStandardColumnAssignments().replace("P.", "MST.");
   }

   /**
    * Keeps only stations that have at least one sample in the chosen sample folder (bdo_nr). " and
    * " is added only when earlier conditions exist.
    */
   protected void addProbenMappeFilter(StringBuilder buf, GewMesswertSelectorValue selectorValue) {
      if (selectorValue.probenMappeEnabled && selectorValue.probenMappeNr != null) {
         if (buf.length() > 0) {
            buf.append("\n and ");
         }

         buf.append("mst.mst_nr in (select p.mst_nr from gew_probe p, gew_zt_probe_mappe_probe zt where p.prob_nr = zt.prob_nr and zt.bdo_nr=").append(selectorValue.probenMappeNr).append(')');
      }

   }
}
