/*
 * Holds the station selector's state, which is a station folder, a measuring network with its
 * year, and a type, each with an enabled flag. It checks against the database that the stored
 * folder and network still exist. Entries that exist get their current name, and the network also
 * gets its year. A missing entry has its number cleared and its name marked, and the user is
 * warned by a dialog.
 */
package gew;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ISelectorVerify;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class MstSelectorValue implements ISelectorVerify {
    /**
     * transient so the field is skipped when the value is serialized.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    private final ViewContext viewContext;

    public Long mstMappeNr;
    public String mstMappe;
    public boolean mstMappeEnabled;

    public Long messnetzNr;
    public String messnetz;
    public Integer jahr;
    public boolean messnetzEnabled;

    public String zTyp;
    public boolean zTypEnabled;

    public MstSelectorValue(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * Runs the folder check and then the network check. It returns true if either entry no longer
     * exists, and also after an SQLException, which is logged and shown as a warning dialog.
     */
    @Override
    public boolean verify() {
        boolean res = false;
        try {
            if (verifyMstMappe()) res = true;
            if (verifyMessnetz()) res = true;
        } catch (SQLException exc) {
            logger.debug("",exc);
            JOptionPane.showMessageDialog(Global.getMainFrame(),
                "BDO-verification: " + exc.getMessage(),
                "Warnung",
                JOptionPane.WARNING_MESSAGE);
            res = true;
        }
        return res;
    }

    /**
     * Only runs when a folder name is set. A found BDO_NR replaces the name with the current one
     * and returns false; a missing one clears the number, prefixes the name with "*** ", warns and
     * returns true.
     */
    private boolean verifyMstMappe() throws SQLException {
        if (mstMappe != null) {
            String sql = "select NAME from GEW_BDO where BDO_NR=?";
            String bdoName = SqlExecutor.selectOptionalValue(viewContext,sql,String.class,mstMappeNr).orElse(null);
            if (bdoName == null) {
                mstMappeNr = null;
                mstMappe = "*** "+mstMappe+": existiert nicht mehr";
                JOptionPane.showMessageDialog(Global.getMainFrame(),
                    "Die eingestellte Messstellenmappe existiert nicht mehr",
                    "Warnung",
                    JOptionPane.WARNING_MESSAGE);
                return true;
            } else {
                mstMappe = bdoName;
            }
        }
        return false;
    }

    /**
     * Same pattern for the network, which also refreshes jahr. A null result from the query means
     * the network is gone.
     */
    private boolean verifyMessnetz() throws SQLException {
        if (messnetz != null) {
            String sql = "select LANGNAME,JAHR from GEW_MESSNETZ where MESSNETZ_NR="+messnetzNr;
            Object[] res = SqlExecutor.selectMultipleValues(viewContext,sql,2);
            if (res == null) {
                messnetzNr = null;
                messnetz = "*** " + messnetz + ": existiert nicht mehr";
                JOptionPane.showMessageDialog(Global.getMainFrame(),
                    "Das eingestellte Messnetz existiert nicht mehr",
                    "Warnung",
                    JOptionPane.WARNING_MESSAGE);
                return true;
            } else {
                messnetz = (String)res[0];
                jahr = ((Number)res[1]).intValue();
            }
        }
        return false;
    }
}
