/*
 * Turns each row of the measured-value model into one row of the export output model, then saves
 * that model. Each output row carries the export number, its own index as rank, parameter, site
 * name, dimension, date, medium, measurement number, flag or value, and determination limit. Site
 * names come from the ALIAS column of the GEW_ZAEHLNUMMER view, keyed by MST_NR.
 */
package gw.ubaPackage;

import java.util.Date;
import java.util.HashMap;

import ofw.ubaPackage.OfwUbaExportEinzel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class GwUbaExportEinzel extends OfwUbaExportEinzel
{
   public GwUbaExportEinzel(ViewContext context)
   {
      super(false, context);
      getColNameForMst();
      leereBg = "";
   }

   @Override
   public void export(Long exportNr) throws Exception
   {
      // Without a measured-value model, no output rows are created and nothing is saved.
      if (null == messwertGueteModel)
         return;

      // Sorting by PARAMETER_NR and then by MST_NR orders rows by site, and within one site by
      // parameter, provided the second sort keeps equal rows in their order.
      ViewModels.sort(messwertGueteModel, "PARAMETER_NR", true);
      ViewModels.sort(messwertGueteModel, "MST_NR", true);

      fillBestimmungsGrenzeMap();

      int srcRows = messwertGueteModel.getRowCount();

      for (int srcRow = 0; srcRow < srcRows; srcRow++)
      {
         int dstRow = exportOutputModel.insertRow();
         ViewModels.setValueAt(exportOutputModel, exportNr, dstRow, "EXPORT_NR");
         ViewModels.setValueAt(exportOutputModel, (long) dstRow, dstRow, "RANG");
         setParameterAndStoff(srcRow, dstRow);
         setMstName(srcRow, dstRow);
         setDimension(srcRow, dstRow);
         setDate(srcRow, dstRow);
         ViewModels.setValueAt(exportOutputModel, getMediumNr(srcRow), dstRow, "MEDIUM_NR");
         ViewModels.setValueAt(exportOutputModel, getMessWertNr(srcRow), dstRow, "MW_NR");

         // A measured value is written only when setKennzeichen returns false for this row.
         if (!setKennzeichen(srcRow, dstRow))
            setMesswert(srcRow, dstRow);
         setBestimmungsGrenze(srcRow, dstRow);
         verifyYear(srcRow, dstRow);
         verifyMediumNr(srcRow, dstRow);
      }

      exportOutputModel.save(true);
   }

   @Override
   protected String getStoffName(Integer parameterNr)
   {
      String stoffName = getUbaParameter(parameterNr, "LANGNAME", String.class);
      // Each call also sets the fill-character count to 50.
      myAnzahlAuffuellZeichen = 50;
      return stoffName;
   }

   @Override
   protected void loadMstNames()
   {
      ViewModel zaehlnummerModel = ViewModelGenerator.generator(getViewContext()).viewName("GEW_ZAEHLNUMMER").generateViewModel();
      int mstNrIndex = zaehlnummerModel.findColumn("MST_NR");
      int aliasIndex = zaehlnummerModel.findColumn("ALIAS");
      lawaMstMap = new HashMap<>();

      int rows = zaehlnummerModel.getRowCount();

      for (int i = 0;  i < rows;  i++)
      {
         Long mstNr = (Long) zaehlnummerModel.getValueAt(i, mstNrIndex);
         String alias = (String) zaehlnummerModel.getValueAt(i, aliasIndex);
         // A repeated MST_NR keeps the alias from its last row.
         lawaMstMap.put(mstNr, alias);
      }
   }

   @Override
   protected void setDate(int srcRow, int dstRow)
   {
      Date date = getDate(srcRow);

      // Without a date, DATUM stays unset and a note is logged against the output row.
      if (date != null)
      {
         String tagMonatJahr = getUbaDate(date);
         ViewModels.setValueAt(exportOutputModel, tagMonatJahr, dstRow, "DATUM");
      }
      else
         logBem(dstRow, "Datum fehlt in Messwert");
   }

   @Override
   protected String getColNameForMst()
   {
      return "MST_ZN";
   }
}
