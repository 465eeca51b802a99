/*
 * Turns the selector's current filter values into a query Condition. getCondition builds SQL text
 * that starts as " 1=1 ". It appends a template variable for the master BDO context and for each
 * date that is both enabled and non-null. It then adds direct P.DATUM range filters for the gesamt
 * dates only. The result is ANDed with a BDO condition taken from MesswertSelectionBDO. setEnabled
 * switches all eight flags together, and setContext chooses whether masterBdoNr is emitted.
 */
package gew.cp.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xcnf.core.view.model.TemplatingModel;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

/**
 * Description for editable or configurable selectors on the "PruefgrossenWahl"
 * part of the UI
 *
 */

public final class MessreihenSelectorDesc extends StructSelectorDesc {

    private static final long serialVersionUID = 1L;

    /**
     * Pattern used to render dates as text for to_date; it must describe the same layout as
     * ORACLE_DATE_FORMAT, or the database will misparse the text.
     */
    private static final String JAVA_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Oracle to_date mask matching JAVA_DATE_FORMAT field by field: mi for minutes and hh24 for
     * the 24-hour clock.
     */
    private static final String ORACLE_DATE_FORMAT = "yyyy-mm-dd hh24:mi:ss";
    /**
     * -1 means no master BDO, and getCondition then emits no masterBdoNr variable.
     */
    private long context = -1L;

    /**
     * data structure
     */
    public static final class MessreihenSelectorValue {

        /**
         * Each value here is paired with an Enabled flag. getCondition uses a date only when its
         * flag is true and the date is non-null. selectionBdoNr is used when either BDO flag is
         * true.
         */
        public long selectionBdoNr;
        public boolean selectionBdoNrEnabled;
        public String selectionBdoName;
        public boolean selectionBdoNameEnabled;

        public Date refDatumVon;
        public boolean refDatumVonEnabled;
        public Date refDatumBis;
        public boolean refDatumBisEnabled;

        public Date pruefDatumVon;
        public boolean pruefDatumVonEnabled;
        public Date pruefDatumBis;
        public boolean pruefDatumBisEnabled;

        public Date gesamtDatumVon;
        public boolean gesamtDatumVonEnabled;
        public Date gesamtDatumBis;
        public boolean gesamtDatumBisEnabled;
    }

    /**
     * Java defaults leave every flag false and every date null. Until something is enabled,
     * getCondition yields plain " 1=1 " ANDed with a VoidCondition.
     */
    public MessreihenSelectorDesc() {
        /*
		 * start with default values
         */
        this.selectValue = new MessreihenSelectorValue();
    }

    @Override
    public Condition getCondition() {
        StringBuilder sql = new StringBuilder(" 1=1 ");
        MessreihenSelectorValue value = (MessreihenSelectorValue) selectValue;
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // calls. Locale.ROOT keeps the text independent of the default locale.
        DateFormat dateFormat = new SimpleDateFormat(JAVA_DATE_FORMAT, Locale.ROOT);

        // Compared against the -1 sentinel. Any other value, including 0, is passed on as
        // masterBdoNr.
        if (context != -1) {
            sql.append(TemplatingModel.generateVariableAssignmentString("masterBdoNr", Long.toString(context)));
        }
        // The six date variables below are added under their own flag-and-null checks. For
        // example, if only refDatumBis is enabled and set, only the refDatumBis assignment is
        // appended.
        if (value.gesamtDatumVonEnabled && value.gesamtDatumVon != null) {
            sql.append(TemplatingModel.generateVariableAssignmentString("allDatumVon", value.gesamtDatumVon));
        }
        if (value.gesamtDatumBisEnabled && value.gesamtDatumBis != null) {
            sql.append(TemplatingModel.generateVariableAssignmentString("allDatumBis", value.gesamtDatumBis));
        }
        if (value.refDatumVonEnabled && value.refDatumVon != null) {
            sql.append(TemplatingModel.generateVariableAssignmentString("refDatumVon", value.refDatumVon));
        }
        if (value.refDatumBisEnabled && value.refDatumBis != null) {
            sql.append(TemplatingModel.generateVariableAssignmentString("refDatumBis", value.refDatumBis));
        }
        if (value.pruefDatumVonEnabled && value.pruefDatumVon != null) {
            sql.append(TemplatingModel.generateVariableAssignmentString("pruefDatumVon", value.pruefDatumVon));
        }
        if (value.pruefDatumBisEnabled && value.pruefDatumBis != null) {
            sql.append(TemplatingModel.generateVariableAssignmentString("pruefDatumBis", value.pruefDatumBis));
        }
        // Only the gesamt range becomes a real filter on P.DATUM; ref and pruef dates travel only
        // as template variables. Both bounds are inclusive, and the rendered text looks like
        // to_date('<yyyy-MM-dd HH:mm:ss text>','yyyy-mm-dd hh24:mi:ss').
        if (value.gesamtDatumVonEnabled && value.gesamtDatumVon != null) {
            sql.append("\n AND P.DATUM>=to_date('").append(dateFormat.format(value.gesamtDatumVon))
                    .append("','").append(ORACLE_DATE_FORMAT).append("')");
        }
        if (value.gesamtDatumBisEnabled && value.gesamtDatumBis != null) {
            sql.append("\n AND P.DATUM<=to_date('").append(dateFormat.format(value.gesamtDatumBis))
                    .append("','").append(ORACLE_DATE_FORMAT).append("')");
        }
        // ANDs the BDO part with the SQL text. The BDO part is a VoidCondition when both BDO flags
        // are off.
        return CompositeCondition.of(
                Condition.Operator.AND,
                selectionBdoConditionOf(value),
                sql.length() == 0
                ? VoidCondition.get()
                : new SimpleCondition(sql.toString(), new Object[0])
        );
    }

    /**
     * build a Condition from the MesswertSelectionBDO for the BDO to be
     * selected
     *
     * @return the Condition
     */
    private Condition selectionBdoConditionOf(MessreihenSelectorValue value) {
        // Builds a VoidCondition when both BDO flags are off. Otherwise it ANDs the view's user
        // where clause for selectionBdoNr with a " 1=1 " text carrying selectionBdoNr as a
        // template variable. getWhereClause returns null if the panel fails to init, and that null
        // is passed on as is.
        return !value.selectionBdoNrEnabled && !value.selectionBdoNameEnabled
                ? VoidCondition.get()
                : CompositeCondition.of(
                        Condition.Operator.AND,
                        new MesswertSelectionBDO(getViewContext(), value.selectionBdoNr).getWhereClause(),
                        new SimpleCondition(" 1=1 " + TemplatingModel.generateVariableAssignmentString("selectionBdoNr",
                                        Long.toString(value.selectionBdoNr)), new Object[0]));
    }

    /**
     * Returns true whatever the individual flags hold; setEnabled(false) does not change it.
     */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Sets every flag to the same value. Enabling a date still has no effect while that date
        // is null.
        MessreihenSelectorValue value = (MessreihenSelectorValue) selectValue;
        value.selectionBdoNrEnabled = enabled;
        value.selectionBdoNameEnabled = enabled;
        value.refDatumBisEnabled = enabled;
        value.refDatumVonEnabled = enabled;
        value.pruefDatumBisEnabled = enabled;
        value.pruefDatumVonEnabled = enabled;
        value.gesamtDatumBisEnabled = enabled;
        value.gesamtDatumVonEnabled = enabled;

    }

    public long getContext() {
        return context;
    }
    /**
     * Must be set before getCondition to take effect; -1 turns the masterBdoNr variable off again.
     */
    public void setContext(long context) {
        this.context = context;
    }
}
