/*
 * Holds the region-folder settings of GebSelectorDesc in public fields that the descriptor reads
 * and writes directly. verify checks against GEW_BDO that the stored folder number still exists.
 * If it is missing, verify marks the value and warns the user. If it exists, verify refreshes the
 * stored name.
 */
package gew;

import java.sql.SQLException;
import java.util.Date;
import java.util.Objects;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ISelectorVerify;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * {@link GebSelectorDesc} Value: Enthält die Einstellungen für die Auswahl der
 * Gebiete über eine Gebietsmappe.
 *
 * @see GebSelectorDesc#getCondition()
 */
public final class GebSelectorValue implements ISelectorVerify {
  private final transient Logger logger = LoggerFactory.getLogger(getClass());
  private final ViewContext viewContext;

  /**
   * Number of the region folder; verification sets it to -1 when the folder no longer exists.
   */
  public Long gebMappeNr;
  public boolean gebMappeNrEnabled;
  /**
   * Display name of the folder, refreshed from GEW_BDO or marked as missing during verification.
   */
  public String gebMappe;
  public Integer gebMappeUsr;
  public Date gebMappeDate;


  public GebSelectorValue(ViewContext viewContext) {
    this.viewContext = Objects.requireNonNull(viewContext);
  }

  public final ViewContext getViewContext() {
    return viewContext;
  }


  /**
   * Prüft, ob die eingestellte Gebietsmappe noch existiert.
   * @return true, falls die Gebietsmappe nicht mehr existiert oder die Prüfung fehlschlägt
   */
  @Override
  public boolean verify() {
    try {
      boolean r = verifyMstMappe();
      return r;
    }
    catch (SQLException exc) {
      // A database error is logged, shown as a warning and reported as a failed check by returning
      // true.
      logger.debug("", exc);
      JOptionPane.showMessageDialog(
              Global.getMainFrame(), "BDO-verification: "+exc.getMessage(), "Warnung", JOptionPane.WARNING_MESSAGE);
      return true;
    }
  }

  private boolean verifyMstMappe() throws SQLException {
    // Without a folder number nothing is queried and the check passes.
    if (gebMappeNr != null) {
      final String sql = "select NAME from GEW_BDO where BDO_NR=?";
      String bdv = SqlExecutor.selectOptionalValue(getViewContext(), sql, String.class, gebMappeNr ).orElse(null);
      if (bdv == null) {
        // The number is set to -1 and the old name is kept inside the marker text, so the user can
        // still see which folder was meant.
        gebMappeNr = -1L;
        gebMappe = "*** "+ gebMappe +": existiert nicht mehr";
        JOptionPane.showMessageDialog(
            Global.getMainFrame(), "Die eingestellte Gebietsmappe existiert nicht mehr", "Warnung", JOptionPane.WARNING_MESSAGE);
        return true;
      }
      else {
        // An existing folder updates the displayed name to its current NAME.
        gebMappe = bdv;
      }
    }
    return false;
  }

} /* GebSelectorValue */
