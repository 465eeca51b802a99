/*
 * Wraps one formula row of a FormelModel for one probe. Its typed getters read that row's cells
 * and throw IllegalStateException when a required value is missing or has the wrong type.
 * shouldCalculate filters by kontext bitmask, by medium and by any existing measurement for the
 * target parameter. getBerechner lazily builds and caches a MesswertBerechner, either from a
 * Groovy script compiled to a class or from a plain formula string, and wires in the context, log
 * handler, handlers and probe data. The log handler is copied into the calculator when it is
 * created, so setLogHandler must come first. destroy afterwards releases the compiled class.
 */
package wfis.parber;

import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Objects;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;

public final class Formel {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final ViewContext context;
    private final ParamDimHandler paramDimHandler;
    private final FormelModel formelModel;
    private final int row;
    private final ProbeData probeData;
    /**
     * Built lazily in getKnzHandler; setLogHandler keeps its handler in step once it exists.
     */
    private KnzHandler knzHandler;
    /**
     * Set only on the script path, so destroy acts only on script-based formulas.
     */
    private Class scriptClass;
    private MesswertBerechner berechner;
    /**
     * May be null; log() then drops messages.
     */
    private LogHandler tracker;

    public Formel(ViewContext context, ParamDimHandler paramDimHandler,
                  FormelModel formelModel, int row, ProbeData probeData) {
        this.context = context;
        this.paramDimHandler = paramDimHandler;
        this.formelModel = formelModel;
        this.row = row;
        this.probeData = probeData;
    }

    /**
     * A non-empty script always takes priority, and the formula text is then ignored. When both
     * are empty, IllegalStateException is thrown. init runs only after every setter, and the
     * instance is cached only once init returns.
     */
    public MesswertBerechner getBerechner() throws InstantiationException, IllegalAccessException, IOException {
        if (berechner == null) {

            MesswertBerechner neuerBerechner;
            String scriptSource = getScript();
            if (Strings.isNullOrEmpty(scriptSource)) {
                if (Strings.isNullOrEmpty(getFormel())) {
                    throw new IllegalStateException("Script name and formel can not be both emtpy.");
                }
                neuerBerechner = new MesswertBerechnerOldFormel(getFormel());
            } else {
                logger.info("Parsing groovy");

                scriptClass = GroovyCheckerParBer.createClassFromGroovy(scriptSource);
                logger.info("creating new instance of {}", scriptClass.getName());
                // The script class needs an accessible no-argument constructor. The resulting
                // InstantiationException or IllegalAccessException is caught in
                // CalculationRunner.handleFormel.
                Object scriptedInstance = scriptClass.newInstance();
                // A script class that is not a MesswertBerechner fails this cast with
                // ClassCastException, which handleFormel does not catch.
                neuerBerechner = MesswertBerechner.class.cast(Objects.requireNonNull(scriptedInstance));
            }

            neuerBerechner.setViewContext(context);
            neuerBerechner.setLogHandler(tracker);
            neuerBerechner.setParamDimHandler(paramDimHandler);
            // Reads the bg and ng factors and flags, so missing or mistyped values abort the build
            // here.
            neuerBerechner.setKnzHandler(getKnzHandler());
            neuerBerechner.setDimNr(getDimensionNr());
            neuerBerechner.setMediumNr(getMediumNr());
            neuerBerechner.setProbeData(probeData);
            neuerBerechner.init();
            berechner = neuerBerechner;
        }
        return berechner;
    }

    /**
     * A calculator built from a formula string is kept, because it has no script class.
     */
    public void destroy() {
        if (scriptClass != null) {
            InvokerHelper.removeClass(scriptClass);
            scriptClass = null;
            berechner = null;
        }
    }

    /**
     * Only a Double is accepted; a Float or BigDecimal in the cell also throws.
     */
    public double getBgFactor() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrBgFactor());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no bg factor set.");
        }
        if (obj instanceof Double) {
            return (Double) obj;
        }
        throw new IllegalStateException("bg factor not a Double for formel for row " + row + ".");
    }

    public int getDimensionNr() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrDimensionNr());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no dimension nr set.");
        }
        // Only an Integer is accepted; a Long in the cell throws.
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        throw new IllegalStateException("dimension nr not an Integer for formel for row " + row + ".");
    }

    public String getFormel() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrFormel());
        return obj == null ? null : obj.toString();
    }

    public int getFormelNr() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrFormelNr());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no FormelNr set.");
        }
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        throw new IllegalStateException("FormelNr not an Integer for formel for row " + row + ".");
    }

    public KnzHandler getKnzHandler() {
        if (knzHandler == null) {
            knzHandler = new KnzHandler();
            knzHandler.setBgFactor(getBgFactor());
            knzHandler.setAllowBgFactor(isBgAllowed());
            knzHandler.setNgFactor(getNgFactor());
            knzHandler.setAllowNgFactor(isNgAllowed());
            knzHandler.setLogHandler(tracker);
            knzHandler.setParamDimHandler(paramDimHandler);
        }
        return knzHandler;
    }

    /**
     * Returns -1 when the model has no kontext column, and null when the cell is empty.
     */
    public Integer getKontext() {
        if (!hasKontext()) {
            return -1;
        }
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrKontext());
        if (obj == null) {
            return null;
        }
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        throw new IllegalStateException("kontext nr not an Integer for formel for row " + row + ".");
    }

    /**
     * The calculator created earlier is not updated here, only the KnzHandler.
     */
    public void setLogHandler(LogHandler tracker) {
        this.tracker = tracker;
        if (knzHandler != null) {
            knzHandler.setLogHandler(tracker);
        }
    }

    public int getMediumNr() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrMediumNr());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no medium nr set.");
        }
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        throw new IllegalStateException("medium not an Integer for formel for row " + row + ".");
    }

    public double getNgFactor() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrNgFactor());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no ng factor set.");
        }
        if (obj instanceof Double) {
            return (Double) obj;
        }
        throw new IllegalStateException("ng factor not a Double for formel for row " + row + ".");
    }

    public String getScript() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrScript());
        return obj == null ? null : obj.toString();
    }

    /**
     * A non-null cell of another type throws ClassCastException.
     */
    public Timestamp getLastUpdated() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrLastUpdated());
        return obj == null ? null : (Timestamp) obj;
    }

    public boolean hasKontext() {
        return formelModel.hasKontext();
    }

    public boolean isBgAllowed() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrBgAllowed());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no 'bg allowed' set.");
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        throw new IllegalStateException("'bg allowed' not a Boolean for formel for row " + row + ".");
    }

    public boolean isNgAllowed() {
        Object obj = formelModel.getViewModel().getValueAt(row, formelModel.getColNrNgAllowed());
        if (obj == null) {
            throw new IllegalStateException("formel for row " + row + " has no 'ng allowed' set.");
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        throw new IllegalStateException("'ng allowed' not a Boolean for formel for row " + row + ".");
    }

    @Override
    public String toString() {
        // Script rows are labelled by formula number because the script text itself may be long.
        if (Strings.isNullOrEmpty(getScript())) {
            return "Formel: " + getFormel();
        }
        return "Script: " + getFormelNr();
    }

    public void log(String message) {
        if (tracker != null) {
            tracker.log(message);
        }
    }

    /**
     * The cheap kontext and medium checks run first, so the script is compiled only for formulas
     * that pass them. For example, formula kontext 6 (binary 110) with run kontext 2 (010) gives 2
     * and passes, while run kontext 1 gives 0 and the formula is skipped.
     */
    public boolean shouldCalculate(Integer kontext) throws InstantiationException, IllegalAccessException, IOException {
        // Kontexte werden bitweise verglichen

        if (hasKontext()) {
            Integer formelKontext = getKontext();
            if (formelKontext == null || (formelKontext & kontext) == 0) {
                log("Falsche Kontext: " + formelKontext + " statt  " + kontext);
                return false;
            }
        }

        if (probeData.getMediumNr() != getMediumNr()) {
            log("Falsches Medium: " + probeData.getMediumNr() + " statt  " + getMediumNr());
            return false;
        }

        // The calculator supplies the target parameter and data source for the next check.
        getBerechner();

        int paramNr = berechner.getParamNr();
        MesswertData mwData = probeData.getMw(paramNr);
        // An existing value for the parameter blocks calculation unless it came from the
        // calculator's own data source. This allows recalculation while protecting values from
        // other sources.
        if (mwData != null) { // anderes MW zu dem Parameter gefunden

            Integer existingDataSource = mwData.getDatenquelleNr();
            if (existingDataSource == null || existingDataSource != berechner.getDataSourceNr()) {
                log("Parameter existiert schon mit Datenquelle " + existingDataSource);
                return false;
            }
        }

        return true;
    }
}
