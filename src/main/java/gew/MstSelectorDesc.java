/*
 * Turns the station selection held in MstSelectorValue into an SQL condition on MST.MST_NR. Each
 * enabled filter with a value adds a subquery: one on station-folder membership, and one on
 * measuring-network membership, optionally narrowed by a type term. Without any such filter it
 * returns VoidCondition. Loading a stored value also checks that the referenced folder and network
 * still exist.
 */
package gew;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.basicPackage.ISelectorVerify;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public final class MstSelectorDesc extends StructSelectorDesc {
    private static final long serialVersionUID = 1L;
    /**
     * Table alias that the surrounding query must give the station table.
     */
    private static final String TSYN = "MST.";

    public MstSelectorDesc() {
        selectValue = new MstSelectorValue(getViewContext());
    }

    public void parseParams(final String params) {
    }

    /**
     * A null value loads nothing and gives false. Otherwise true is returned also when verify
     * reports that a stored folder or network no longer exists, or when the check failed.
     */
    @Override
    public boolean loadSelectValue(final String value) {
        boolean res = false;
        if (value != null) {
            res = super.loadSelectValue(value);
            if (((ISelectorVerify) selectValue).verify()) {
                res = true;
            }
        }
        return res;
    }

    public boolean isEnabled() {
        MstSelectorValue sv = (MstSelectorValue) selectValue;
        // Counts as enabled if any of the three filters is enabled.
        return sv.mstMappeEnabled || sv.messnetzEnabled || sv.zTypEnabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        MstSelectorValue sv = (MstSelectorValue) selectValue;
        sv.mstMappeEnabled = enabled;
        sv.messnetzEnabled = enabled;
        sv.zTypEnabled = enabled;
    }

    /**
     * Filters are joined with "and". The type term goes inside the network subquery when a network
     * is chosen; with only a type it is applied to all networks with MESSNETZ_NR>=0.
     */
    @Override
    public Condition getCondition() {
        String whereTerm;
        StringBuilder sql = new StringBuilder();
        MstSelectorValue value = (MstSelectorValue) selectValue;
        if (value.mstMappeEnabled && value.mstMappeNr != null) {
            if (sql.length() > 0) sql.append("\n and ");
            sql.append(TSYN)
                    .append("MST_NR in (select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT where ZT.BDO_NR=")
                    .append(value.mstMappeNr)
                    .append(')');
        }
        if (value.messnetzEnabled && value.messnetzNr != null) {
            if (sql.length() > 0) sql.append("\n and ");
            // The type term from MesswertSelectorDescs.getZTyp is appended only when the type
            // filter is enabled and a type is set.
            whereTerm = !value.zTypEnabled || value.zTyp == null ? "" : MesswertSelectorDescs.getZTyp(value.zTyp);
            sql.append(TSYN).append("MST_NR in (select distinct MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR=").append(value.messnetzNr).append(whereTerm).append(')');

        } else if (value.zTypEnabled && value.zTyp != null) {
            whereTerm = MesswertSelectorDescs.getZTyp(value.zTyp);
            sql.append(TSYN).append("MST_NR in (select distinct MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR>=0 ").append(whereTerm).append(')');
        }

        return sql.length() == 0
                ? VoidCondition.get()
                : new SimpleCondition(sql.toString());
    }
}
