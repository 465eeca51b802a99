/*
 * Holds the parsed conditions for every model row of one medium/parameter/calculation/type key,
 * indexed by row number. parse scans the whole model and keeps the rows that belongsTo accepts. It
 * reads the first symbol of each row's BEDINGUNGEN text to choose the condition type, then stores
 * the parsed condition. After the scan, the default GewTyp condition is given the types listed by
 * the other GewTyp rows. isApplicable and isGh then answer per row from the map.
 */
package gew;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

final class GrwConditions {

    private Object medium;
    private Object parameter;
    private Object berechnung;
    private Object typ;

    /**
     * Row index to parsed condition; rows that failed to parse, or whose first symbol matched no
     * branch, have no entry and count as not applicable.
     */
    private final Map<Integer, IGrwCond> myMap = new HashMap<Integer, IGrwCond>();

    public void setKey(Object medium, Object parameter, Object berechnung, Object typ) {
        this.medium = medium;
        this.parameter = parameter;
        this.berechnung = berechnung;
        this.typ = typ;
    }

    public void parse(ViewModel grwModel) {
        try {
            GrwCondGewTyp defaultGewTyp = null;
            int rows = grwModel.getRowCount();
            for (int i = 0; i < rows; ++i) {
                if (belongsTo(grwModel, i)) {
                    String bed = ViewModels.getValueAt(grwModel, i, "BEDINGUNGEN", String.class);
                    Stream stream = new Stream("");
                    stream.parse(bed);
                    IGrwCond grwCondition = null;
                    Symbol sym = stream.nextSymbol();
                    if (sym.getType() == 25) {
                        grwCondition = new GrwCondDefault();
                    } else if ("GesamtHaerte".equals(sym.getValue())) {
                        grwCondition = new GrwCondGesamtHaerte();
                    } else if ("GewTyp".equals(sym.getValue())) {
                        // GewTyp is parsed right here so that a default condition can be recorded;
                        // grwCondition stays null, so the shared branch below is skipped.
                        GrwCondGewTyp gewTyp = new GrwCondGewTyp();
                        String gewTypRes = gewTyp.parseCondition(stream);
                        if (gewTypRes != null) {
                            JOptionPane.showMessageDialog(null, gewTypRes, 
                                    "Syntax-Fehler in Bedingung", JOptionPane.ERROR_MESSAGE);
                        } else {
                            myMap.put(i, gewTyp);
                            if (gewTyp.isDefault()) {
                                // When several default rows exist, only the last one found
                                // receives the other rows' sets below.
                                defaultGewTyp = gewTyp;
                            }
                        }
                    }
                    if (grwCondition != null) {
                        String res = grwCondition.parseCondition(stream);
                        if (res != null) {
                            JOptionPane.showMessageDialog(null, res, 
                                    "Syntax-Fehler in Bedingung", JOptionPane.ERROR_MESSAGE);
                        } else {
                            myMap.put(i, grwCondition);
                        }
                    }
                }
            }
            if (defaultGewTyp != null) {
                for (Map.Entry<Integer, IGrwCond> entry : myMap.entrySet()) {
                    IGrwCond condition = entry.getValue();
                    // The default condition excludes itself so that its own empty list is not
                    // merged in.
                    if (condition.getType() == IGrwCond.Type.GEW_TYP && condition != defaultGewTyp) {
                        defaultGewTyp.addSet(((GrwCondGewTyp) condition).getSet());
                    }
                }
            }
        } catch (Exception exc) {
            Global.err(grwModel.getViewContext(), "can't parse", exc);
        }
    }

    /**
     * A row with a null TYP belongs to every key of the same medium, parameter and calculation. A
     * row with a TYP matches only an equal key type, so it never matches a key whose type is null.
     */
    private boolean belongsTo(ViewModel model, int row) {
        Object mediumNr = ViewModels.getValueAt(model, row, "MEDIUM_NR");
        if (!mediumNr.equals(medium)) {
            return false;
        }
        Object parameterNr = ViewModels.getValueAt(model, row, "PARAMETER_NR");
        if (!parameterNr.equals(parameter)) {
            return false;
        }
        Object berechnungNr = ViewModels.getValueAt(model, row, "BERECHNUNG_NR");
        if (!berechnungNr.equals(berechnung)) {
            return false;
        }
        Object storedTyp = ViewModels.getValueAtQuietly(model, row, "TYP");
        return storedTyp == null ? true : storedTyp.equals(typ);
    }

    /**
     * A DEFAULT row applies whatever the values are; the other types forward only their relevant
     * value, and a null value makes the condition fail.
     */
    public boolean isApplicable(int row, Double gesamtHaerte, Integer gewTyp) {
        IGrwCond grwCondition = myMap.get(row);
        if (grwCondition == null) {
            return false;
        }
        switch (grwCondition.getType()) {
            case DEFAULT:
                return true;
            case GESAMT_HAERTE:
                return grwCondition.checkCondition(gesamtHaerte);
            case GEW_TYP:
                return grwCondition.checkCondition(gewTyp);
            default:
                return false;
        }
    }

    /**
     * True only for rows whose condition is a total-hardness range.
     */
    public boolean isGh(int row) {
        IGrwCond grwCondition = myMap.get(row);
        if (grwCondition == null) {
            return false;
        }
        switch (grwCondition.getType()) {
            case GESAMT_HAERTE:
                return true;
            default:
                return false;
        }
    }
}
