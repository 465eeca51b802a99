/*
 * Grades measurement statistics into quality classes using a list of class limits, built on the
 * AuswGGWL evaluation with its own template. makeOthers builds a filter model over the limit rows
 * of the current list. For each result row, fillRow writes the identifying columns and counts the
 * values. It then picks a statistic through getStatistic, which switches to another statistic when
 * there are few values. Finally it calls getGueteKlasse, which filters the limit model for the row
 * and looks for the first class whose lower and upper limit texts, checked by cmpGrw, enclose the
 * value. The value count anzahlMw, the reported method myUsedBer and the class result fields are
 * per-row state shared between these calls.
 */
package gew.ausw.gklneu;

import gew.ausw.AuswGuete;
import gew.ausw.IGesamt;
import gew.ausw.MstDesc;
import gew.ausw.StatisticAdapter;
import gew.ausw.ggwlneu.AuswGGWL;

import java.util.Date;
import java.util.NoSuchElementException;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.table.TableModels;

public final class AuswGKL extends AuswGGWL {

/**
 * Built once in makeGrwModel for the current limit list. selectGrwModel filters it again for every
 * row before any of its rows are read.
 */
private SimpleFilterModel myGrwModel;

	/**
	 * Selector indices returned when the filters were added. selectGrwModel uses them to set
	 * medium, parameter and statistic method for each row.
	 */
	private int mediumSelectIndex;
	
	private int parameterSelectIndex;
	
	private int statisticSelectIndex;
	
	/**
	 * -1 means the model has no TYP column, so no selector exists and selectGrwModel skips it.
	 * bedSelectIndex works the same way for BEDINGUNGEN.
	 */
	private int typSelectIndex = -1;

	private int bedSelectIndex = -1;
        
        /**
         * Result of the latest getGueteKlasse call, together with the fields below. fillRow copies
         * them into the row directly after the call, so they only ever hold data for one row.
         */
        private String myGueteKlasse;
        
        private int myRang;

        private Integer myBgFarbe;

        private Integer myFgFarbe;
        
        private String myGrwUnten;

        private String myGrwOben;
        
	public AuswGKL(ViewContext viewContext) {
		super(viewContext, "GEW_AUSW_GKL_TPL");        
	}

	
        
        @Override
        protected void getGesamt() {
            // Only an evaluation row with a GKL_GESAMT_NR sets myGesamt and creates
            // myGesamtKlasse. Otherwise both keep their previous values.
            Integer gklGesamtNr = ViewModels.getValueAt(myAuswModel, myAuswRow, "GKL_GESAMT_NR", Integer.class);
            if(gklGesamtNr != null) {
                myGesamt = true;
                String klasse = null;
                try {
                    Keylist keylist
                    = ((KeylistManager)getViewContext().getInstance(
                            KeylistManager.class)).getKeylist("OFW_SL_GKL_GESAMT");
                    ViewModel baseModel = keylist.getBaseModel();
                    int klasseIndex = baseModel.findColumn("KLASSE");
                    // The keylist maps the number to a row whose KLASSE column holds a class name.
                    // That name is then instantiated as an IGesamt.
                    klasse = (String)baseModel.getValueAt(keylist.getRow(gklGesamtNr), klasseIndex);
                    myGesamtKlasse = ViewContexts.newInstanceOf(getViewContext(), 
                                        klasse, IGesamt.class);
                } catch (NoSuchElementException | InstantiationException | IllegalAccessException |
                        ClassNotFoundException exc) {
                    // A missing keylist row or a class that cannot be loaded or created stops the
                    // evaluation as an IllegalStateException.
                    throw new IllegalStateException(exc);
                }
            }
        }

        @Override
	protected void makeOthers() {
                super.makeOthers();                
                // The limit model must exist before rows are graded, because getGueteKlasse
                // filters and reads it for every row.
                makeGrwModel(myGrwListeNr);
	}

    @Override
    protected void addForGesamt(int row) {
        // Gesamtbewertung:
        myGesamtKlasse.lookAt(myViewModel, row);
    }
    
    @Override
    protected void fillDateColumns() {
        // Keine Datumsspalten in dieser Auswertung
    }    
        
    @Override
    protected void fillRow(int row, MstDesc mstDesc, int zrTyp, String zrLabel, Date zrDate, 
        Integer artProbeNr, Integer medNr, int grwIndex, String typ, String bed, Integer parNr, 
        Integer dimension, Integer sortierung) {
            // Identifying columns are written first, so a row that stops early at the dimension
            // check still shows site and parameter.
            ViewModels.setValueAt(myViewModel, false, row, "PRB");
            ViewModels.setValueAt(myViewModel, sortierung, row, "GRW_LIST_SORT");
            ViewModels.setValueAt(myViewModel, mstDesc.gewNr, row, "GEW_NR");
            ViewModels.setValueAt(myViewModel, mstDesc.mstNr, row, "MST_NR");
            ViewModels.setValueAt(myViewModel, mstDesc.name, row, "MST_NAME");
            // Which site columns are filled depends on the two AuswGuete flags. GCODE is filled
            // only when IS_FISGEW is off and IS_FISGEQUA is on.
            if(!AuswGuete.IS_FISGEW) {
                if(AuswGuete.IS_FISGEQUA) {
                    ViewModels.setValueAt(myViewModel, mstDesc.gcode, row, "GCODE");
                }
                ViewModels.setValueAt(myViewModel, mstDesc.gewTyp, row, "WRRL_TYP_NR");
                ViewModels.setValueAt(myViewModel, mstDesc.pnstNr, row, "PNST_NR");
                ViewModels.setValueAt(myViewModel, mstDesc.pnst, row, "PNST");
            }
            ViewModels.setValueAt(myViewModel, parNr, row, "PARAMETER_NR");
            ViewModels.setValueAt(myViewModel, getParKurz(grwIndex), row, "KURZNAME");
            // Wenn nicht, ist auch keine Zeile zu erzeugen. Allerdings wurde zuvor der Eintrag im 
            // Zeitraumgrid ggf. angelegt:
            if(checkDimension(dimension)) {
                    return;
            }
            ViewModels.setValueAt(myViewModel, dimension, row, "DIMENSION_NR");
            ViewModels.setValueAt(myViewModel, artProbeNr, row, "ART_PROBE_NR");
            ViewModels.setValueAt(myViewModel, medNr, row, "MEDIUM_NR");
            TableModels.setValueAtQuietly(myViewModel, typ, row, "TYP");
            TableModels.setValueAtQuietly(myViewModel, bed, row, "BED");

            // For period type 1 the statistic lookups below are made without a date.
            if(zrTyp == 1) {
                    zrDate = null;
            }
            Number anzahl = (Number)getStat(mstDesc.pnstNr, zrTyp, zrDate, artProbeNr, medNr, 
                                                                parNr, N_INDEX);
            // anzahlMw is a field that getStatistic and getGueteKlasse read. It must therefore be
            // set here before either of them is called, and a missing count counts as 0.
            anzahlMw = (anzahl != null) ? anzahl.intValue() : 0;
            ViewModels.setValueAt(myViewModel, anzahlMw, row, "ANZAHL_MW");
            ViewModels.setValueAt(myViewModel, zrLabel, row, "ZEITRAUM");
            
            Object value = null;
            // Period, limit and statistic are only looked up when there is at least one value.
            if(anzahlMw > 0) {
                    fillIstZeitraum(row, zrTyp, zrDate, mstDesc.pnstNr, parNr, medNr, artProbeNr);
                    fillBg(row, zrTyp, zrDate, mstDesc.pnstNr, parNr, medNr, artProbeNr);
                    value = getStatistic(row, mstDesc.pnstNr, zrTyp, zrDate, 
                                                             artProbeNr, medNr, parNr);
            } else {
                    // With no values, the STATISTIK column shows the configured method and
                    // KENNWERT gets a null value.
                    myUsedBer = myBer;
            }
            ViewModels.setValueAt(myViewModel, new StatisticAdapter(value, myFormatCd), row, "KENNWERT");
            ViewModels.setValueAt(myViewModel, myUsedBer, row, "STATISTIK");
            
            if(anzahlMw > 0) {
                // Kl<BG:
                Object klBg = getStat(mstDesc.pnstNr, zrTyp, zrDate, artProbeNr, medNr, 
                                                                parNr, KL_BG_INDEX);
                ViewModels.setValueAt(myViewModel, klBg, row, "ANZAHL_KL_BG");

                // Wenn nicht alle Werte unter der Bestimmungsgrenze liegen, 
                // ist durch Intervallschachtelung die Gütesklasse zu ermittelen
                // (und wenns alle sind, ggf. noch erweitern, siehe unten):
                boolean allKlBg =  anzahlMw <= ((Number)klBg).intValue();
                // Sets the class result fields that the next six lines copy into the row.
                getGueteKlasse(row, medNr, parNr, typ, bed, allKlBg);

                ViewModels.setValueAt(myViewModel, myGrwUnten, row, "KLASSE_UNTEN");
                ViewModels.setValueAt(myViewModel, myGrwOben, row, "KLASSE_OBEN");
                ViewModels.setValueAt(myViewModel, myGueteKlasse, row, "GUETE_KLASSE");
                ViewModels.setValueAt(myViewModel, myRang, row, "SORTIERUNG");
                ViewModels.setValueAt(myViewModel, myBgFarbe, row, "BG_FARBE");
                ViewModels.setValueAt(myViewModel, myFgFarbe, row, "FG_FARBE");
            }            
	}
    
        @Override
	protected Object getStatistic(int row, Long mst, int zrTyp, Date zrDate, Integer artProbe, 
            										Integer medium, Integer parameter) {
		// Each call resets the reported method to the configured one. Only the fallback branches
		// below overwrite it.
		myUsedBer = myBer;
		if(anzahlMw == 0) {
			return null;
		}

		// For method 4 with few values, the reported method changes: 1 value reports EW_INDEX, and
		// 2 values report MAX_INDEX or MIN_INDEX. The inherited grwOben flag chooses between
		// maximum and minimum for 2 values. With 3 or more values the configured method is used
		// unchanged.
		if(myBer.intValue() == 4) {
			switch(anzahlMw) {
			case 1: {
				myUsedBer = EW_INDEX;
				logMsg(row, "nur 1 Messwert gefunden - Vergleich erfolgt mit diesem Messwert");
				myUsedBer = EW_INDEX;
				return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
			}
			case 2: {
				if(grwOben) {
					myUsedBer = MAX_INDEX;
					logMsg(row, "nur 2 Messwerte gefunden - Vergleich erfolgt mit Maximum");
					return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MAX_INDEX);
				}
				{
					myUsedBer = MIN_INDEX;
					logMsg(row, "nur 2 Messwerte gefunden - Vergleich erfolgt mit Minimum");
					return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MIN_INDEX);
				}
			}
			default:
				return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
			}
		} else if(myBer.intValue() == 167) {
			// With fewer than 11 values, twice the mean is used instead and passed through
			// Utilities.sizeDouble with 3. For example, a mean of 0.4 gives 0.8. With 11 or more
			// values the configured method is used.
			if(anzahlMw < 11) {
				myUsedBer = MW2_INDEX;
				logMsg(row, "weniger als 11 Messwerte gefunden - Vergleich erfolgt mit 2*Mittelwert");
				Double mittelwert = (Double)getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MW_INDEX);
				Double d = 2.0 * mittelwert;
				return Utilities.sizeDouble(d, 3);
			} else {
				return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
			}
		} else if(myBer.intValue() == 159) {
			// Fewer than 11 values uses the mean when there are 3 to 10 values and the maximum
			// when there are 1 or 2. For example, 7 values uses MW_INDEX, 2 values uses MAX_INDEX
			// and 11 values uses myBer.
			if(anzahlMw < 11) {
				if(3 <= anzahlMw) {
					myUsedBer = MW_INDEX;
					logMsg(row, "weniger als 11, aber mehr als 2 Messwerte gefunden - Vergleich erfolgt mit Mittelwert");
					return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MW_INDEX);
				} else {
					myUsedBer = MAX_INDEX;
					logMsg(row, "weniger als 3 Messwerte gefunden - Vergleich erfolgt mit Maximum");
					return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MAX_INDEX);
				}
			} else {
				return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
			}
		} else {
			return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
		}
	}
    
    private void getGueteKlasse(int row, Integer medium, Integer parameter, String typ, String bed, 
            													boolean allKlBg) {
            // A row without values gets no class. This branch clears bounds, class and rank but
            // leaves the colours unchanged.
            if(anzahlMw == 0) {
                    myGrwUnten = null;
                    myGrwOben = null;
                    myGueteKlasse = null;
                    myRang = 0;
                    return;
            } 
            Double kennwert = getKennwert(row);
            if(kennwert == null) {
                    myGrwUnten = null;
                    myGrwOben = null;
                    myGueteKlasse = null;
                    myRang = 0;
                    myBgFarbe = null;
                    myFgFarbe = null;
                    return;
            }
            // BG is read from the current row's BG column, which fillRow fills through fillBg
            // before calling this method.
            Double bg = ViewModels.getValueAt(myViewModel, row, "BG", Double.class);
            // Filters the limit model to the rows for this medium, parameter, configured method,
            // type and condition. All row indices below refer to this filtered view.
            selectGrwModel(medium, parameter, myBer, typ, bed);
            // A value below the detection limit takes the class row flagged KLEINER_BG ahead of
            // the interval search.
            int klBgRow = checkKlBg(kennwert, bg);
            if(klBgRow != -1) {
                    myGrwUnten = ViewModels.getValueAt(myGrwModel, klBgRow, "GRENZE_UNTEN", String.class);
                    myGrwOben = ViewModels.getValueAt(myGrwModel, klBgRow, "GRENZE_OBEN", String.class);
                    myGueteKlasse = ViewModels.getValueAt(myGrwModel, klBgRow, "KLASSE", String.class);
                    Integer s = ViewModels.getValueAt(myGrwModel, klBgRow, "SORTIERUNG", Integer.class);
                    myRang = (s != null) ? s : 0;
                    myBgFarbe = ViewModels.getValueAt(myGrwModel, klBgRow, "BG_FARBE", Integer.class);
                    myFgFarbe = ViewModels.getValueAt(myGrwModel, klBgRow, "FG_FARBE", Integer.class);
                    return;	
            }
            int rows = myGrwModel.getRowCount();
            // Rows are tried in model order, and the first row whose lower and upper limits both
            // accept the value wins. Each try writes its bounds into the fields, so the reset
            // after the loop is needed to avoid keeping the last tried row's bounds when no row
            // matches.
            for(int i = 0; i < rows; i++) {
                myGrwUnten = ViewModels.getValueAt(myGrwModel, i, "GRENZE_UNTEN", String.class);
                myGrwOben = ViewModels.getValueAt(myGrwModel, i, "GRENZE_OBEN", String.class);
                if(cmpKennwert(row, myGrwUnten, myGrwOben, kennwert, bg)) {
                        myGueteKlasse = ViewModels.getValueAt(myGrwModel, i, "KLASSE", String.class);
                        Integer s = ViewModels.getValueAt(myGrwModel, i, "SORTIERUNG", Integer.class);
                        myRang = (s != null) ? s : 0;
                        myBgFarbe = ViewModels.getValueAt(myGrwModel, i, "BG_FARBE", Integer.class);
                        myFgFarbe = ViewModels.getValueAt(myGrwModel, i, "FG_FARBE", Integer.class);
                        if(allKlBg == false && "alle <BG".equals(myGrwOben) && "I".equals(myGueteKlasse)) {
                            myGueteKlasse = "I-II";
                            int r = myGrwModel.getRowCount();
                            for(int f = 0; f < r; f++) {
                                String kl = ViewModels.getValueAt(myGrwModel, f, "KLASSE", String.class);
                                if(myGueteKlasse.equals(kl)) {
                                    myBgFarbe = ViewModels.getValueAt(myGrwModel, f, "BG_FARBE", Integer.class);
                                    myFgFarbe = ViewModels.getValueAt(myGrwModel, f, "FG_FARBE", Integer.class);
                                    break;
                                }
                            }
                        }
                        return;	
                }
            }
            // No limit row matched, so the row gets no class, bounds, rank or colours.
            myGueteKlasse = null;
            myGrwUnten = null;
            myGrwOben = null;
            myRang = 0;
            myBgFarbe = null;
            myFgFarbe = null;
    }
    
    private int checkKlBg(Double kennwert, Double bg) {
        // Returns -1 in these cases: the model has no KLEINER_BG column, the value or BG is null,
        // or the value is not below BG. Otherwise it returns the first row flagged KLEINER_BG. For
        // example, a value of 0.02 with BG 0.05 starts the search.
        if(myGrwModel.findColumn("KLEINER_BG") == -1) {
            return -1;
        }
        if(kennwert == null || bg == null) {
            return -1;
        }
        if(kennwert >= bg) {
            return -1;
        }
        int rows = myGrwModel.getRowCount();
        for(int i = 0; i < rows; i++) {
            Boolean klBg = ViewModels.getValueAt(myGrwModel, i, "KLEINER_BG", Boolean.class);
            if(klBg) {
                return i;
            }
        }
        return -1;
    }

    private boolean cmpKennwert(int row, String grwUnten, String grwOben, Double kennwert, 
                                                                            Double bg) {
        // A null limit counts as met, because cmpGrw returns true for it. A limit text that cannot
        // be parsed is logged against the row and makes this limit row fail, so the search moves
        // to the next row.
        boolean unten;
        try {
            unten = cmpGrw(kennwert, grwUnten, bg, null);
        } catch(Exception exc) {
            logger.debug("", exc);
            logMsg(row, "ungültiger Grenzwert:" + grwUnten);
            return false;
        }
        try {
            boolean oben = cmpGrw(kennwert, grwOben, bg, null);
            return unten && oben;
        } catch(Exception exc) {
            logger.debug("", exc);
            logMsg(row, "ungültiger Grenzwert: " + grwOben);
            return false;
        }
    }
    
    /**
     * The limit text is an operator (<, <=, > or >=) followed by a number or the word BG or NG.
     * The number may use a comma as the decimal sign. BG and NG compare against the bg and ng
     * arguments, and they fail when the matching argument is null. For example, "<=1,5" with 1.5
     * gives true, ">BG" with bg 0.1 and a value of 0.2 gives true, and "<B" throws. Texts too
     * short for the checked positions throw from charAt.
     */
    public static boolean cmpGrw(Double kennwert, String grw, Double bg, Double ng) throws Exception {
        if(grw == null || kennwert == null) {
            return true;
        }
           
        boolean isLt = false;
        boolean isEq = false;
        boolean isBg = false;
        boolean isNg = false;
        String val;

        // After an operator of one or two characters, the next character decides whether the rest
        // must be the word BG or NG.
        switch(grw.charAt(0)) {
        case '<':
            isLt = true;
            if(grw.charAt(1) == '=') {
                isEq = true;
                val = grw.substring(2);
                switch(grw.charAt(2)) {
                case 'B':
                    isBg = true;
                    break;
                case 'N':
                    isNg = true;
                    break;
                }
            } else {
                val = grw.substring(1);
                switch(grw.charAt(1)) {
                case 'B':
                    isBg = true;
                    break;
                case 'N':
                    isNg = true;
                    break;
                }
            }
            break;
        case '>':
            if(grw.charAt(1) == '=') {
                isEq = true;
                val = grw.substring(2);
                switch(grw.charAt(2)) {
                case 'B':
                    isBg = true;
                    break;
                case 'N':
                    isNg = true;
                    break;
                }
            } else {
                val = grw.substring(1);
                switch(grw.charAt(1)) {
                case 'B':
                    isBg = true;
                    break;
                case 'N':
                    isNg = true;
                    break;
                }
            }
            break;
        default:
            throw new Exception();
        }
        
        double v;
        
        // A leading B or N marks a symbolic limit. The remaining text must then be exactly BG or
        // NG, otherwise an exception is thrown.
        if(isBg) {
            if(!val.equals("BG")) {
                throw new Exception();
            }
            if(bg == null) {
                throw new Exception();
            }
            v = bg;
        } else if(isNg) {
            if(!val.equals("NG")) {
                throw new Exception();
            }
            if(ng == null) {
                throw new Exception();
            }
            v = ng;
        } else {
            // A numeric limit is read with its comma turned into a dot. Text that is not a number
            // throws NumberFormatException.
            v = Double.parseDouble(val.replace(',', '.'));
        }
        
        double kw = kennwert;
        // The operator's direction and the optional = decide a strict or inclusive comparison of
        // the value against the limit.
        if(isLt) {
            return isEq ? kw <= v : kw < v;
        } else {
                return isEq ? kw >= v : kw > v;
        }
    }
    
    private void makeGrwModel(Object grwListNr) {                
        myGrwModel = (SimpleFilterModel)ViewModelGenerators.generateViewModel(getViewContext(), "GEW_GRW", 
                "GRW_LISTE_NR=" + grwListNr);
        int selType = 6;
        mediumSelectIndex = FilterModels.addSelector(myGrwModel, "MEDIUM_NR", selType, null);
        parameterSelectIndex = FilterModels.addSelector(myGrwModel, "PARAMETER_NR", selType, null);
        statisticSelectIndex = FilterModels.addSelector(myGrwModel, "BERECHNUNG_NR", selType, null);
        int typIndex = myGrwModel.findColumn("TYP"); 
        // Type and condition selectors are only added when the limit table has those columns.
        // Otherwise the indices stay -1.
        if(typIndex != -1) {
            typSelectIndex = myGrwModel.addSelector(typIndex, selType, null);
        }
        int bedingungenIndex = myGrwModel.findColumn("BEDINGUNGEN"); 
        if(bedingungenIndex != -1) {
            bedSelectIndex = myGrwModel.addSelector(bedingungenIndex, selType, null);
        }
    }
    
    private void selectGrwModel(Integer medium, Integer parameter, Integer statistic, String typ, 
                                                                        String bed) {
        myGrwModel.enableSelector(mediumSelectIndex, medium);
        myGrwModel.enableSelector(parameterSelectIndex, parameter);
        myGrwModel.enableSelector(statisticSelectIndex, statistic);
        if(typSelectIndex != -1) {
            myGrwModel.enableSelector(typSelectIndex, typ);
        }
        if(bedSelectIndex != -1) {
            myGrwModel.enableSelector(bedSelectIndex, bed);
        }
        // Reapplies the filter with the selector values just set. Row counts and values read
        // afterwards reflect only the current row's criteria.
        myGrwModel.evaluate(-1, -1);
    }
    

    
}
