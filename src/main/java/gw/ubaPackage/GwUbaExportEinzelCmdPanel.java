/*
 * Single-value export command panel whose file writer is a GwUbaExportEinzelDataToFile, created
 * anew for each export model.
 */
package gw.ubaPackage;

import ofw.ubaPackage.UbaExportEinzelCmdPanel;
import ofw.ubaPackage.UbaExportEinzelDataToFile;

import xcnf.core.view.model.ViewModel;

public final class GwUbaExportEinzelCmdPanel extends UbaExportEinzelCmdPanel
{
   private static final long serialVersionUID = 1L;

   @Override
   protected UbaExportEinzelDataToFile getDataToFile(ViewModel exportModel)
   {
      return new GwUbaExportEinzelDataToFile(exportModel);
   }
}
