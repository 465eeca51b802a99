/*
 * A concrete control sort. setParams reads optional short and long parameter name column names,
 * setDstModel resolves every column index by name, and the selector value comes from the source
 * model's selector named "start". setParams must run before setDstModel, because the parameter
 * name indexes are resolved only there.
 */
package gew;

import java.util.StringTokenizer;

import wfis.view.select.CtrlSortableSelectorValue;

import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Für Auswaschtabelle.
 */
public class AuswCtrlSort extends AbstractCtrlSort {
    private String myParameterKurzname;
    private String myParameterLangname;

    @Override
    public void
    setParams(final String params) {
        // Tokens are whitespace-separated. The first names the short name column and the second
        // the long name column, and missing tokens leave those names null.
        if (params == null) {
            return;
        }
        final StringTokenizer tokenizer = new StringTokenizer(params);
        if (tokenizer.hasMoreTokens()) {
            myParameterKurzname = tokenizer.nextToken();
        }
        if (tokenizer.hasMoreTokens()) {
            myParameterLangname = tokenizer.nextToken();
        }
    }

    @Override
    public void
    setDstModel(final ViewModel dstModel) {
        myDstModel = dstModel;
        // Fixed column names are looked up on every call, so setting a new target model replaces
        // all indexes.
        myMstNrIndex = myDstModel.findColumn("MST_NR");
        myMstNameIndex = myDstModel.findColumn("MST_NAME");
        myPnstNrIndex = myDstModel.findColumn("PNST_NR");
        myPnstIndex = myDstModel.findColumn("PNST");
        myParameterNrIndex = myDstModel.findColumn("PARAMETER_NR");
        // Without a name from setParams, these indexes keep their previous value, -1 at first.
        if (myParameterKurzname != null) {
            myParKurznameIndex = myDstModel.findColumn(myParameterKurzname);
        }
        if (myParameterLangname != null) {
            myParLangnameIndex = myDstModel.findColumn(myParameterLangname);
        }
        myMediumNrIndex = myDstModel.findColumn("MEDIUM_NR");
        myArtProbeNrIndex = myDstModel.findColumn("ART_PROBE_NR");
        myZeitraumIndex = myDstModel.findColumn("ZEITRAUM");
        myBerechnungNrIndex = myDstModel.findColumn("BERECHNUNG_NR");
    }

    @Override
    public CtrlSortableSelectorValue
    getSelectValue() {
        // Requires mySrcModel to be set before the first canCtrlSort or sort, because the base
        // class evaluates this once and keeps the result.
        final SelectorDesc selectorDesc = SelectorDesc.getByName(mySrcModel.getAllSelectorDescs(), "start");
        if (selectorDesc == null) {
            return null;
        }
        final Object selectValue = selectorDesc.getSelectValue();
        // A missing "start" selector, or a value of another type, yields null, and the base class
        // then uses the model's plain sort.
        return (selectValue instanceof CtrlSortableSelectorValue)
                ? (CtrlSortableSelectorValue) selectValue
                : null;
    }
}
