/*
 * Writes every row of the export model as one fixed-layout text line made of station name,
 * parameter, dimension, date, detection limit, value, flag and substance name, ending in CRLF. It
 * reuses the inherited field getters and overrides only the station-name and date lookups, so that
 * missing values still fill their width.
 */
package gw.ubaPackage;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import ofw.ubaPackage.UbaExportEinzelDataToFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class GwUbaExportEinzelDataToFile extends UbaExportEinzelDataToFile
{
   private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
   private static final String LEER_NAME = "             ";

   public GwUbaExportEinzelDataToFile(ViewModel model)
   {
      super(model);
      // getMstName reads the station name from this column.
      mstColumnName = "MST_ZN";
   }

   @Override
   public void writeToFile(String filePath) throws IOException
   {
      try (BufferedWriter buffer = new BufferedWriter(new FileWriter(filePath)))
      {
         int rows = myExportModel.getRowCount();

         for (int i = 0;  i < rows;  i++)
         {
            String mstName = getMstName(i);
            String stoffName = getStoffname(i);
            String parameter = getParameter(i);
            String dimension = getDimension(i);
            String datum = getDatum(i);
            String bestGrenze = getBestimmungsGrenze(i);
            String messwert = getMesswert(i);
            String kennzeichen = getKennzeichen(i);

            // The substance name goes at the end of the line, after the flag, not in the order the
            // getters run.
            buffer.write(mstName + parameter + dimension + datum + bestGrenze + messwert + kennzeichen + stoffName + "\r\n");
         }
      }
      catch (IOException exc)
      {
         // Logs the error and rethrows it, so callers still see the failure; the
         // try-with-resources block closes the writer in either case.
         logger.error("", exc);
         throw exc;
      }
   }

   @Override
   protected String getMstName(int row)
   {
      String mstName = (String) ViewModels.getValueAt(myExportModel, row, mstColumnName, String.class);

      if (mstName == null)
         return LEER_NAME;

      int length = LEER_NAME.length();
      int diff = length - mstName.length();

      // Right-pads shorter names with spaces to LEER_NAME's length; a name of 3 characters gets
      // length minus 3 spaces. Longer names stay as they are and are not cut.
      if (diff > 0)
         mstName = mstName + LEER_NAME.substring(0, diff);

      return mstName;
   }

   @Override
   protected String getDatum(int row)
   {
      String datum = (String) ViewModels.getValueAt(myExportModel, row, "DATUM", String.class);
      // A null date becomes eight spaces, which keeps the following columns in place.
      return StringUtils.defaultString(datum, "        ");
   }
}
