/*
 * Checks each table row's measured value against its quantification limit, steered by a flag
 * column. The three column indices are looked up by name on the first checkValue call and cached,
 * so every later call reuses them. Flag 2 only needs a limit to be present, and flag 1 always
 * passes. Any other flag compares value and limit. Fixed results are shared, and only the
 * below-limit failure is built per call.
 */
package gew.cp.test.probe;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheck;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;
import gew.cp.utils.Utils;

import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

public class BestimmungsGrenzeCheck implements IGenericCheck
{
    /**
     * Digits used when formatting both numbers in the failure reason.
     */
    final static int                SIGNIFICANT_DIGITS = 3;

    /**
     * These results carry no row data, so one instance is returned for every row that needs them.
     */
    private final IGenericCheckResult                resultOk  = new ProbeCheckResult(ResultType.PASSED, "", "BG");
    private final IGenericCheckResult                resultFailBg  = new ProbeCheckResult(ResultType.FAILED, "BG: Bestimmungsgrenze fehlt", "BG");
    private final IGenericCheckResult                resultCncBg  = new ProbeCheckResult(ResultType.COULD_NOT_CHECK, "BG: Kein Bestimmungsgrenze vorhanden.", "BG");
    private final IGenericCheckResult                resultCncMw  = new ProbeCheckResult(ResultType.COULD_NOT_CHECK, "BG: Kein Messwert vorhanden.", "BG");

    private final String colNameMesswert;
    private final String colNameBg;
    private final String colNameKnzNr;
    
    /**
     * -1 marks "not yet looked up"; checkValue tests only colMesswert before calling findColumns.
     */
    private int colMesswert = -1;
    private int colBg = -1;
    private int colKnzNr = -1;
    
    public BestimmungsGrenzeCheck(String colNameMesswert, String colNameBg, String colNameKnzNr) {
        this.colNameMesswert = colNameMesswert;
        this.colNameBg = colNameBg;
        this.colNameKnzNr = colNameKnzNr;
    }

    @Override
    public CheckType getCheckType()
    {
        return CheckType.LIMITED;
    }

    private void findColumns(ViewModel m) {
        colMesswert = m.findColumn(colNameMesswert);
        colBg       = m.findColumn(colNameBg);
        colKnzNr    = m.findColumn(colNameKnzNr);
    }
    
    @Override
    public IGenericCheckResult checkValue(ViewModel m, int rowNumber)
    {
        // Once colMesswert is set, no lookup happens again, even if a different model is passed.
        if (colMesswert == -1)
            findColumns(m); // lazy init

        int knzNr = Utils.getValueAsInt(m, rowNumber, colKnzNr, 0);
        
        // Read before branching because both the flag-2 path and the compare path need it.
        Double bestimmungsGrenze = (Double) m.getValueAt(rowNumber, colBg);

        if (knzNr == 2)
        {
            // Bestimmungsgrenze (Kurz: BG) wurde unterschritten,
            // d.h. die Bestimmungsgrenze muss vorhanden sein
            if (bestimmungsGrenze == null)
                return resultFailBg;
            else
                return resultOk;
        } 
        else if (knzNr == 1)
        {
            // Nachweisgrenze (Kurz: NG) wurde unterschritten
            // dann kann nicht geprüft werden
            return resultOk;
        } 
        else
        {
            // Das Ergebnis wurde entweder genau gemessen oder es wurde kein Wert erfasst.
            // dann wird geprüft
            final Double messwert = (Double) m.getValueAt(rowNumber, colMesswert);
            // A missing value or limit gives COULD_NOT_CHECK, not FAILED.
            if (messwert == null)
                return resultCncMw;

            if (bestimmungsGrenze == null)
                return resultCncBg;
            
            final String reason = String.format("BG: Messwert (%s) < Bestimmungsgrenze (%s)", 
                    Utilities.formatDouble(messwert, SIGNIFICANT_DIGITS), 
                    Utilities.formatDouble(bestimmungsGrenze, SIGNIFICANT_DIGITS));
            
            // Strictly below fails: value 0.5 with limit 1.0 fails, while value 1.0 with limit 1.0
            // passes.
            if (messwert < bestimmungsGrenze) {
                return new ProbeCheckResult(ResultType.FAILED, reason, "BG");
            } else {
                return resultOk;
            }
        }
    }

    @Override
    public IGenericCheckResult modifyResultFor(CpCheckModifier checkModifier, MwDesc mwDesc, IGenericCheckResult originalResult)
    {
        // Passes this check to the modifier, which decides the final result.
        return checkModifier.modifyResult(this, mwDesc, originalResult);
    }
}
