/*
 * Holds the six optional filters read by ProbSelectorDesc, each as an id, a name and an enabled
 * flag, on top of the base measured-value selector value. verify succeeds if the base check or any
 * of the six filter checks does.
 */
package was;

import gew.GewMesswertSelectorValue;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

public final class ProbSelectorValue
        extends
        GewMesswertSelectorValue {
    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The Nr field is the id put into the SQL, the String decides whether the filter is set at all
     * (null means unset), and the flag whether it is active.
     */
    public long orParMappeNr;
    public String orParMappe;
    public boolean orParMappeEnabled;

    public long andParMappeNr;
    public String andParMappe;
    public boolean andParMappeEnabled;

    public long orMessProgrammNr;
    public String orMessProgramm;
    public boolean orMessProgrammEnabled;

    public long andMessProgrammNr;
    public String andMessProgramm;
    public boolean andMessProgrammEnabled;

    public long orParGruppeNr;
    public String orParGruppe;
    public boolean orParGruppeEnabled;

    public long andParGruppeNr;
    public String andParGruppe;
    public boolean andParGruppeEnabled;

    public ProbSelectorValue(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public boolean verify() {
        boolean res = super.verify();
        try {
            // All six checks run even after one succeeds, unless an SQLException stops them.
            if (verifyParListe("orParMappe")) {
                res = true;
            }

            if (verifyParListe("andParMappe")) {
                res = true;
            }

            if (verifyMessProgramm("orMessProgramm")) {
                res = true;
            }

            if (verifyMessProgramm("andMessProgramm")) {
                res = true;
            }

            if (verifyParGruppe("orParGruppe")) {
                res = true;
            }

            if (verifyParGruppe("andParGruppe")) {
                res = true;
            }

        } catch (SQLException exc) {
            // A database error is shown as a warning and logged, and verify then returns true, so
            // such an error does not fail the check.
            JOptionPane.showMessageDialog(Global.getMainFrame(), "BDO-verification: " + exc.getMessage(), "Warnung",
                    JOptionPane.WARNING_MESSAGE);
            logger.error("", exc);
            res = true;
        }
        return res;
    }

}
