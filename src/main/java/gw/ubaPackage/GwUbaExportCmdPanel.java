/*
 * Command panel with one button that loads the GW_UBA_EXPORT_EINZEL_VIEW data into a
 * GwUbaExportEinzel and exports it under the current export number.
 */
package gw.ubaPackage;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import ofw.ubaPackage.UbaExportCmdPanel;

import xcnf.core.swing.XJButton;

public final class GwUbaExportCmdPanel extends UbaExportCmdPanel
{
   private static final long serialVersionUID = 1L;

   @Override
   public void init()
   {
      setLayout(new BorderLayout());
      JPanel buttonPanel = new JPanel();
      JButton einzelButton = new XJButton("Einzelwerte bereitstellen");
      // Exceptions from loading or exporting go to exportFailed instead of leaving the listener.
      einzelButton.addActionListener(event ->
      {
         try
         {
            setUbaEinzelGw();
         }
         catch (Exception exc)
         {
            exportFailed(exc);
         }
      });
      buttonPanel.add(einzelButton);
      add(buttonPanel, BorderLayout.EAST);
   }

   protected void setUbaEinzelGw() throws Exception
   {
      GwUbaExportEinzel ubaExport = new GwUbaExportEinzel(getViewContext());

      // The export runs only if getDataToBeExported returns true.
      if (getDataToBeExported("GW_UBA_EXPORT_EINZEL_VIEW", ubaExport))
         ubaExport.export(getExportNr());
   }
}
