/*
 * Supplies a measured-value column whose cell value is a row index into a separate measurement
 * view model, from which both the number and the display text are read. setContext must be called
 * before the first getRenderer, because the renderer is built once from the model and decimal
 * places held at that moment. getValueForCalc turns the row into a number for formatValue and for
 * MwAdapter, choosing by the row's MW_KNZ_NR code.
 */
package gew.gmw;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Implementierung ColumnDesc für Ablesewerte. -- Der Wert dieser Spalte ist immer die Zeilennummer im Messwert-ViewModel.
 * Fuer den eigentlichen Wert kann man ueber den ViewModel ranrumpeln
 */
public final class ColumnDescEw extends ColumnDescInteger {

    private static final long serialVersionUID = 1L;
    private ViewModel myMwModel;
    private int myDecPlaces;
    private double myNgFactor = 0.5;
    private double myBgFactor = 0.5;
    private boolean myUseBg = true;

    @Override
    public String formatValue(Object inputValue) {
        // Formats the calculated number rather than the rendered text, so a limit-coded row
        // formats as the scaled limit.
        Double v = getValueForCalc(inputValue);
        return (v == null) ? null : XCNFSettings.getInstance().createDoubleFormat().format(v);
    }

    public void setContext(ViewModel mwModel, int decPlaces) {
        myMwModel = mwModel;
        myDecPlaces = decPlaces;
    }

    public void setFactor(double bgFactor, double ngFactor, boolean useBg) {
        myBgFactor = bgFactor;
        myNgFactor = ngFactor;
        myUseBg = useBg;
    }

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            setCellRenderer(new MwIndexRenderer(myMwModel, myDecPlaces));
        }
        return getCellRenderer();
    }
    
    Double getValueForCalc(Object inputValue) {
        if (inputValue == null) {
            return null;
        }
        // The cell value must be an Integer row index; a missing MW_KNZ_NR counts as code 0, so
        // the raw MESSWERT is used.
        int row = (Integer) inputValue;
        Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel, row, "MW_KNZ_NR", Integer.class);
        int knzNr = (mwKnzNr != null) ? mwKnzNr.intValue() : 0;
        
        switch (knzNr) {
        case 0:
        case 4:
            return (Double) ViewModels.getValueAt(myMwModel, row, "MESSWERT", Double.class);
        // Code 1 uses the BG limit when myUseBg is true and the NG limit otherwise; with a BG of
        // 0.4 and the default factor 0.5 this gives 0.2.
        case 1:
            return (myUseBg) ?
                    getFactorBg(row) :
                    getFactorNg(row);
        case 2:
            return getFactorBg(row);
        default:
        }
        // Codes other than 0, 1, 2 and 4, as well as a missing limit, yield null, which
        // formatValue turns into null text.
        return null;
    }

    private Double getFactorBg(int row) {
        Double bestimmungsgrenz = (Double) ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE", Double.class);
        return (bestimmungsgrenz == null) ? null : 
            Double.valueOf(myBgFactor * bestimmungsgrenz);
    }

    private Double getFactorNg(int row) {
        Double nachweisgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "NACHWEIS_GRENZE", Double.class);
        return (nachweisgrenze == null) ? null : 
            Double.valueOf(myNgFactor * nachweisgrenze);
    }
}
