/*
 * Checks stored selector settings against the database and refreshes their display texts. verify()
 * runs one check per setting. Each check reads the stored number or number list, looks up the
 * current name and writes it back into the matching text field. A missing entry gets a "*** ...
 * existiert nicht mehr" marker and a warning dialog. The public fields are the shared state:
 * verify() mutates them in place, so callers should read the texts after it returns.
 */
package gew;

import java.sql.SQLException;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.app.AppItemType;

import xcnf.basicPackage.ISelectorVerify;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.LongFunctionThatThrows;

public class BasicMesswertSelectorValue
implements ISelectorVerify {
   private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
   private static final String OR = " or ";
   private static final String MISSING_MESSNETZE_MSG = "Das (die) eingestellte(n) Messnetz(e) existiert(en) nicht mehr";
   private final ViewContext viewContext;
   /**
    * Settings come in groups: a number (or a "Nr" string holding one number or a list like
    * "(4,9)"), a display text and an Enabled flag. A null display text means the setting is
    * unused, so its check is skipped.
    */
   public long mstMappeNr;
   public String mstMappe;
   public boolean mstMappeEnabled;
   public String mstMappeStringNr;
   public String mstMappeString;
   public boolean mstMappeStringEnabled;
   public long pnstMappeNr;
   public String pnstMappe;
   public boolean pnstMappeEnabled;
   public String pnstMappeStringNr;
   public String pnstMappeString;
   public boolean pnstMappeStringEnabled;
   public String pnstMappStringNr;
   public String pnstMappString;
   public boolean pnstMappStringEnabled;
   public Date datumVon;
   public boolean datumVonEnabled;
   public Date datumBis;
   public boolean datumBisEnabled;
   public String intervallVon;
   public boolean intervallVonEnabled;
   public String intervallBis;
   public boolean intervallBisEnabled;
   public long messnetzNr;
   public String messnetz;
   public boolean messnetzEnabled;
   public String messnetzStringNr;
   public String messnetzString;
   public boolean messnetzStringEnabled;
   public String messnetzNeuStringNr;
   public String messnetzNeuString;
   public boolean messnetzNeuStringEnabled;
   public Integer mnTypNr;
   public boolean mnTypNrEnabled;
   public String zTyp;
   public boolean zTypEnabled;
   public String owkNr;
   public String owk;
   public boolean owkEnabled;
   public Long mBwpNr;
   public boolean mBwpNrEnabled;
   public Integer trNr;
   public String tr;
   public boolean trEnabled;
   public Object flussgebietNr;
   public boolean flussgebietNrEnabled;
   public boolean flussgebietNrNeg;
   public String flussgebietNrMod;
   public Object flKennzahlVon;
   public boolean flKennzahlVonEnabled;
   public Object flKennzahlBis;
   public boolean flKennzahlBisEnabled;
   public Object zustDstNr;
   public boolean zustDstNrEnabled;
   public boolean zustDstNrNeg;
   public String zustDstNrMod;
   public Integer jahr;

   public BasicMesswertSelectorValue(ViewContext viewContext) {
      this.viewContext = Objects.requireNonNull(viewContext);
   }

   public final ViewContext getViewContext() {
      return this.viewContext;
   }

   /**
    * Returns true if any check found a missing entry. Every check runs (the results are not
    * short-circuited), so all texts are refreshed and every warning is shown in one pass. An
    * SQLException stops the checks that remain, shows the message as a warning, logs it and also
    * returns true.
    */
   public boolean verify() {
      boolean res = false;

      try {
         if (this.verifyMstMappe()) {
            res = true;
         }

         if (this.verifyMstMappeString()) {
            res = true;
         }

         if (this.verifyPnstMappe()) {
            res = true;
         }

         if (this.verifyPnstMappeString()) {
            res = true;
         }

         if (this.verifyPnstMappString()) {
            res = true;
         }

         if (this.verifyMessnetz()) {
            res = true;
         }

         if (this.verifyMessnetzString()) {
            res = true;
         }

         if (this.verifyMessnetzNeuString()) {
            res = true;
         }

         if (this.verifyOwk()) {
            res = true;
         }

         if (this.verifyTr()) {
            res = true;
         }

         if (this.verifyFlussgebiet()) {
            res = true;
         }
      } catch (SQLException exc) {
         JOptionPane.showMessageDialog(Global.getMainFrame(), "BDO-verification: " + exc.getMessage(), "Warnung", 2);
         this.logger.debug("", exc);
         res = true;
      }

      return res;
   }

   /**
    * On a hit, the display text is replaced with the current NAME from GEW_BDO. On a miss, the
    * number becomes -1, the old text is kept behind the marker, and true is returned.
    */
   private boolean verifyMstMappe() throws SQLException {
      if (this.mstMappe == null) {
         return false;
      } else {
         Optional<String> mstMappeName = this.queryNameOf(this.mstMappeNr, "select NAME from GEW_BDO where BDO_NR=?");
         if (!mstMappeName.isPresent()) {
            this.mstMappeNr = -1L;
            this.mstMappe = "*** " + this.mstMappe + ": existiert nicht mehr";
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Die eingestellte Messstellenmappe existiert nicht mehr", "Warnung", 2);
            return true;
         } else {
            this.mstMappe = (String)mstMappeName.get();
            return false;
         }
      }
   }

   /**
    * The text is rebuilt from mstMappeStringNr, not from its old value. It is cleared first so
    * that it stays empty if the list yields nothing.
    */
   private boolean verifyMstMappeString() throws SQLException {
      boolean res = false;
      if (this.mstMappeString != null) {
         this.mstMappeString = "";
         StringBuilder mstMappeStringBuilder = new StringBuilder();
         res = this.buildBdoMappenString(mstMappeStringBuilder, this.mstMappeStringNr, " or ", "Messstellenmappe");
         this.mstMappeString = mstMappeStringBuilder.toString();
      }

      if (res) {
         JOptionPane.showMessageDialog(Global.getMainFrame(), "Die eingestellte(n) Messstellenmappe(n) existiert(en) nicht mehr", "Warnung", 2);
      }

      return res;
   }

   /**
    * Same pattern as verifyMstMappe, applied to the Probestellenmappe number and text.
    */
   private boolean verifyPnstMappe() throws SQLException {
      if (this.pnstMappe != null) {
         String sql = "select NAME from GEW_BDO where BDO_NR=?";
         String pnstMappeName = (String)SqlExecutor.selectOptionalValue(this.getViewContext(), "select NAME from GEW_BDO where BDO_NR=?", String.class, new Object[]{this.pnstMappeNr}).orElse(null);
         if (pnstMappeName == null) {
            this.pnstMappeNr = -1L;
            this.pnstMappe = "*** " + this.pnstMappe + ": existiert nicht mehr";
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Die eingestellte Probestellenmappe existiert nicht mehr", "Warnung", 2);
            return true;
         }

         this.pnstMappe = pnstMappeName;
      }

      return false;
   }

   /**
    * Rebuilds pnstMappeString from the BDO numbers in pnstMappeStringNr, joined with " or ".
    */
   private boolean verifyPnstMappeString() throws SQLException {
      boolean res = false;
      if (this.pnstMappeString != null) {
         this.pnstMappeString = "";
         StringBuilder pnstMappStringBuilder = new StringBuilder();
         res = this.buildBdoMappenString(pnstMappStringBuilder, this.pnstMappeStringNr, " or ", "Probestellenmappe");
         this.pnstMappeString = pnstMappStringBuilder.toString();
      }

      if (res) {
         JOptionPane.showMessageDialog(Global.getMainFrame(), "Die eingestellte(n) Probestellenmappe(n) existiert(en) nicht mehr", "Warnung", 2);
      }

      return res;
   }

   /**
    * Same rebuild as verifyPnstMappeString, but works on the separate
    * pnstMappString/pnstMappStringNr field group.
    */
   private boolean verifyPnstMappString() throws SQLException {
      boolean res = false;
      if (this.pnstMappString != null) {
         this.pnstMappString = "";
         StringBuilder pnstMappeStringBuilder = new StringBuilder();
         res = this.buildBdoMappenString(pnstMappeStringBuilder, this.pnstMappStringNr, " or ", "Probestellenmappe");
         this.pnstMappString = pnstMappeStringBuilder.toString();
      }

      if (res) {
         JOptionPane.showMessageDialog(Global.getMainFrame(), "Die eingestellte(n) Probestellenmappe(n) existiert(en) nicht mehr", "Warnung", 2);
      }

      return res;
   }

   /**
    * Sets the number to -1 and marks the text, keeping the old name visible in the marker.
    */
   private void handleMissingMessnetz() {
      this.messnetzNr = -1L;
      this.messnetz = "*** " + this.messnetz + ": existiert nicht mehr";
      JOptionPane.showMessageDialog(Global.getMainFrame(), "Das eingestellte Messnetz existiert nicht mehr", "Warnung", 2);
   }

   /**
    * Looks up the long name (LANGNAME) for messnetzNr. A found name overwrites the display text,
    * and a missing row is handled by handleMissingMessnetz.
    */
   private boolean verifyMessnetz() throws SQLException {
      if (this.messnetz != null) {
         String sql = "select LANGNAME from GEW_MESSNETZ where MESSNETZ_NR=?";
         String messnetzName = (String)SqlExecutor.selectOptionalValue(this.getViewContext(), "select LANGNAME from GEW_MESSNETZ where MESSNETZ_NR=?", String.class, new Object[]{this.messnetzNr}).orElse(null);
         if (messnetzName == null) {
            this.handleMissingMessnetz();
            return true;
         }

         this.messnetz = messnetzName;
      }

      return false;
   }

   // Parses either a single number or a parenthesized, comma separated list like "(1,2,3)".
   private static long[] getNumbers(String nrs) {
      long[] res;
      int pos;
      // List form: the first loop counts separators to size the array. "(1,2,3)" finds commas at
      // positions 2 and 4 and then -1, so count = 3.
      if (nrs.startsWith("(")) {
         int count = 0;
         int startPos = 0;

         do {
            pos = nrs.indexOf(44, startPos + 1);
            startPos = pos;
            ++count;
         } while(pos != -1);

         res = new long[count];
         startPos = 0;
         count = 0;

         // Each number lies between the previous separator and the next comma, or the closing
         // parenthesis for the last one. For "(1,2,3)" the substrings are (1,2)="1", (3,4)="2" and
         // (5,6)="3".
         do {
            pos = nrs.indexOf(44, startPos + 1);
            if (pos == -1) {
               pos = nrs.length() - 1;
            }

            res[count] = Long.parseLong(nrs.substring(startPos + 1, pos));
            startPos = pos;
            ++count;
         } while(count < res.length);
      } else {
         res = new long[1];
         res[0] = Long.parseLong(nrs);
      }

      return res;
   }

   /**
    * Wraps names that contain a space in single quotes, e.g. Main Net becomes 'Main Net'. Names
    * without a space pass through unchanged. Subclasses may override this.
    */
   protected String modifySymbol(String symbol) {
      return symbol.indexOf(32) == -1 ? symbol : '\'' + symbol + '\'';
   }

   private boolean verifyMessnetzString() throws SQLException {
      if (this.messnetzString == null) {
         return false;
      } else {
         this.messnetzString = "";
         StringBuilder messnetzStringBuilder = new StringBuilder();
         // The lambda passes SQLException through rethrow, so the original exception reaches
         // verify() unchanged and is not wrapped.
         boolean result = this.buildMultiSelectString(messnetzStringBuilder, (mnNr) -> {
            try {
               return this.queryNameOf(mnNr, "select KURZNAME from GEW_MESSNETZ where MESSNETZ_NR=?");
            } catch (Throwable thrown) {
               throw rethrow(thrown);
            }
         }, this.messnetzStringNr, " or ", "Messnetz");
         this.messnetzString = messnetzStringBuilder.toString();
         if (result) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Das (die) eingestellte(n) Messnetz(e) existiert(en) nicht mehr", "Warnung", 2);
         }

         return result;
      }
   }

   /**
    * Same as verifyMessnetzString, but the names come from APP_ITEM rows of the Messnetz item
    * type, keyed by ID.
    */
   private boolean verifyMessnetzNeuString() throws SQLException {
      if (this.messnetzNeuString == null) {
         return false;
      } else {
         this.messnetzNeuString = "";
         StringBuilder messnetzStringBuilder = new StringBuilder();
         boolean result = this.buildMultiSelectString(messnetzStringBuilder, (mnNr) -> {
            try {
               return this.queryNameOf(mnNr, "select NAME from APP_ITEM where TYPE=" + AppItemType.MESSNETZ.getId() + " and ID=?");
            } catch (Throwable thrown) {
               throw rethrow(thrown);
            }
         }, this.messnetzNeuStringNr, " or ", "Messnetz");
         this.messnetzNeuString = messnetzStringBuilder.toString();
         if (result) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Das (die) eingestellte(n) Messnetz(e) existiert(en) nicht mehr", "Warnung", 2);
         }

         return result;
      }
   }

   /**
    * owk is both the check's trigger and its output: its old content is discarded and rebuilt from
    * the numbers in owkNr.
    */
   private boolean verifyOwk() throws SQLException {
      if (this.owk == null) {
         return false;
      } else {
         this.owk = "";
         StringBuilder owkBuilder = new StringBuilder();
         boolean result = this.buildMultiSelectString(owkBuilder, (owNr) -> {
            try {
               return this.queryNameOf(owNr, "select KURZNAME from GEW_OWK where OWK_NR=?");
            } catch (Throwable thrown) {
               throw rethrow(thrown);
            }
         }, this.owkNr, " or ", "OWK");
         this.owk = owkBuilder.toString();
         if (result) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Das (die) eingestellte(n) OWK(s) existiert(en) nicht mehr", "Warnung", 2);
         }

         return result;
      }
   }

   /**
    * Same pattern for the Tiefenraster, using KURZNAME from OFW_RASTER. A miss sets trNr to -1.
    */
   private boolean verifyTr() throws SQLException {
      if (this.tr != null) {
         String sql = "select KURZNAME from OFW_RASTER where TR_NR=?";
         String result = (String)SqlExecutor.selectOptionalValue(this.getViewContext(), "select KURZNAME from OFW_RASTER where TR_NR=?", String.class, new Object[]{this.trNr}).orElse(null);
         if (result == null) {
            this.trNr = -1;
            this.tr = "*** " + this.tr + ": existiert nicht mehr";
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Das eingestellte Tiefenraster existiert nicht mehr", "Warnung", 2);
            return true;
         }

         this.tr = result;
      }

      return false;
   }

   /**
    * Only checks existence by counting matching rows. No field is changed here, even when the
    * Flussgebiet is missing.
    */
   private boolean verifyFlussgebiet() throws SQLException {
      if (this.flussgebietNr != null) {
         String sql = "select count(*) from GEW_FLUSSGEBIET where GEB_NR=?";
         int result = (Integer)SqlExecutor.selectSingleValue(this.getViewContext(), "select count(*) from GEW_FLUSSGEBIET where GEB_NR=?", Integer.class, new Object[]{this.flussgebietNr});
         if (result == 0) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Das eingestellte Flussgebiet existiert nicht mehr", "Warnung", 2);
            return true;
         }
      }

      return false;
   }

   protected final boolean buildBdoMappenString(StringBuilder mappenStringBuilder, String mappenNrs, String concatOp, String mappenTypName) throws SQLException {
      return this.buildMultiSelectString(mappenStringBuilder, this::queryBdoNameOf, mappenNrs, concatOp, mappenTypName);
   }

   /**
    * Appends one entry per number, each followed by concatOp, then trims the final concatOp. For
    * "(3,7)" where 7 is missing, the result is "Name3 or [*** Messnetz: 7 existiert nicht mehr]".
    * Returns true if any number had no name. The trim assumes the builder started empty.
    */
   protected final boolean buildMultiSelectString(StringBuilder mappenStringBuilder, LongFunctionThatThrows<Optional<String>, SQLException> nameQueryFunction, String mappenNrs, String concatOp, String mappenTypName) throws SQLException {
      boolean result = false;
      long[] mappenNrArray = getNumbers(mappenNrs);
      int count = mappenNrArray.length;

      for(int i = 0; i < count; ++i) {
         long mappenNr = mappenNrArray[i];
         Optional<String> mappenName = (Optional)nameQueryFunction.applyThrows(mappenNr);
         if (!mappenName.isPresent()) {
            mappenStringBuilder.append("[*** ").append(mappenTypName).append(": ").append(mappenNr).append(" existiert nicht mehr]");
            result = true;
         } else {
            mappenStringBuilder.append(this.modifySymbol((String)mappenName.get()));
         }

         mappenStringBuilder.append(concatOp);
      }

      if (mappenStringBuilder.length() > 0) {
         mappenStringBuilder.setLength(mappenStringBuilder.length() - concatOp.length());
      }

      return result;
   }

   /**
    * nvl falls back to BDO_NR when NAME is null. A BDO row with no name still counts as present
    * and shows its number.
    */
   protected final Optional<String> queryBdoNameOf(long bdoNr) throws SQLException {
      return this.queryNameOf(bdoNr, "select nvl(NAME,BDO_NR) from GEW_BDO where BDO_NR=?");
   }

   protected final Optional<String> queryNameOf(long uniqueId, String query) throws SQLException {
      return SqlExecutor.selectOptionalValue(this.getViewContext(), query, String.class, new Object[]{uniqueId});
   }

   // Rethrows any throwable without having to declare it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable is thrown as is. The
      // RuntimeException return type lets callers write "throw rethrow(x)" so the compiler sees
      // the branch end.
      throw (T)thrown;
   }
}
