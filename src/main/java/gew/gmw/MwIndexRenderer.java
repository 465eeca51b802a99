/*
 * Renders a measured-value cell whose value is a row index into the measurement view model: it
 * reads that row's MW_KNZ_NR code and from it chooses the formatted MESSWERT, a text built from
 * the NACHWEIS_GRENZE (NG) or BESTIMMUNGS_GRENZE (BG) limit, or a fixed marker. Factors and styles
 * are changed through setFactor and setStyle, while the model and decimal places are fixed at
 * construction.
 */
package gew.gmw;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Renderer fuer Ablesewerte Generiert einen String, der die Formate BG, NG, etc (auch 0) ausgibt. Zusaetzlich
 * verpackt er die restlichen Flags in den String - dann wird es ein String!
 */
public final class MwIndexRenderer extends XcnfDefaultRenderer {
    private final ViewModel myMwModel;
    private final int myDecPlaces;
    /**
     * Factors start at 0.5 and styles at 1, so without setStyle both code 1 and code 2 rows show
     * "<" followed by the BG.
     */
    private double myNgFactor = 0.5;
    private double myBgFactor = 0.5;
    private int myNgStyle = 1;
    private int myBgStyle = 1;

    public MwIndexRenderer(ViewModel mwModel, int decPlaces) {
        super();
        myMwModel = mwModel;
        myDecPlaces = decPlaces;
    }

    /**
     * Copies every field, factors and styles included, so clones made by makeClone render like the
     * original.
     */
    protected MwIndexRenderer(MwIndexRenderer original) {
        super(original);
        myMwModel = original.myMwModel;
        myDecPlaces = original.myDecPlaces;
        myNgFactor = original.myNgFactor;
        myBgFactor = original.myBgFactor;
        myNgStyle = original.myNgStyle;
        myBgStyle = original.myBgStyle;
    }

    public CellRenderer makeClone() {
        return new MwIndexRenderer(this);
    }

    public void setFactor(double bgFactor, double ngFactor) {
        myBgFactor = bgFactor;
        myNgFactor = ngFactor;
    }

    public void setStyle(int bgStyle, int ngStyle) {
        myBgStyle = bgStyle;
        myNgStyle = ngStyle;
    }

    /** Generieren eines String */
    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object inputValue, int row, int column) {
        if (inputValue == null) {
            setText("");
            return getLabel();
        }
        int mwRow = ((Integer) inputValue);
        Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel, mwRow, "MW_KNZ_NR", Integer.class);
        // A missing MW_KNZ_NR counts as code 0, which shows MESSWERT with myDecPlaces decimals.
        int knzNr = (mwKnzNr != null) ? mwKnzNr.intValue() : 0;

        switch (knzNr) {
        case 0:
            Double messwert = (Double) ViewModels.getValueAt(myMwModel, mwRow, "MESSWERT", Double.class);
            setText(Utilities.formatDouble(messwert, myDecPlaces));
            break;
        case 1:
            // Code 1 picks its text by the NG style: styles 1 to 3 show the BG as "<", "-" or
            // factor times BG, and styles 4 to 6 do the same with the NG. For example, style 6
            // with an NG of 0.3 and factor 0.5 shows 0.15 formatted to myDecPlaces. Any other
            // style calls no setText.
            switch (myNgStyle) {
            case 1:
                setText(kleinerBg(mwRow));
                break;
            case 2:
                setText(minusBg(mwRow));
                break;
            case 3:
                setText(faktorBg(mwRow));
                break;
            case 4:
                setText(kleinerNg(mwRow));
                break;
            case 5:
                setText(minusNg(mwRow));
                break;
            case 6:
                setText(faktorNg(mwRow));
                break;
            default:
            }
            break;
        case 2:
            // Code 2 offers only styles 1 and 2, both built from the BG; any other BG style calls
            // no setText.
            switch (myBgStyle) {
            case 1:
                setText(kleinerBg(mwRow));
                break;
            case 2:
                setText(minusBg(mwRow));
                break;
            default:
            }
            break;
        case 3:
            setText("n.a.");
            break;
        case 4:
            setText(">MB");
            break;
        case 6:
            setText("vorgesehen");
            break;
        // Code 5 and every other unlisted code, negative ones included, show "???".
        default:
            setText("???");
            break;
        }
        return getLabel();
    }

    private String kleinerBg(int row) {
        Double bestimmungsgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE", Double.class);
        // When the limit is missing, the placeholder "BG" stands in for the number, giving "<BG".
        return "<" + ((bestimmungsgrenze == null) ? "BG" : Utilities
                .formatDouble(bestimmungsgrenze, myDecPlaces));
    }

    private String minusBg(int row) {
        Double bestimmungsgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE", Double.class);
        return "-" + ((bestimmungsgrenze == null) ? "BG" : Utilities.formatDouble(bestimmungsgrenze, myDecPlaces));
    }

    private String faktorBg(int row) {
        Double bestimmungsgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "BESTIMMUNGS_GRENZE", Double.class);
        // Without a BG the text shows the factor instead, for example "0.5*BG" with the default
        // factor.
        return (bestimmungsgrenze != null) ? Utilities.formatDouble(myBgFactor * bestimmungsgrenze,
                myDecPlaces) : ("" + myBgFactor + "*BG");
    }

    private String kleinerNg(int row) {
        Double nachweisgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "NACHWEIS_GRENZE", Double.class);
        return "<" + ((nachweisgrenze == null) ? "NG" : Utilities.formatDouble(nachweisgrenze, myDecPlaces));
    }

    private String minusNg(int row) {
        Double nachweisgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "NACHWEIS_GRENZE", Double.class);
        return "-" + ((nachweisgrenze == null) ? "NG" : Utilities.formatDouble(nachweisgrenze, myDecPlaces));
    }

    private String faktorNg(int row) {
        Double nachweisgrenze = (Double) ViewModels.getValueAt(myMwModel, row, "NACHWEIS_GRENZE", Double.class);
        return (nachweisgrenze != null) ? Utilities.formatDouble(myNgFactor * nachweisgrenze,
                myDecPlaces) : ("" + myNgFactor + "*NG");
    }
}
