/*
 * Builds the SQL where-term for a measurement-value search from the flags and values held in a
 * BasicMesswertSelectorValue. A map from short column names to qualified names is filled first
 * from a fixed default string and then from optional parameters, and the add...Filter helpers read
 * it to name the columns they filter on. After loading, loadSelectValue re-resolves display names
 * for the selected folders, networks, grids and bodies. getCondition then walks the criteria in a
 * fixed order, appending one subquery or comparison per enabled criterion. The enabled flags are
 * read by isEnabled and written together by setEnabled.
 */
package gew;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wfis.app.AppItemType;
import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public class BasicMesswertSelectorDesc extends StructSelectorDesc {
    private static final long serialVersionUID = 1L;

    /**
     * Default assignments, separated by whitespace and parsed by registerColumnNameAssignments.
     * Each entry without a colon maps the part after its first dot to the whole entry, so
     * "P.DATUM" maps DATUM to P.DATUM.
     */
    static final String STD_COLUMN_NAME_ASSIGNMENTS = "PNST.MST_NR P.PNST_NR P.DATUM PNST.TIEFE_BEREICH";

    // Spaltenname -> voll qualifizierter Spaltenname
    private final Map<String, String> columnFQNMap;

    /**
     * Starts from an empty mutable map, which the delegated constructor fills with the standard
     * assignments.
     */
    public BasicMesswertSelectorDesc() {
        this(new HashMap<String, String>());
    }

    /**
     * The map must be assigned before registerColumnNameAssignments runs, because that call puts
     * into it. makeSelectValue is overridable and runs here, so a subclass override executes
     * before that subclass's own field initializers.
     */
    BasicMesswertSelectorDesc(Map<String, String> columnFQNMap) {
        this.columnFQNMap = columnFQNMap;
        makeSelectValue();
        registerColumnNameAssignments(getStandardColumnAssignments());
    }

    /**
     * Replaces the inherited selectValue; the casts to BasicMesswertSelectorValue in the rest of
     * this class depend on it holding that type or a subtype.
     */
    protected void makeSelectValue() {
        selectValue = new BasicMesswertSelectorValue(getViewContext());
    }

    protected String getStandardColumnAssignments() {
        return STD_COLUMN_NAME_ASSIGNMENTS;
    }

    /**
     * Extra assignments are registered after the standard ones, so an entry for the same short
     * name replaces the default. A null or empty string changes nothing.
     */
    public void parseParams(String params) {
        if (!Strings.isNullOrEmpty(params)) {
            registerColumnNameAssignments(params);
        }
    }

    /**
     * Splits on any run of whitespace and drops empty pieces, so leading, trailing or doubled
     * blanks yield no empty assignment.
     */
    private final void registerColumnNameAssignments(String columnNameAssignments) {
        Iterator<String> splittedAssignments = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(columnNameAssignments).iterator();
        while (splittedAssignments.hasNext()) {
            registerColumnNameAssignment(splittedAssignments.next());
        }
    }

    /**
     * Returns the previous qualified name for the short name, or null if it had none, as given by
     * Map.put.
     */
    private final String registerColumnNameAssignment(String columnNameAssignment) {
        if (columnNameAssignment == null) {
            throw new IllegalArgumentException("columnNameAssignment must not be null");
        }
        String columnName;
        String columnFQN;
        // Two formats: "NAME:QUALIFIED" sets both parts explicitly, e.g. "DATUM:M.DATUM" maps
        // DATUM to M.DATUM. Without a colon, the text after the first dot becomes the key, e.g.
        // "PNST.TIEFE_BEREICH" maps TIEFE_BEREICH to PNST.TIEFE_BEREICH, and a dotless "DATUM"
        // maps to itself.
        int colonIdx = columnNameAssignment.indexOf(':');
        if (colonIdx == -1) {
            int dotIdx = columnNameAssignment.indexOf('.');
            columnName = dotIdx == -1 ? columnNameAssignment : columnNameAssignment.substring(dotIdx + 1);
            columnFQN = columnNameAssignment;
        } else {
            columnName = columnNameAssignment.substring(0, colonIdx);
            columnFQN = columnNameAssignment.substring(colonIdx + 1);
        }
        // A later assignment for the same short name overwrites an earlier one.
        return columnFQNMap.put(columnName, columnFQN);
    }

    /**
     * Falls back to the bare column name when nothing is registered, so an unknown name is used
     * unqualified in the SQL.
     */
    protected String getFullQualifiedNameFor(String columnName) {
        String columnFQN = columnFQNMap.get(columnName);
        return columnFQN == null ? columnName : columnFQN;
    }

    protected final String getDatumFQN() {
        return getFullQualifiedNameFor("DATUM");
    }

    /**
     * Unlike the other getters this resolves through the view model and does not consult
     * columnFQNMap, so a registered MST_NR entry does not change the column used here.
     */
    protected final String getMstNrFQN() {
        return ViewModels.qualifiedColumnNameOf(getViewModel(), "MST_NR");
    }

    protected final String getPnstNrFQN() {
        return getFullQualifiedNameFor("PNST_NR");
    }

    private final String getTiefeBereichFQN() {
        return getFullQualifiedNameFor("TIEFE_BEREICH");
    }

    /**
     * The result starts as the superclass result and becomes true whenever any validate step
     * reports its field as null after re-resolution. For a null value nothing is loaded and false
     * is returned.
     */
    @Override
    public boolean loadSelectValue(String value) {
        boolean res = false;
        if (value != null) {
            res = super.loadSelectValue(value);
            // Each validate step runs regardless of earlier results, because each one also
            // rewrites a name field in the select value as a side effect.
            if (validateMstMappe()) {
                res = true;
            }
            if (validatePnstMappe()) {
                res = true;
            }
            if (validateParListe()) {
                res = true;
            }
            if (validateTr()) {
                res = true;
            }
            if (validateMessnetz()) {
                res = true;
            }
            if (validateMessnetzString()) {
                res = true;
            }
            if (validateOwk()) {
                res = true;
            }
        }
        return res;
    }

    /**
     * When a folder name is present, it is replaced by the name looked up for the stored number. A
     * lookup that yields null leaves the name null, and true is reported.
     */
    private boolean validateMstMappe() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.mstMappe != null) {
            selectorValue.mstMappe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.mstMappeNr);
        }
        return selectorValue.mstMappe == null;
    }

    private boolean validatePnstMappe() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.pnstMappe != null) {
            selectorValue.pnstMappe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.pnstMappeNr);
        }
        return selectorValue.pnstMappe == null;
    }

    /**
     * A select value that is not a GewMesswertSelectorValue has no parameter-list fields, and this
     * step then always reports true.
     */
    private boolean validateParListe() {
        if (!(selectValue instanceof GewMesswertSelectorValue)) { // the search has no parameter list
            return true;
        }
        GewMesswertSelectorValue selectorValue = (GewMesswertSelectorValue) selectValue;
        if (selectorValue.parListe != null) {
            selectorValue.parListe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.parListeNr);
        }
        return selectorValue.parListe == null;
    }

    /**
     * This step is keyed on the number trNr rather than the name field. A null trNr leaves tr as
     * it was, and the result then only reflects whether tr was already null.
     */
    private boolean validateTr() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.trNr != null) {
            selectorValue.tr = MesswertSelectorDescs.queryRasterNameOf(this, selectorValue.trNr);
        }
        return selectorValue.tr == null;
    }

    private boolean validateMessnetz() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.messnetz != null) {
            selectorValue.messnetz = MesswertSelectorDescs.queryMessnetzNameOf(this, selectorValue.messnetzNr);
        }
        return selectorValue.messnetz == null;
    }

    private boolean validateMessnetzString() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.messnetzString != null) {
            selectorValue.messnetzString = MesswertSelectorDescs.queryMessnetzAliasOf(this, selectorValue.messnetzStringNr);
        }
        return selectorValue.messnetzString == null;
    }

    private boolean validateOwk() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.owk != null) {
            selectorValue.owk = MesswertSelectorDescs.queryOwkNameOf(this, selectorValue.owkNr);
        }
        return selectorValue.owk == null;
    }

    /**
     * Returns true as soon as one criterion flag is set. The four date and interval criteria count
     * only when their value is non-null as well.
     */
    public boolean isEnabled() {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        if (selectorValue.mstMappeEnabled)
            return true;
        if (selectorValue.mstMappeStringEnabled)
            return true;
        if (selectorValue.pnstMappeEnabled)
            return true;
        if (selectorValue.pnstMappeStringEnabled)
            return true;
        if (selectorValue.pnstMappStringEnabled)
            return true;
        // An enabled date bound without a value does not make the selector enabled; getCondition
        // skips such a bound too.
        if (selectorValue.datumVonEnabled)
            if (selectorValue.datumVon != null)
                return true;
        if (selectorValue.datumBisEnabled)
            if (selectorValue.datumBis != null)
                return true;
        if (selectorValue.intervallVonEnabled)
            if (selectorValue.intervallVon != null)
                return true;
        if (selectorValue.intervallBisEnabled)
            if (selectorValue.intervallBis != null)
                return true;
        if (selectorValue.messnetzEnabled)
            return true;
        if (selectorValue.messnetzStringEnabled)
            return true;
        if (selectorValue.mnTypNrEnabled)
            return true;
        if (selectorValue.owkEnabled)
            return true;
        if (selectorValue.mBwpNrEnabled)
            return true;
        if (selectorValue.trEnabled)
            return true;
        if (selectorValue.zTypEnabled)
            return true;
        if (selectorValue.flKennzahlVonEnabled)
            return true;
        if (selectorValue.flKennzahlBisEnabled)
            return true;
        if (selectorValue.flussgebietNrEnabled)
            return true;
        if (selectorValue.messnetzNeuStringEnabled)
            return true;
        if (selectorValue.zustDstNrEnabled)
            return true;

        return false;
    }

    /**
     * Writes the same flag to every criterion that isEnabled checks, so setEnabled(false) makes
     * isEnabled return false.
     */
    @Override
    public void setEnabled(boolean enabled) {
        BasicMesswertSelectorValue selectorValue = (BasicMesswertSelectorValue) selectValue;
        selectorValue.mstMappeEnabled = enabled;
        selectorValue.mstMappeStringEnabled = enabled;
        selectorValue.pnstMappeEnabled = enabled;
        selectorValue.pnstMappeStringEnabled = enabled;
        selectorValue.pnstMappStringEnabled = enabled;
        selectorValue.datumVonEnabled = enabled;
        selectorValue.datumBisEnabled = enabled;
        selectorValue.intervallVonEnabled = enabled;
        selectorValue.intervallBisEnabled = enabled;
        selectorValue.messnetzEnabled = enabled;
        selectorValue.messnetzStringEnabled = enabled;
        selectorValue.mnTypNrEnabled = enabled;
        selectorValue.owkEnabled = enabled;
        selectorValue.mBwpNrEnabled = enabled;
        selectorValue.trEnabled = enabled;
        selectorValue.zTypEnabled = enabled;
        selectorValue.flKennzahlVonEnabled = enabled;
        selectorValue.flKennzahlBisEnabled = enabled;
        selectorValue.flussgebietNrEnabled = enabled;
        selectorValue.zustDstNrEnabled = enabled;
        selectorValue.messnetzNeuStringEnabled = enabled;
    }

    /**
     * Return a condition containing the SQL where-term built from the enabled
     * query criteria filters.
     *
     * @return a SQL where-term condition, {@link VoidCondition} if none.
     */
    @Override
    public Condition getCondition() {
        // Each criterion below adds at most one term, in a fixed order;
        // SqlTools.appendSqlAndIfNotEmpty is called before each term, and its return value is used
        // for chaining further appends.
        StringBuilder sqlWhereTerm = new StringBuilder();
        BasicMesswertSelectorValue value = (BasicMesswertSelectorValue) selectValue;
        // Where-Klausel erzeugen.
        addMessstellenmappeFilter(sqlWhereTerm, value);
        if (value.mstMappeStringEnabled && value.mstMappeString != null) {
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm);
            // A number string starting with "(" is treated as a list, e.g. "(3,7)" gives
            // "ZT.BDO_NR in (3,7)", while "3" gives "ZT.BDO_NR = 3". The same rule is used for the
            // other ...StringNr values below.
            String mstMappeStringNr = value.mstMappeStringNr.startsWith("(") ? " in " + value.mstMappeStringNr : " = " + value.mstMappeStringNr;
            sqlWhereTerm.append(getMstNrFQN()).append(" in(select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT where ZT.BDO_NR").append(mstMappeStringNr).append(')');
        }
        addProbestellenmappeFilter(sqlWhereTerm, value);
        // Probenahmestellen
        if (value.pnstMappeStringEnabled && value.pnstMappeString != null) {
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm);
            String pnstMappeStringNr = value.pnstMappeStringNr.startsWith("(") ? " in " + value.pnstMappeStringNr : " = " + value.pnstMappeStringNr;
            sqlWhereTerm.append(getPnstNrFQN()).append(" in(select distinct ZT.PNST_NR from GEW_ZT_PNST_MAPPE_PNST ZT where ZT.BDO_NR").append(pnstMappeStringNr).append(')');
        }
        // Filters by measuring station rather than sampling point: the folder's sampling points
        // are joined to GEW_PNST to get their MST_NR values.
        if (value.pnstMappStringEnabled && value.pnstMappString != null) {
            String pnstMappStringNr = value.pnstMappStringNr.startsWith("(") ? " in " + value.pnstMappStringNr : " = " + value.pnstMappStringNr;
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(getMstNrFQN()).append(
                    " in(select distinct PNST.MST_NR from GEW_ZT_PNST_MAPPE_PNST ZT,GEW_PNST PNST where ZT.PNST_NR=PNST.PNST_NR and ZT.BDO_NR").append(pnstMappStringNr).append(')');
        }
        addDatumVonFilter(sqlWhereTerm, value);
        addDatumBisFilter(sqlWhereTerm, value);
        addIntervallVonFilter(sqlWhereTerm, value);
        addIntervallBisFilter(sqlWhereTerm, value);
        addMessnetzFilter(sqlWhereTerm, value);
        if (value.messnetzStringEnabled && value.messnetzString != null) {
            String messnetzStringNr = value.messnetzStringNr.startsWith("(") ? " in " + value.messnetzStringNr : " = " + value.messnetzStringNr;
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(getMstNrFQN()).append(" in(select distinct MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR").append(messnetzStringNr).append(')');
        }

        // Matches stations through app items of type MESSNETZ, linked to sampling points and then
        // to their stations; the item ids are compared to messnetzNeuStringNr.
        if (value.messnetzNeuStringEnabled && value.messnetzNeuString != null) {
            String messnetzStringNr = value.messnetzNeuStringNr.startsWith("(") ? " in " + value.messnetzNeuStringNr : " = " + value.messnetzNeuStringNr;

            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(getMstNrFQN()).append(
                    " in (select distinct XMST.MST_NR from APP_ITEM XNETZ,APP_ITEM_LINK XLINK,GEW_PNST XPNST,GEW_MST XMST where XNETZ.TYPE=").append(
                    AppItemType.MESSNETZ.getId()).append(
                    " and XLINK.ITEM_ID=XNETZ.ID and XLINK.LINKED_ID=XPNST.PNST_NR and XPNST.MST_NR=XMST.MST_NR and XNETZ.ID").append(messnetzStringNr).append(")");
        }
        addOwkFilter(sqlWhereTerm, value);
        // Skipped when an OWK filter with a number is active, because addOwkFilter already passes
        // mBwpNr to the OWK filter. bitand matches any shared bit, e.g. mBwpNr 6 matches bwp_nr 2,
        // 4 or 6 but not 1.
        if (value.mBwpNrEnabled && value.mBwpNr != null && (!value.owkEnabled || value.owkNr == null)) {
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm);
            // The system type picks the source of station and bit values: the view owk_mst_bwp_v
            // on FAQHYD systems, the table GEW_ZT_OWK_MST otherwise.
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
                sqlWhereTerm.append(getMstNrFQN()).append(" in(select distinct mst_nr from owk_mst_bwp_v v where bitand(v.bwp_nr,").append(value.mBwpNr).append(") != 0").append(')');
            } else {
                sqlWhereTerm.append(getMstNrFQN()).append(" in(select distinct ZT.MST_NR from GEW_ZT_OWK_MST ZT where bitand(zt.bwp_nr,").append(value.mBwpNr).append(") != 0").append(')');
            }
        }
        addTiefenRasterFilter(sqlWhereTerm, value);
        addFlussgebietFilter(sqlWhereTerm, value);
        // An enabled bound with a null value adds a KENNZAHL is null test instead of a comparison;
        // for example, flKennzahlVon 100 yields "FL.KENNZAHL>=100". The upper bound below works
        // the same way with "<=".
        if (value.flKennzahlVonEnabled) {
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(getMstNrFQN()).append(
                    " in(select distinct MST.MST_NR from GEW_MST MST,GEW_POSITION POS,GEW_FLUSSGEBIET FL where MST.POSITION_NR=POS.POSITION_NR and POS.FLUSSGEBIET_NR=FL.GEB_NR and FL.KENNZAHL");
            if (value.flKennzahlVon != null) {
                sqlWhereTerm.append(">=").append(value.flKennzahlVon);
            } else {
                sqlWhereTerm.append(" is null");
            }
            sqlWhereTerm.append(')');
        }
        if (value.flKennzahlBisEnabled) {
            SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(getMstNrFQN()).append(
                    " in(select distinct MST.MST_NR from GEW_MST MST,GEW_POSITION POS,GEW_FLUSSGEBIET FL where MST.POSITION_NR=POS.POSITION_NR and POS.FLUSSGEBIET_NR=FL.GEB_NR and FL.KENNZAHL");
            if (value.flKennzahlBis != null) {
                sqlWhereTerm.append("<=").append(value.flKennzahlBis);
            } else {
                sqlWhereTerm.append(" is null");
            }
            sqlWhereTerm.append(')');
        }
        addDienststelleFilter(sqlWhereTerm, value);
        // With no term appended the condition is VoidCondition, so an empty search adds no
        // restriction.
        return sqlWhereTerm.length() == 0 ? VoidCondition.get() : new SimpleCondition(sqlWhereTerm.toString());
    }

    protected void addMessstellenmappeFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.mstMappeEnabled && value.mstMappe != null) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
        }
    }

    protected void addProbestellenmappeFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.pnstMappeEnabled && value.pnstMappe != null) {
            MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), value.pnstMappeNr);
        }
    }

    protected void addDatumVonFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.datumVonEnabled && value.datumVon != null) {
            MesswertSelectorDescs.addDatumVonFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(value.datumVon));
        }
    }

    protected void addDatumBisFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.datumBisEnabled && value.datumBis != null) {
            MesswertSelectorDescs.addDatumBisFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(value.datumBis));
        }
    }

    protected void addIntervallVonFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.intervallVonEnabled && value.intervallVon != null) {
            MesswertSelectorDescs.addIntervallVonFilter(sqlWhereTerm, getDatumFQN(), value.intervallVon);
        }
    }

    protected void addIntervallBisFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.intervallBisEnabled && value.intervallBis != null) {
            MesswertSelectorDescs.addIntervallBisFilter(sqlWhereTerm, getDatumFQN(), value.intervallBis);
        }
    }

    /**
     * Only one branch applies, in this priority: a selected network, then zTyp, then mnTypNr. In
     * the network branch the other two become an extra term inside the network query.
     */
    protected void addMessnetzFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.messnetzEnabled && value.messnetz != null) {
            addMessnetzQuery(sqlWhereTerm, value);
        } else if (value.zTypEnabled && value.zTyp != null) {
            String whereTerm = MesswertSelectorDescs.getZTyp(value.zTyp);
            MesswertSelectorDescs.addMessnetzFilter(sqlWhereTerm, getMstNrFQN(), null, whereTerm);
        } else if (value.mnTypNrEnabled) {
            String whereTerm = value.mnTypNr != null ? " and bitand(mn_typ_nr," + value.mnTypNr + ")!=0" : " and mn_typ_nr is null";
            MesswertSelectorDescs.addMessnetzFilter(sqlWhereTerm, getMstNrFQN(), null, whereTerm);
        }
    }

    /**
     * Achtung mn_typ, das ist "zusammengerechnet" das bitvalue!!
     */
    protected void addMessnetzQuery(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue selectorValue) {
        // The extra term starts with " and ", so it is appended to the network subquery's own
        // condition; when neither type criterion applies it is empty.
        String whereTerm;
        if (selectorValue.zTypEnabled && selectorValue.zTyp != null) {
            whereTerm = MesswertSelectorDescs.getZTyp(selectorValue.zTyp);
        } else if (selectorValue.mnTypNrEnabled) {
            if (selectorValue.mnTypNr != null) {
                whereTerm = " and bitand(mn_typ_nr," + selectorValue.mnTypNr + ")!=0";
            } else {
                whereTerm = " and mn_typ_nr is null";
            }
        } else {
            whereTerm = "";
        }
        MesswertSelectorDescs.addMessnetzFilter(sqlWhereTerm, getMstNrFQN(), selectorValue.messnetzNr, whereTerm);
    }

    protected void addOwkFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.owkEnabled && value.owk != null) {
            // The bit number is passed only when its criterion is enabled and set; otherwise null
            // is passed. getCondition then skips its separate bit filter as long as owkNr is
            // non-null.
            MesswertSelectorDescs.addOwkBwpFilter(sqlWhereTerm, getMstNrFQN(), value.owkNr, value.mBwpNrEnabled && value.mBwpNr != null ? value.mBwpNr : null);
        }
    }

    protected void addTiefenRasterFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.trEnabled && value.trNr != null) {
            MesswertSelectorDescs.addTiefenRasterFilter(sqlWhereTerm, getTiefeBereichFQN(), value.trNr);
        }
    }

    protected void addFlussgebietFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        // Runs whenever the flag is set, even with a null number; the number and the negation flag
        // are passed unchanged to MesswertSelectorDescs.addFlussgebietFilter.
        if (value.flussgebietNrEnabled) {
            MesswertSelectorDescs.addFlussgebietFilter(sqlWhereTerm, getMstNrFQN(), value.flussgebietNr, value.flussgebietNrNeg);
        }
    }

    protected void addDienststelleFilter(StringBuilder sqlWhereTerm, BasicMesswertSelectorValue value) {
        if (value.zustDstNrEnabled) {
            MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
        }
    }
}
