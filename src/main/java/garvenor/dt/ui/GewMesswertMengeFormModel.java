/*
 * Fills an editable measurement table with blank form rows for a set of stations and dates, and
 * decides which of those rows and cells can be changed. configure finds the form selector
 * description, and injectFormRows then reads its selected value and station list. It derives the
 * dates with createDates, finds or creates a measurement series for each station and inserts one
 * row for each missing date. Both injection and store re-sort the table by station number and then
 * by date.
 */
package garvenor.dt.ui;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import garvenor.et.util.GewMesswertUtility;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractFormFilterModel;

public final class GewMesswertMengeFormModel extends AbstractFormFilterModel {

   /**
    * Set by configure and read by injectFormRows, so configure has to run first; when several
    * selector descriptions of this type are present, the last one found is kept.
    */
   private GewMesswertMengeFormSelectorDesc formSelectorDesc;

   public GewMesswertMengeFormModel() {
   }

   /**
    * Bit 0 of the FLAGS column marks a derived value: a FLAGS of 3 has that bit set and makes the
    * row read-only and undeletable, while a missing or non-Integer FLAGS counts as not derived.
    */
   private boolean isDerivedValue(int rowIndex) {
      Object flags = ViewModels.getValueAt(this, rowIndex, "FLAGS");
      return flags instanceof Integer && (((Integer)flags).intValue() & 1) == 1;
   }

   @Override
   public boolean canDelete(int rowIndex) {
      if (isDerivedValue(rowIndex)) {
         return false;
      }
      return super.canDelete(rowIndex);
   }

   @Override
   public void configure() {
      super.configure();
      SelectorDesc[] sds = getAllSelectorDescs();
      for (SelectorDesc sd : sds) {
         if (sd instanceof GewMesswertMengeFormSelectorDesc) {
            formSelectorDesc = (GewMesswertMengeFormSelectorDesc)sd;
         }
      }
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      if (isDerivedValue(row)) {
         return false;
      }
      else if (ViewModels.isColumnIndexAnyOf(this, column, new String[] { "DATUM" })) {
         if (isFormRow(row)) {
            return false;
         }
      }
      return super.isCellEditable(row, column);
   }

   @Override
   public void store() throws Exception {
      // The finally block re-sorts even when storing fails.
      try {
         super.store();
      }
      finally {
         ViewModels.sort(this, "MST_NR", true);
         ViewModels.sort(this, "DATUM", true);
      }
   }

   /**
    * Returns null when the selected value is not a form value or the day pattern is disabled or
    * blank, an empty set when no stations are selected, and otherwise the getValueIndex of every
    * inserted row. Any failure while querying or inserting is rethrown wrapped in
    * UndeclaredThrowableException, since the method declares no checked exceptions.
    */
   protected Set<Integer> injectFormRows() {
      Set<Integer> formRowSet = null;
      Object val = formSelectorDesc.getSelectValue();
      if (val instanceof GewMesswertMengeFormSelectorValue) {
         GewMesswertMengeFormSelectorValue formSelectorValue = (GewMesswertMengeFormSelectorValue)val;
         if (formSelectorValue.datePatternEnabled) {
            if (formSelectorValue.datePattern != null && formSelectorValue.datePattern.trim().length() > 0) {
               formRowSet = new HashSet<Integer>();
               Collection<Long> messstellen = formSelectorDesc.getSelectorMessstellen();
               if (messstellen != null && ! messstellen.isEmpty()) {
                  GewMesswertMengeFormSelectorValue defaultFormSelectorValue = new GewMesswertMengeFormSelectorValue();
                  defaultFormSelectorValue.initFrom(formSelectorValue);
                  formSelectorValue = defaultFormSelectorValue;
                  int year = formSelectorValue.year;
                  boolean wantHydrologicalYear = formSelectorValue.wantHydrologicalYear;
                  Integer parameterNr = formSelectorValue.parameterKeyList;
                  Integer mediumNr = formSelectorValue.mediumKeyList;
                  Integer messtypNr = formSelectorValue.messtypKeyList;
                  Integer herkunftNr = formSelectorValue.herkunftKeyList;
                  Integer dimensionNr = null;
                  ViewContext ctx = getViewContext();
                  try {
                     // The dimension is not chosen by the user but looked up as the default for
                     // the selected parameter and medium; without one no series can be matched or
                     // created, so the whole injection aborts.
                     ViewModel defaultDimensionViewModel = GewMesswertUtility.createDefaultDimensionViewModel(ctx, true);
                     dimensionNr = GewMesswertUtility.getDimension(defaultDimensionViewModel, parameterNr, mediumNr);
                     if (dimensionNr == null) {
                        throw new Exception("Default Dimension für eingestellten Parameter und Medium ist nicht vorhanden.");
                     }
                     ViewModel messstellenViewModel = GewMesswertUtility.createTopMessstelleViewModel(ctx);
                     ViewModel messreiheViewModel = GewMesswertUtility.createMessreiheViewModel(ctx);
                     ViewModel messwertMengeViewModel = GewMesswertUtility.createMesswertMengeViewModel(ctx);
                     Collection<Date> dates = createDates(year, wantHydrologicalYear, formSelectorValue.datePattern);
                     for (Long messstelle : messstellen) {
                        Long mstNr = (Long)messstelle;
                        // The station view is filtered down to one station, and its first row
                        // supplies the name, number and quantity copied into every row for that
                        // station.
                        messstellenViewModel.refresh("MST.MST_NR="+mstNr);
                        String name = (String)ViewModels.getValueAt(messstellenViewModel, 0, "TOP_NAME", String.class);
                        String fisgewNummer = (String)ViewModels.getValueAt(messstellenViewModel, 0, "TOP_FISGEW_NUMMER", String.class);
                        Number dstMenge = (Number)ViewModels.getValueAt(messstellenViewModel, 0, "TOP_DST_MENGE", Number.class);
                        // An existing series with the same station, parameter, dimension,
                        // measurement type and medium is reused; otherwise one is inserted, so
                        // every form row refers to a series.
                        Long messreiheNr = GewMesswertUtility.getMessreihe(messreiheViewModel, mstNr, parameterNr, dimensionNr, messtypNr, mediumNr);
                        if (messreiheNr == null) {
                           messreiheNr = GewMesswertUtility.insertMessreihe(messreiheViewModel, false, mstNr, parameterNr, dimensionNr, messtypNr, mediumNr, null, null);
                        }
                        for (Object element : dates) {
                           Date date = (Date)element;
                           // Existing values are only detected when an origin is selected; with
                           // herkunftNr null every date yields a new row.
                           boolean exists = herkunftNr != null ? GewMesswertUtility.existsMesswertMenge(messwertMengeViewModel, messreiheNr, date, herkunftNr) : false;
                           if (! exists) {
                              int row = insertRow();
                              formRowSet.add(getValueIndex(row));
                              ViewModels.setValueAt(this, messreiheNr, row, "MESSREIHEN_NR");
                              ViewModels.setValueAt(this, mstNr, row, "MST_NR");
                              ViewModels.setValueAt(this, date, row, "DATUM");
                              ViewModels.setValueAt(this, messtypNr, row, "MESSTYP_NR");
                              ViewModels.setValueAt(this, parameterNr, row, "PARAMETER_NR");
                              ViewModels.setValueAt(this, dimensionNr, row, "DIMENSION_NR");
                              ViewModels.setValueAt(this, mediumNr, row, "MEDIUM_NR");
                              ViewModels.setValueAt(this, herkunftNr, row, "MW_HERKUNFT_NR");
                              ViewModels.setValueAt(this, name, row, "NAME");
                              ViewModels.setValueAt(this, fisgewNummer, row, "FISGEW_NUMMER");
                              ViewModels.setValueAt(this, dstMenge, row, "DST_MENGE");
                           }
                        }
                     }
                     // The dates come from a HashSet, which has no fixed order, so the rows are
                     // sorted after insertion.
                     ViewModels.sort(this, "MST_NR", true);
                     ViewModels.sort(this, "DATUM", true);
                  }
                  catch (Exception exc) {
                     throw new UndeclaredThrowableException(exc);
                  }
               }
            }
         }
      }
      getRowCount();
      return formRowSet;
   }

   /**
    * Builds the dates named by a whitespace-separated pattern within one calendar year or
    * hydrological year, the latter running from November of the previous year through October. A
    * token with a month, such as 4.3., yields one date; a bare day such as 15 or 15. yields that
    * day in each of the twelve months. Because the dates go into a set, a date that is named twice
    * is kept once. A non-numeric day or month makes Integer.parseInt throw NumberFormatException.
    */
   private static Collection<Date> createDates(int year, boolean wantHydrologicalYear, String datePattern) {
      Set<Date> dates = new HashSet<Date>();
      Calendar cal = Calendar.getInstance();
      int initialYear = wantHydrologicalYear ? year - 1 : year;
      int initialMonth = wantHydrologicalYear ? Calendar.NOVEMBER : Calendar.JANUARY;
      StringTokenizer tokenizer = new StringTokenizer(datePattern);
      while (tokenizer.hasMoreTokens()) {
         String tok = tokenizer.nextToken();
         int dx = tok.indexOf('.');
         String dayString = dx != -1 ? tok.substring(0, dx) : tok;
         int day = Integer.parseInt(dayString);
         if (dx != -1 && ! (dx + 1 == tok.length())) { // e.g. 4.3., 24.10., 3.12.
            int mx = tok.indexOf('.', dx + 1);
            // Text after a second dot, such as 2020 in 4.3.2020, is ignored; the year always comes
            // from the argument.
            String monthString = mx != -1 ? tok.substring(dx+1, mx) : tok.substring(dx + 1, tok.length());
            int month = Integer.parseInt(monthString);
            // Months outside 1 to 12 are dropped silently.
            if (month > 0 && month <= 12) {
               cal.clear();
               // In a hydrological year November and December belong to the previous calendar
               // year: for year 2020, 24.12. gives 24 December 2019 but 4.3. gives 4 March 2020.
               cal.set(wantHydrologicalYear && month > 10 ? year - 1 : year, month - 1, day);
               cal.set(Calendar.HOUR_OF_DAY, 0);
               Date date = cal.getTime();
               dates.add(date);
            }
         }
         else if (day > 0 && day <= 31) { // within every month
            cal.clear();
            cal.set(initialYear, initialMonth, 1);
            do {
               // The day is clamped to the month's length, so day 31 gives 31 January, 28 or 29
               // February and 30 April.
               cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
               cal.set(Calendar.HOUR_OF_DAY, 0);
               Date date = cal.getTime();
               dates.add(date);
               // Rolling MONTH wraps from December to January without changing the year, so the
               // year is advanced first; for hydrological 2020 this takes December 2019 to January
               // 2020.
               if (cal.get(Calendar.MONTH) == Calendar.DECEMBER) {
                  cal.roll(Calendar.YEAR, true);
               }
               cal.roll(Calendar.MONTH, true);
            }
            while (cal.get(Calendar.MONTH) != initialMonth);
         }
      }
      return dates;
   }
}
