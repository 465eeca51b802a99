/*
 * Builds SQL for selecting quality-assured measurement values and looks up the master data an
 * evaluation needs. For lake data, getSeenQuery and getSeenMwQuery wrap the view model's own
 * query: appendSeenBaseQuery reuses its from and where clauses, appendSeenMesswertTerm replaces
 * flagged values by scaled limits, and getInnerQuery aggregates per station, date, sample type,
 * medium, parameter and dimension, optionally weighted by depth or volume. getSelectQuery picks
 * one of three builders that share the model's from clause, where clause and bindings but differ
 * in columns and limit handling. The other methods read a model row to produce SQL condition
 * fragments, ordered key choices, defaults and display texts, or run JDBC queries for station and
 * parameter lists. System-type flags fixed at class load decide keylist names, columns and row
 * mappers throughout.
 */
package gew.ausw;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import ofw.parameterPackage.Parameter;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.ViewQueryBuilder;

/**
 * Statische Methoden zur Messwertauswahl für qualitätsgesicherte Daten.
 */
public final class AuswGuete
{
    /**
     * nvl2 turns each null messwert into 1 and every present value into 0, so the sum exceeds zero
     * as soon as one row of a group has no value; the weighted means then become null instead of a
     * mean over a partial profile.
     */
    private static final String HAS_AT_LEAST_ONE_NULL_VALUE = "sum(nvl2(messwert,0,1))>0";
    /**
     * The three flags are read once, when the class loads, so XCNFSettings must already hold the
     * system type by then. SystemType is switched on as an enum below, and each flag compares that
     * one value against a different constant, so at most one flag is true.
     */
    public static final boolean IS_FISGEW = Global.SystemType.FISGEW.equals(XCNFSettings.getInstance().getSystemType());
    public static final boolean IS_FAQHYD = Global.SystemType.FAQHYD.equals(XCNFSettings.getInstance().getSystemType());
    public static final boolean IS_FISGEQUA =
        Global.SystemType.GEQUA.equals(XCNFSettings.getInstance().getSystemType());

    /**
     * Same names that getMediumList uses as its fallback: GLB_MEDIUM on FISGEW, and UIS_SL_MEDIUM
     * on FAQHYD and GEQUA.
     */
    public static final String MEDIUM_KEYLIST = IS_FISGEW ? "GLB_MEDIUM" : "UIS_SL_MEDIUM";
    /**
     * Only GEQUA systems use GEW_SL_ART_PROBE here; all others, FISGEW included, filter the row's
     * sample-type choice through UIS_SL_ART_PROBE.
     */
    private static final String ART_PROBE_KEYLIST = IS_FISGEQUA ? "GEW_SL_ART_PROBE" : "UIS_SL_ART_PROBE";
    /**
     * Sample-type key meaning all sample types; mapToNullIfAnyArtProbe, includesAnyArtProbe and
     * isMapArtProbeNrToAlwaysTrue all compare against it.
     */
    private static final Integer ANY_ART_PROBE = Integer.valueOf(0);
    /**
     * Kept as a string because it is compared with the trimmed text of a cell value, so it matches
     * an Integer -1 as well as a padded string.
     */
    private static final String ART_PROBE_ALLE = "-1";

    /**
     * Created lazily by getDim from the context of its first call and then reused by every later
     * call, whatever context those pass.
     */
    private static Parameter myParameter;


    /**
     * Holds only static members, so the private constructor keeps instances from being created.
     */
    private AuswGuete() {}


    /*******************************************************************************/
    /**
     * @param model Das Datenmodell mit den Messwert-Schlüsseln.
     * @param validBg true wenn valide Bestimmungsgrenzen verwendet werden.
     * @param validBgNr Die Nummer der validen Bestimmungsgrenzenliste wenn die Messwerte mit zeitabhängigen Bestimmungsgrenzen geliefert werden.
     * @param factorNg Definiert den Faktor für im Messwertkennzeichen definierte Nachweisgrenzen.
     * @param factorBg Definiert den Faktor für im Messwertkennzeichen definierte Bestimmungsgrenzen.
     * @param mwTyp  Definiert ob Einzelmesswert (0), Tiefengewichteter Mittelwert(2) oder Volumengewichteter Mittelwert (4) zu holen sind.
     * @return Query für die Gütedaten der Seen.
     */
    public static ViewQuery getSeenQuery(ViewModel model, boolean validBg, Object validBgNr, double factorNg, double factorBg, int mwTyp)
    {
        // The outer select gives the grouped lake aggregate a fixed column layout. Limits are
        // typed nulls, the flag is the constant 0 and the check mark the constant 1 on every row,
        // art_probe_nr appears as messtyp_nr, and depth and layer are null because the values are
        // already aggregated over the whole profile.
        final ViewQueryBuilder sqlBuilder = ViewQueryBuilder.of();
        final String columns = "messwert," +
            "minimum," + // statt bestimmungsgrenze
            "maximum," + // statt nachweisgrenze
            "to_number(null)bestimmungs_grenze," +
            "to_number(null)nachweis_grenze," +
            "0 mw_knz_nr," +
            "1 pruefvermerk_nr," +
            "mst_nr," +
            "parameter_nr," +
            "dimension_nr," +
            "art_probe_nr messtyp_nr," +
            "medium_nr," +
            "to_number(null)tiefe," +
            "to_number(null)schicht_nr," +
            "datum";

        sqlBuilder.append("select ").append(columns).append(" from(\n")
            .append(getInnerQuery(model, validBg, validBgNr, factorNg, factorBg, mwTyp))
            .append(')');

        return sqlBuilder.toViewQuery();
    }

    /**
     * @param model Das Datenmodell mit den Messwert-Schlüsseln.
     * @param validBg true wenn valide Bestimmungsgrenzen verwendet werden.
     * @param validBgNr Die Nummer der validen Bestimmungsgrenzenliste wenn die Messwerte mit zeitabhängigen Bestimmungsgrenzen geliefert werden.
     * @param factorNg Definiert den Faktor für im Messwertkennzeichen definierte Nachweisgrenzen.
     * @param factorBg Definiert den Faktor für im Messwertkennzeichen definierte Bestimmungsgrenzen.
     * @param mwTyp Definiert ob Einzelmesswert (0), Tiefengewichteter Mittelwert(2) oder Volumengewichteter Mittelwert (4) zu holen sind.
     * @return Query die alle Gütedaten pro Bereich eines Zeitraums zuammenfaßt.
     */
    private static ViewQuery getInnerQuery(ViewModel model, boolean validBg, Object validBgNr, double factorNg, double factorBg, int mwTyp)
    {
        // svGv and anfangEnde stay empty unless a weighted mean is requested, so for other types
        // the intermediate selects carry no layer bounds and no volumes.
        String messwert, svGv = "", anfangEnde = "";
        // Only 1, 2 and 4 produce a mean. Any other value, 0 included, makes messwert a typed
        // null, which leaves just min and max per group.
        switch(mwTyp) {
            case 1:
                messwert = "avg(messwert)";
                break;
            case 2:
                // Weights each value by its layer thickness over the lake depth. Example: samples
                // at 0, 4 and 10 in a lake 12 deep get layers 0 to 2, 2 to 7 and 7 to 12, so the
                // weights are 2/12, 5/12 and 5/12, summing to 1.
                String tiefengewichteterMittelwert =
                    "sum(messwert*(nvl(ende,see_tiefe)-anfang)/see_tiefe)";
                String avgIfHasNoNullValuesElseNull = "(case when "+
                    HAS_AT_LEAST_ONE_NULL_VALUE+" then null else "+
                    tiefengewichteterMittelwert+" end)";
                // Each sample depth stands for the layer from halfway to its shallower neighbour
                // down to halfway to its deeper neighbour. The shallowest layer starts at 0, and
                // the deepest gets a null end, which the depth formula replaces by see_tiefe.
                anfangEnde = ",DECODE(pnst_tiefe_pred,NULL,0, pnst_tiefe-(pnst_tiefe-pnst_tiefe_pred)/2)anfang,"
                    + "DECODE(pnst_tiefe_succ,NULL,NULL,pnst_tiefe+(pnst_tiefe_succ-pnst_tiefe)/2)ende";
                messwert = avgIfHasNoNullValuesElseNull;
                break;
            case 4:
                // Weights each value by the volume share of its layer, sv over gv. Both volumes
                // are computed per row by the database functions added through svGv, from gew_nr,
                // see_tiefe and the layer bounds.
                String volumengewichteterMittelwert = "sum(messwert*sv/gv)";
                avgIfHasNoNullValuesElseNull = "(case when "+
                    HAS_AT_LEAST_ONE_NULL_VALUE+" then null else "+
                    volumengewichteterMittelwert+" end)";
                // gew_nr is not part of q; it comes from the gew_mst row joined to q in the level
                // below, so these columns only work in the select that wraps that join.
                svGv = ",gewaesser_gesamt_volumen(gew_nr,see_tiefe)gv,"
                    + "gewaesser_schicht_volumen(gew_nr,see_tiefe,anfang,ende)sv";
                anfangEnde = ",DECODE(pnst_tiefe_pred,NULL,0, pnst_tiefe-(pnst_tiefe-pnst_tiefe_pred)/2)anfang,"
                    + "DECODE(pnst_tiefe_succ,NULL,NULL,pnst_tiefe+(pnst_tiefe_succ-pnst_tiefe)/2)ende";
                messwert = avgIfHasNoNullValuesElseNull;
                break;
            default:
                messwert = "to_number(null)";
                break;
        }

        ViewQueryBuilder query = ViewQueryBuilder.of();
        // dimension_nr is part of the grouping, so values of one parameter in different dimensions
        // are aggregated separately.
        final String groupingColumns = "mst_nr,datum,art_probe_nr,medium_nr,parameter_nr,dimension_nr";

        query.append("SELECT ").append(groupingColumns).append(',');
        // min and max skip nulls under SQL aggregate rules, so they still return values for a
        // group whose weighted mean is null.
        query.append(messwert).append(" messwert,min(messwert)minimum,max(messwert)maximum ");
        query.append("FROM(SELECT q.*").append(svGv).append(' ');
        query.append("FROM(SELECT pnst_tiefe,see_tiefe,mst_nr,datum,art_probe_nr,medium_nr,parameter_nr,dimension_nr,messwert")
            .append(anfangEnde).append(' ');
        // LAG and LEAD give the next shallower and the next deeper sample depth within one
        // station, date, sample type, medium and parameter. The first and last rows get null,
        // which the anfang and ende decodes turn into the surface and an open bottom end.
        query.append("FROM(SELECT sel.*,LAG (pnst_tiefe,1,NULL)OVER(PARTITION BY "+
            "mst_nr,datum,art_probe_nr,medium_nr,parameter_nr ORDER BY pnst_tiefe)pnst_tiefe_pred,");
        query.append("LEAD(pnst_tiefe,1,NULL)OVER(PARTITION BY "+
            "mst_nr,datum,art_probe_nr,medium_nr,parameter_nr ORDER BY pnst_tiefe)pnst_tiefe_succ ");
        // Innermost level: one row per value, with its sample depth and the lake depth.
        query.append("FROM(/*start base query*/");
        appendSeenBaseQuery(query, model, validBg, validBgNr, factorNg, factorBg);
        query.append("/*end base query*/)sel))q,gew_mst mst ");
        query.append("WHERE q.mst_nr=mst.mst_nr");
        // For weighted means the null values must reach the GROUP BY so that
        // HAS_AT_LEAST_ONE_NULL_VALUE can null the whole mean. For other types they are dropped
        // first, so avg, min and max use only the present values.
        if(mwTyp != 2 && mwTyp != 4) {
            query.append(" and q.messwert is not null");
        }
        query.append(")GROUP BY ").append(groupingColumns);

        return query.toViewQuery();
    }

    /**
     * Hilfsmethode. Fügt die Select-Query mit den notwendigen Spalten als Subselect hinzu.
     */
    private static ViewQueryBuilder appendSeenBaseQuery(ViewQueryBuilder queryToExtend, ViewModel model,
    boolean validBg, Object validBgNr, double factorNg, double factorBg)
    {
        ViewQuery modelSelectQuery = model.getSelectQuery(null, true); // Anti-pattern, too much knowledge about viewmodel

        // Only the from and where parts of the model's SQL are reused, and its select list is
        // replaced by the fixed columns below. The model's from clause must therefore define the
        // aliases P, M, PNST and MST that those columns use.
        SqlSplitter spl = new SqlSplitter();
        spl.parseSql(modelSelectQuery.getSQL());
        spl.getSelect(true); // lässt snach ihm alle Columns abfragen
        /*
         * from + where
         */
        String fromClause = spl.getFrom(false);
        String whereClause = spl.getWhere(false);

        queryToExtend.append("select MST_NR,PNST_TIEFE,SEE_TIEFE,DATUM,ART_PROBE_NR,MEDIUM_NR,PARAMETER_NR,DIMENSION_NR,MESSWERT ");
        queryToExtend.append("from(select PNST.MST_NR,");
        // A TIEFE_BEREICH of -1 becomes one less than the lake depth. The lake depth is taken from
        // the physical record, else the water body's maximum depth, else 1. Example: a lake depth
        // of 12 gives 11.
        queryToExtend.append("decode(PNST.TIEFE_BEREICH,-1,nvl(nvl(L.TIEFE,G.S_TIEFE_MAX),1)-1,PNST.TIEFE_BEREICH)PNST_TIEFE,");
        queryToExtend.append("nvl(L.TIEFE,G.S_TIEFE_MAX)SEE_TIEFE,");
        queryToExtend.append("P.DATUM,P.ART_PROBE_NR,P.MEDIUM_NR,M.PARAMETER_NR,M.DIMENSION_NR,");
        // The messwert term is appended before the model's where clause, so any binding it adds
        // for validBgNr comes before the model's own bindings in text order.
        appendSeenMesswertTerm(queryToExtend, validBg, validBgNr, factorNg, factorBg).append(" MESSWERT ");

        // Physical data and water body are outer-joined below, so a sample without a physical
        // record still gets the water body's maximum depth.
        queryToExtend.append("from ").append(fromClause).append("\n,GEW_LIS_PHYS L,GEW_GEWAESSER G ");

        // The model's where is put in parentheses so that an OR inside it cannot absorb the
        // conditions appended next; its bindings go with the same fragment.
        queryToExtend.append(new SimpleViewQuery("where (" + whereClause + ") ", modelSelectQuery.getBindings().toArray()));

        // Rows without any lake depth are discarded because both weightings divide by it;
        // TIEFE_BEREICH values below -1 are excluded as well.
        queryToExtend.append("and P.PN_NR=L.PN_NR(+) and MST.GEW_NR=G.GEW_NR(+) and PNST.TIEFE_BEREICH>=-1 and nvl(L.TIEFE,G.S_TIEFE_MAX) is not null)");

        return queryToExtend;
    }

    /**
     * Hilfsmethode. Fügt für die Güte relevanten Bestimmungsgrenzen Term zu einer bestehenden Query hinzu.
     */
    private static ViewQueryBuilder appendSeenMesswertTerm(ViewQueryBuilder queryToExtend,
                                                           boolean validBg, Object validBgNr, double factorNg, double factorBg)
    {
        // The decode maps the flag. Flags 0, null and 4 keep the measured value, 1 uses the limit
        // times factorNg, 2 uses the limit times factorBg, and any other flag gives null. Example:
        // flag 2, limit 0.1 and factorBg 0.5 give 0.05.
        queryToExtend.append("decode(m.mw_knz_nr,0,m.messwert,null,")
            .append("m.messwert,1,");
        // appendBgTerm runs twice here, so with validBg the validBgNr binding is added twice, once
        // for each placeholder.
        appendBgTerm(queryToExtend, validBg, validBgNr).append('*')
            .append(getDoubleValue(factorNg)).append(",2,");
        appendBgTerm(queryToExtend, validBg, validBgNr).append('*')
            .append(getDoubleValue(factorBg)).append(",4,")
            .append("m.messwert,")
            .append("null)");
        return queryToExtend;
    }

    /**
     * Without validBg the limit reported with the value is used. With it, a scalar subquery reads
     * valide_bg from gew_bg for the same sampling point, medium, sample type, parameter and list
     * number, and it yields null when no entry matches.
     */
    private static ViewQueryBuilder appendBgTerm(ViewQueryBuilder queryToExtend, boolean validBg, Object validBgNr)
    {
        if(!validBg) {
            return queryToExtend.append("m.bestimmungs_grenze");
        }
        return queryToExtend.append(new SimpleViewQuery(
            "(select valide_bg from gew_bg bg where bg.pnst_nr=p.pnst_nr and bg.medium_nr=p.medium_nr and bg.art_probe_nr="
            + "p.art_probe_nr and bg.parameter_nr=m.parameter_nr and bg.nr=?)", new Object[] {validBgNr}));
    }

    /**
     * Renders a value for splicing into SQL text. null becomes the word null, numbers use their
     * toString, and anything else is quoted with each single quote doubled, so a'b becomes 'a''b'.
     */
    private static String toSqlLiteral(Object value)
    {
        if(value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * @param validBg true wenn valide Bestimmungsgrenzen verwendet werden.
     * @param validBgNr Die Nummer der validen Bestimmungsgrenzenliste wenn die Messwerte mit zeitabhängigen Bestimmungsgrenzen geliefert werden.
     * @param factorNg Definiert den Faktor für im Messwertkennzeichen definierte Nachweisgrenzen.
     * @param factorBg Definiert den Faktor für im Messwertkennzeichen definierte Bestimmungsgrenzen.
     * @param mwTyp  Definiert ob Einzelmesswert (0), Tiefengewichteter Mittelwert(2) oder Volumengewichteter Mittelwert (4) zu holen sind.
     * @param whereTerm1 Where Bedingung für den oberen UNION Teil der Query (Messdaten aus PX)
     * @param whereTerm2 Where Bedingung für den unteren UNION Teil der Query (Messdaten aus VAR)
     * @return Query für für qualitätsgesicherte Messwerte. Ergebnis ist eine UNION mit Messwerten aus PX und VAR.
     */
    public static ViewQuery getSeenMwQuery(ViewModel model, boolean validBg, Object validBgNr, double factorNg,
                                              double factorBg, int mwTyp, String whereTerm1, String whereTerm2)
    {
        // The model's own query becomes the first branch of the UNION ALL, so the template's
        // select list must yield the same number of columns, with compatible types.
        ViewQuery base = model.getSelectQuery(null, true);

        // Only the template's select clause is kept and laid over the grouped lake query. That
        // query is aliased P and joined to GEW_MST as MST and GEW_PARAMETER as PAR, so the
        // template may refer only to those three aliases.
        String sql = ViewDesc.loadQuery(model.getViewContext(), "GEW_MW_SEEN_TPL");
        SqlSplitter splitter = new SqlSplitter();
        splitter.parseSql(sql);
        String selectClause = splitter.getSelect(true);

        ViewQuery query = ViewQueryBuilder.of().append(selectClause)
            .append("\n from(")
            .append(getInnerQuery(model, validBg, validBgNr, factorNg, factorBg, mwTyp))
            .append(")P join GEW_MST MST on P.MST_NR=MST.MST_NR join GEW_PARAMETER PAR on P.PARAMETER_NR=PAR.PARAMETER_NR")
            .toViewQuery();

        // whereTerm1 is ANDed onto the end of the base query, and whereTerm2 becomes the where of
        // the lake part. When whereTerm1 is null neither term is used, whatever whereTerm2 holds.
        // The base comes first, so its placeholders come before those of the lake part.
        final ViewQueryBuilder unionBuilder = whereTerm1 != null
            ? ViewQueryBuilder.of(base)
                .append("\n and ").append(whereTerm1).append("\n union all\n").append(query)
                .append(" where\n").append(whereTerm2)
            : ViewQueryBuilder.of(base).append("\n union all\n").append(query);

        return unionBuilder.toViewQuery();
    }

    /**
     * The result is spliced into the SQL text as a numeric literal, so the format must emit
     * neither grouping separators nor a decimal comma.
     */
    private static String getDoubleValue(double value)
    {
        return XCNFSettings.getInstance().createUsDoubleFormat().format(value);
    }

    /*******************************************************************************/
    /**
     * @param isMenge Legt fest ob die Daten EW-Daten sind.
     * @param validBg Legt fest ob valide Bestimmungsgrenzen verwendet werden.
     * @param validBgNr Nummer der validen BG-Liste.
     */
    public static ViewQuery getSelectQuery(ViewModel model, boolean isMenge, boolean validBg, Object validBgNr)
    {
        // Quantity data ignore validBg and validBgNr entirely. Quality data use the valid-limit
        // builder only when validBg is set, and validBgNr may then be null to pick the list by
        // measuring year.
        SelectQueryBuilder queryBuilder;
        if (isMenge) {
            queryBuilder = new MesswertMengeSelectQueryBuilder(model);
        } else {
            queryBuilder = validBg
                ? new MesswertGueteValidBgSelectQueryBuilder(model, validBgNr)
                : new MesswertGueteSelectQueryBuilder(model);
        }

        return queryBuilder.build();
    }

    /**
     *
     * Basisklasse für Select Builder.
     *
     */
    private static abstract class SelectQueryBuilder
    {
        /**
         * Each builder reuses the model's from and where clauses verbatim and supplies its own
         * select list. The model's bindings are copied once in the constructor and belong to
         * placeholders in those two clauses.
         */
        protected final String fromClause;
        protected final String whereClause;
        protected final List<Object> bindings = new ArrayList<Object>();

        public SelectQueryBuilder(ViewModel model)
        {
            ViewQuery query = model.getSelectQuery(null, true); // Anti-pattern, too much knowledge about viewmodel

            SqlSplitter spl = new SqlSplitter();
            spl.parseSql(query.getSQL());
            spl.getSelect(true); // lässt snach ihm alle Columns abfragen
            /*
             * from + where
             */
            fromClause = spl.getFrom(false);
            whereClause = spl.getWhere(false);

            bindings.addAll(query.getBindings());
        }

        public abstract ViewQuery build();
    }

    /**
     *
     * Builder für Mengendaten.
     *
     */
    private final static class MesswertMengeSelectQueryBuilder extends SelectQueryBuilder
    {
        public MesswertMengeSelectQueryBuilder(ViewModel model)
        {
            super(model);
        }

        /**
         * Implementierung für Mengendatendatenabfrage.
         */
        public ViewQuery build()
        {
            // Quantity rows carry no limits and no flag, so those columns are typed nulls.
            // Station, parameter, dimension, type and medium come from alias K, and value and date
            // come from M, so the model's from clause must define both aliases.
            return new SimpleViewQuery("select M.MESSWERT," +
                "to_number(null)BESTIMMUNGS_GRENZE,to_number(null)NACHWEIS_GRENZE,to_number(null)MW_KNZ_NR," +
                "M.PRUEFVERMERK_NR,K.MST_NR,K.PARAMETER_NR,K.DIMENSION_NR," +
                "K.MESSTYP_NR,K.MEDIUM_NR,to_number(null)TIEFE,to_number(null)SCHICHT_NR,M.DATUM " +
                "from " + fromClause + " where " + whereClause,
                bindings.toArray());
        }
    }
    /**
     *
     * Builder für qualitätsgesicherte Messwertdaten, Standard Guete.
     *
     * prüft nicht auf gültige Bestimmungsgrenzen !
     *
     */
    private static class MesswertGueteSelectQueryBuilder extends SelectQueryBuilder
    {
        public MesswertGueteSelectQueryBuilder(ViewModel model)
        {
            super(model);
        }

        /**
         * Implementierung für qualitätsgesicherte Messwertdaten.
         *
         * Verwendet die übergebenen Bestimmungsgrenzen.
         *
         */
        public ViewQuery build()
        {
            // Station column depends on the system type; see getMstColumnNameToGroupBy.
            final String mstNrColumn = getMstColumnName();

            return new SimpleViewQuery("select M.MW_NR,M.MESSWERT," +
                "M.BESTIMMUNGS_GRENZE,M.NACHWEIS_GRENZE,M.MW_KNZ_NR," +
                "M.PRUEFVERMERK_NR," + mstNrColumn + ",M.PARAMETER_NR,M.DIMENSION_NR," +
                "P.ART_PROBE_NR MESSTYP_NR,P.MEDIUM_NR,P.TIEFE,P.SCHICHT_NR,P.DATUM " +
                "from " + fromClause + " where " + whereClause,
                bindings.toArray());
        }

        /**
         * Hook shared by both quality builders, so the valid-limit subclass selects the same
         * station column.
         */
        protected String getMstColumnName()
        {
            return getMstColumnNameToGroupBy();
        }

        private static String getMstColumnNameToGroupBy()
        {
            // Outside FISGEW the sampling point number is returned under the name MST_NR, so
            // callers find a station column under the same name on every system.
            return IS_FISGEW ? "P.MST_NR" : "P.PNST_NR MST_NR";
        }
    };

    /**
     *
     * Builder für qualitätsgesicherte Messwertdaten der ausgewählten Mappen.
     *
     * Prüft das Vorhandensein gültiger Bestimmungsgrenzen.
     *
     */
    public static class MesswertGueteValidBgSelectQueryBuilder extends MesswertGueteSelectQueryBuilder
    {
        /**
         * When null, the valid limit is found through gew_valid_bg by the measuring year of the
         * sample date instead of through a fixed list.
         */
        protected final Object validBgNr;

        public MesswertGueteValidBgSelectQueryBuilder(ViewModel model, Object validBgNr)
        {
            super(model);
            this.validBgNr = validBgNr;
        }

        /**
         * Implementierung für qualitätgsgesicherte Messwertdaten.
         *
         * Prüft ob gültige Bestimmungsgrenzen vorhanden sind. Anderenfalls
         * wird die Messwert modifiziert und davon ausgegangen dass not detected.
         *
         */
        @Override
        public ViewQuery build()
        {
            final String mstNrColumn = getMstColumnName();

            // With a list number, the subquery reads gew_bg directly and has one placeholder.
            // Without it, gew_valid_bg picks the list whose range starts and ends with the
            // measuring year of p.datum, as computed by zeitraum_pkg.
            String from = validBgNr != null ? "from gew_bg bg" : "from gew_valid_bg vbg, gew_bg bg";
            String vbg = validBgNr != null
                ? "and bg.nr=?"
                : "and vbg.nr=bg.nr and vbg.datum_von=zeitraum_pkg.f_messjahr_beginn(p.datum) and vbg.datum_bis=zeitraum_pkg.f_messjahr_ende(p.datum)";
            // The placeholder for bg.nr sits in the select list, before the model's where clause,
            // so validBgNr is inserted at index 0 to keep bindings in text order. The shared
            // bindings field is copied, not changed.
            List<Object> args = new ArrayList<Object>(bindings);
            if(validBgNr != null) {
                args.add(0, validBgNr);
            }

            // A value without a flag that lies below its valid limit is reported with flag 2;
            // example: value 0.03, valid limit 0.05 and a null flag give 2. The valid limit
            // replaces BESTIMMUNGS_GRENZE in the output. The filter tests the flag from the inner
            // select, not the recomputed one, so values just given flag 2 are never dropped by it.
            return new SimpleViewQuery("select X.MW_NR,X.MESSWERT," +
                "X.VALIDE_BG BESTIMMUNGS_GRENZE,X.NACHWEIS_GRENZE,(CASE WHEN x.mw_knz_nr is null and x.messwert is not null and x.valide_bg is not null and x.messwert<x.valide_bg THEN 2 ELSE x.mw_knz_nr END)MW_KNZ_NR,X.PRUEFVERMERK_NR,X.MST_NR,X.PARAMETER_NR,X.DIMENSION_NR," +
                "X.MESSTYP_NR,X.MEDIUM_NR,X.TIEFE,X.SCHICHT_NR,X.DATUM " +
                "from" +
                "(select M.MW_NR,M.MESSWERT," +
                "(select valide_bg " + from + " where bg.pnst_nr=p.pnst_nr and bg.medium_nr=p.medium_nr and bg.art_probe_nr=p.art_probe_nr " +
                "and bg.parameter_nr=m.parameter_nr " + vbg + ")VALIDE_BG," +
                "M.NACHWEIS_GRENZE,M.MW_KNZ_NR,M.PRUEFVERMERK_NR," +
                mstNrColumn + ",M.PARAMETER_NR,M.DIMENSION_NR," +
                "P.ART_PROBE_NR MESSTYP_NR,P.MEDIUM_NR,P.TIEFE,P.SCHICHT_NR,P.DATUM," +
                "M.BESTIMMUNGS_GRENZE BG " +
                "from " + fromClause + " where " + whereClause + ")X " +
                // Werte unter NG/BG verwerfen, deren valide BG kleiner als die gemeldete BG ist
                "where not (" +
                "nvl(x.mw_knz_nr,0)in(1,2) and x.bg is not null and x.valide_bg is not null and x.valide_bg<x.bg)",
                args.toArray());
        }

    }

    /**
     * @return Die Keys aus einer Liste, die in einer Keyliste gefunden wurden.
     */
    public static Integer[] getOrderedChoice(ViewModel viewModel, int row, String columnName, String keylist)
    {
        // A null cell becomes an empty string and so an empty array. Tokens are split on
        // whitespace, and a non-numeric token becomes -1, which is kept only if the keylist has a
        // value for -1.
        String s = Strings.nullToEmpty((String)ViewModels.getValueAt(viewModel, row, columnName, String.class));

        Keylist kl = viewModel.getViewContext().getInstance(KeylistManager.class).getKeylist(keylist);
        List<Integer> keys = new ArrayList<Integer>();
        StringTokenizer tokenizer = new StringTokenizer(s);

        Integer key;
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            key = null;
            try {
                key = Integer.valueOf(token);
            }
            catch(NumberFormatException exc) {
                key = Integer.valueOf(-1);
            }
            // Only keys known to the keylist remain, in input order with duplicates kept. Example:
            // "3 x 5", with only 3 and 5 listed, gives [3, 5].
            if(kl.getValue(key) != null)
                keys.add(key);
        }
        int size = keys.size();
        Integer[] result = new Integer[size];
        for(int i = 0; i < size; ++i) {
            result[i] = keys.get(i);
        }
        return result;
    }

    /**
     * @return Der Faktor für im nachzuweisenden Messwerte und entsprechendem Kennzeichen.
     */
    public static Double getFaktorBg(ViewModel viewModel, int row)
    {
        // A null FAKTOR_BG yields the default 0.5.
        Double faktorBg = ViewModels.getValueAt(viewModel, row, "FAKTOR_BG", Double.class);

        return faktorBg != null ? faktorBg : Double.valueOf(0.5);
    }

    /**
     * @return Der Faktor für im nachzuweisende Messwerte und entsprechendem Kennzeichen.
     */
    public static Double getFaktorNg(ViewModel viewModel, int row)
    {
        // A null FAKTOR_NG yields the same default of 0.5.
        Double faktorNg = ViewModels.getValueAt(viewModel, row, "FAKTOR_NG", Double.class);

        return faktorNg != null ? faktorNg : Double.valueOf(0.5);
    }

    /*******************************************************************************/
    /**
     * @param analysis Die Auswertung.
     * @param mstMappeNr Die Bdo Nummer wenn aus einer Messstellenmappe geladen werden soll.
     * @param mstOnly Wenn true werden nur Basismessstellen ohne Bezug auf Probenahmestellen verwendet.
     * @param bwp Nur Messstellen eines Bewirtschaftungsplans verwenden.
     */
    public static List<MstDesc> getMstList(Analysis analysis, Long mstMappeNr, boolean mstOnly, Long bwp) throws Exception
    {
        // Every branch starts the select list with mst_nr, gew_nr and name, which
        // AbstractMstDescRowMapper reads by position. The later columns differ per branch and must
        // match the row mapper chosen below.
        StringBuilder sql = new StringBuilder();
        // gcode is a real column only on GEQUA; elsewhere a null literal keeps the column position
        // for MstDescRowMapper.
        final String gcodeColumns = IS_FISGEQUA ? "m.gcode": "null gcode";
        final String owk;
        // Without a plan number, OWK is the water body short name only on FAQHYD. With one, bitand
        // keeps rows whose bwp_nr shares at least one bit with bwp, and rownum < 2 takes at most
        // one of them.
        if (bwp == null) {
            owk = IS_FAQHYD ? "(select kurzname from gew_owk x where x.owk_nr = m.owk_nr) as OWK" : "null as owk";
        } else {
            owk = "(select kurzname from owk_mst_bwp_v x where x.mst_nr = m.mst_nr and bitand(x.bwp_nr," + bwp + ") != 0 and rownum < 2) as OWK";
        }
        sql.append("select m.mst_nr,m.gew_nr,m.name");
        // With a folder, the station set and order come from the folder's lfd_nr, and the analysis
        // keys are not applied.
        if(mstMappeNr != null) {
            // FISGEW adds alias, wrrl_typ_nr and gesamt_haerte at positions 4 to 6 for
            // FisgewMstDescRowMapper. Alias and hardness are outer-joined, so stations without
            // them still appear.
            if(IS_FISGEW) {
                sql.append(",a.alias,m.wrrl_typ_nr,fs.gesamt_haerte from gew_mst m,mst_fl_st fs,gew_mst_alias a,"+
                           "gew_zt_mst_mappe_mst zt where m.mst_nr=a.mst_nr(+) and a.alias_nr(+)=0 and "+
                           "m.mst_nr=zt.mst_nr and m.mst_nr=fs.mst_nr(+) and zt.bdo_nr=").append(mstMappeNr).append(" order by zt.lfd_nr");
            }
            else {
                // Positions 4 and 5 are gcode and owk, read by MstDescRowMapper.
                sql.append(',').append(gcodeColumns).append(',').append(owk);
                // The bit mask is tested on the station type when only stations are wanted, and on
                // the sampling point type otherwise.
                if(mstOnly) {
                    sql.append(" from gew_mst m,gew_zt_mst_mappe_mst zt where m.mst_nr=zt.mst_nr and "+
                               "bitand(m.m_mst_typ,4232)!=0 and zt.bdo_nr=").append(mstMappeNr).append(" order by zt.lfd_nr");
                }
                else {
                    // Adds sampling point number, short name, type and hardness at positions 6 to
                    // 9 for MstPnstDescRowMapper, giving one row per sampling point, ordered by
                    // folder position and then sampling point order.
                    sql.append(",p.pnst_nr,p.kurzname pnst,m.wrrl_typ_nr,m.f_gesamt_haerte " +
                               "from gew_mst m,gew_pnst p,gew_zt_mst_mappe_mst zt where m.mst_nr=p.mst_nr and m.mst_nr=zt.mst_nr and " +
                               "bitand(p.m_typ,4232)!=0 and zt.bdo_nr=").append(mstMappeNr).append(" order by zt.lfd_nr,p.sortierung");
                }
            }
        }
        else {
            // Without a folder, the rows are not ordered unless analysis keys are present.
            if(IS_FISGEW) {
                sql.append(",(select alias from gew_mst_alias a where a.mst_nr=m.mst_nr and a.alias_nr=0)alias," +
                           "m.wrrl_typ_nr,f.gesamt_haerte from gew_mst m,ofw_mst_f f where m.mst_nr=f.mst_nr(+)");
            }
            else {
                sql.append(',').append(gcodeColumns).append(',').append(owk);
                if(mstOnly) {
                    sql.append(" from gew_mst m where bitand(m.m_mst_typ,4232)!=0");
                }
                else {
                    sql.append(",p.pnst_nr,p.kurzname pnst,m.wrrl_typ_nr,m.f_gesamt_haerte " +
                               "from gew_mst m,gew_pnst p where m.mst_nr=p.mst_nr and bitand(p.m_typ,4232)!=0");
                }
            }
            // Analysis keys filter only when present; an empty collection leaves every matching
            // station or sampling point and adds no order by.
            final Collection<? extends Number> mstKeys = analysis.getKeys(Analysis.KeySubject.MESSSTELLE);
            if(!mstKeys.isEmpty()) {
                sql.append(" and ");
                // Keys are compared with sampling point numbers whenever sampling point rows are
                // selected, and with station numbers otherwise.
                String expression = (!IS_FISGEW && !mstOnly)
                    ? "p.pnst_nr"
                    : "m.mst_nr";
                SqlTools.appendInCondition(sql, expression, mstKeys);
                sql.append(" order by ");
                if(IS_FISGEW) {
                    sql.append("name");
                }
                else {
                    if(mstOnly) {
                        sql.append("m.name");
                    }
                    else {
                        sql.append("m.name,p.sortierung");
                    }
                }
            }
        }


        // The mapper choice mirrors the column layouts built above; FISGEW ignores mstOnly both
        // here and in the SQL.
        RowMapper<MstDesc> myRowMapper;
        if(IS_FISGEW) {
            myRowMapper = new FisgewMstDescRowMapper();
        }
        else {
            if(mstOnly) {
                myRowMapper = new MstDescRowMapper();
            }
            else {
                myRowMapper = new MstPnstDescRowMapper();
            }
        }

        // A new JdbcTemplate on the view context's data source is built for each call; query maps
        // every row and returns an empty list when none match.
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(analysis.getViewContext().getDataSource());
        return jdbcTemplate.query(sql.toString(), myRowMapper);
    }

    /**
     * Basisklasse für Messsstellenauswahl.
     *
     *
     */
    static abstract class AbstractMstDescRowMapper implements RowMapper<MstDesc>
    {
        public MstDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            // getInt returns 0 for SQL NULL, so the wasNull check right after the read turns a
            // missing water body number into null instead of 0. The subclasses use the same
            // pattern for type and hardness.
            MstDesc mstDesc = new MstDesc(Long.valueOf(resultSet.getLong(1)));
            int i = resultSet.getInt(2);
            mstDesc.gewNr = resultSet.wasNull() ? null : Integer.valueOf(i);
            mstDesc.name = resultSet.getString(3);

            return mstDesc;
        }

    }

    /**
     * Algemeine Messstelle plus WK plus Parameter.
     *
     *
     */
    final static class FisgewMstDescRowMapper extends AbstractMstDescRowMapper
    {
        /**
         * Reads the FISGEW extras at positions 4 to 6, after the three common columns.
         */
        public MstDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            MstDesc mstDesc = super.mapRow(resultSet, rowNum);

            mstDesc.zn = resultSet.getString(4);
            int n = resultSet.getInt(5);
            mstDesc.gewTyp = resultSet.wasNull() ? null : Integer.valueOf(n);
            double d = resultSet.getDouble(6);
            mstDesc.gesamtHaerte = resultSet.wasNull() ? null : Double.valueOf(d);

            return mstDesc;
        }
    }

    /**
     * Messsstelle.
     *
     */
    static class MstDescRowMapper extends AbstractMstDescRowMapper
    {
        /**
         * Adds gcode and owk from positions 4 and 5; either may be null, because some system types
         * select them as null literals.
         */
        public MstDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            MstDesc mstDesc = super.mapRow(resultSet, rowNum);
            mstDesc.gcode = resultSet.getString(4);
            mstDesc.owk = resultSet.getString(5);
            return mstDesc;
        }

    }
    /**
     * Probenahmestelle.
     *
     *
     */
    final static class MstPnstDescRowMapper extends MstDescRowMapper
    {
        /**
         * Builds on MstDescRowMapper, so columns 1 to 5 are already read; the sampling point
         * fields follow at positions 6 to 9.
         */
        public MstDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            MstDesc mstDesc = super.mapRow(resultSet, rowNum);
            mstDesc.pnstNr = resultSet.getLong(6);
            mstDesc.pnst = resultSet.getString(7);
            int n = resultSet.getInt(8);
            mstDesc.gewTyp = resultSet.wasNull() ? null : Integer.valueOf(n);
            double d = resultSet.getDouble(9);
            mstDesc.gesamtHaerte = resultSet.wasNull() ? null : Double.valueOf(d);
            return mstDesc;
        }
    }
    /*******************************************************************************/
    /**
     * @param parameterNr Die Nummer des gesuchten Parameters.
     * @return Die Parameter-Objekte mit dem übergebenen Schlüssel, leer wenn keines gefunden wird.
     */
    public static ParDesc[] getParDescListOf(ViewContext viewContext, final Integer parameterNr) {
        // Delegates without a parameter list number, so the IN branch runs with this single key.
        // List.of rejects null, so parameterNr must not be null.
        return getParList(viewContext, null, List.of(parameterNr))
                .stream().toArray(ParDesc[]::new);
    }

    /*******************************************************************************/
    /**
     * @param analysis Die Auswertung.
     * @param parListeNr Die Bdo Nummer wenn aus einer Parameterliste geladen werden soll.
     */
    public static List<ParDesc> getParList(Analysis analysis, Long parListeNr) throws Exception
    {
        // The analysis' parameter keys only matter when parListeNr is null.
        final Collection<? extends Number> parameterKeys = analysis.getKeys(Analysis.KeySubject.PARAMETER);
        return getParList(analysis.getViewContext(), parListeNr, parameterKeys);
    }

    /*******************************************************************************/
    /**
     * @return alle Parameter einer BDO Nummer oder direkt alle Parameter.
     */
    static List<ParDesc> getParList(ViewContext viewContext, Long parListeNr, Collection<? extends Number> parameterKeys)
    {
        // Columns 1 to 3 are shared by both row mappers; FAQHYD adds four columns at positions 4
        // to 7 for FaqhydParDescRowMapper.
        StringBuilder parameterSql = new StringBuilder();
        parameterSql.append("select p.parameter_nr,p.kurzname,p.langname ");
        if (IS_FAQHYD) {
            parameterSql.append(",p.cas_nr,p.eu_id,p.prio_stoff,p.flgeb_stoff ");
        }
        parameterSql.append("from gew_parameter p");
        // A parameter list defines both the selection and its order. Otherwise the keys are
        // written as literals into an IN list ordered by long name.
        if(parListeNr != null) {
            parameterSql.append(",gew_zt_parliste_par zt");
            parameterSql.append(" where p.parameter_nr=zt.parameter_nr and zt.bdo_nr=").append(parListeNr).append(" order by zt.sortierung");
        }
        else {
            parameterSql.append(" where p.parameter_nr in ");
            parameterSql.append('(');
            // An empty key collection becomes IN (-1), which keeps the SQL valid and selects
            // nothing unless a parameter numbered -1 exists.
            if (parameterKeys.isEmpty()) {
                parameterSql.append("-1");
            } else {
                for(Number number : parameterKeys) {
                    parameterSql.append(number).append(',');
                }
                // Removes the trailing comma; example: keys 3 and 7 give "3,7".
                parameterSql.setLength(parameterSql.length()-1);
            }
            parameterSql.append(") order by p.langname");
        }

        final JdbcTemplate jdbcTemplate = new JdbcTemplate(viewContext.getDataSource());
        return jdbcTemplate.query(parameterSql.toString(), IS_FAQHYD
            ? new FaqhydParDescRowMapper() : new ParDescRowMapper());
    }

    /**
     * Parameterbeschreibung.
     */
    static class ParDescRowMapper implements RowMapper<ParDesc>
    {
        public ParDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            // Reads number, short name and long name by position, matching the first three
            // selected columns.
            ParDesc parDesc = new ParDesc(resultSet.getInt(1));
            parDesc.kurzname = resultSet.getString(2);
            parDesc.langname = resultSet.getString(3);

            return parDesc;
        }
    }

    /**
     * Parameter inkl. Faqhyd Spezifischer Felder.
     */
    final static class FaqhydParDescRowMapper extends ParDescRowMapper
    {
        public ParDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException
        {
            ParDesc parDesc = super.mapRow(resultSet, rowNum);
            parDesc.casNr = resultSet.getString(4);
            parDesc.euId = resultSet.getString(5);
            // getInt returns 0 for NULL, so a missing flag reads as false.
            parDesc.prioStoff = resultSet.getInt(6) != 0;
            parDesc.flgebStoff = resultSet.getInt(7) != 0;

            return parDesc;
        }
    }

    /*******************************************************************************/
    /**
     * @return Die Liste der ausgewählten Medien.
     */
    public static Integer[] getMediumList(Long selNr, Analysis analysis, ViewModel viewModel, int row, String columnName) throws Exception
    {
        // Falls back in three steps: first the explicit choice in the row's column, then the media
        // found in the stored selection selNr, then the analysis' medium keys. The last two are
        // sorted through the keylist named for the system type.
        Integer[] medien = getOrderedChoice(viewModel, row, columnName, MEDIUM_KEYLIST);
        if(medien.length == 0) {
            String klName = null;
            // An UNKNOWN system type raises UnsupportedOperationException here, but only when the
            // row holds no medium choice.
            switch(XCNFSettings.getInstance().getSystemType()) {
                case FISGEW:
                    klName = "GLB_MEDIUM";
                    break;
                case FAQHYD:
                case GEQUA:
                    klName = "UIS_SL_MEDIUM";
                    break;
                case UNKNOWN:
                    throw new UnsupportedOperationException();
            }
            // A selNr of null or 0 means there is no stored selection to analyse.
            if(selNr != null && selNr.longValue() != 0) {
                SelectBdoAnalyzer sba = new SelectBdoAnalyzer();
                sba.init(viewModel.getViewContext(), selNr, "GEW_MESSWERT_GUETE");
                medien = sba.getSortedKeys(viewModel.getViewContext(), klName, "MEDIUM_NR");
            }
            if(medien.length == 0) {
                Collection<? extends Number> medium = analysis.getKeys(Analysis.KeySubject.MEDIUM);
                medien = SelectBdoAnalyzer.sortKeys(viewModel.getViewContext(), medium, klName);
            }
        }
        return medien;
    }

    /*******************************************************************************/
    /**
     *
     * Prüft zur Auswahl gewählte Statistiken an, ob diese Probeart-übergreifend angewendet werden sollen.
     * @param statistics Array der ausgewählten Statistiken
     * @throws UserErrorException Wird geworfen, wenn eine Probeart-übergreifende Statistik angewendet werden soll
     */
    public static void checkAnyArtPobeCompatibility(Integer[] statistics) throws UserErrorException
    {
        // Stops at the first statistic that cannot span sample types. An empty array passes, and a
        // null element fails when it is unboxed to int.
        for (int statistic : statistics) {
            // Nicht Probeart-übergreifend bestimmbar:
            // - ID = 6 Trend
            // - ID = 50 .. 68 PXX
            // - ID = 150 .. 168 VDI-PXX
            switch (statistic) {
                case 6:
                throw new UserErrorException("Probeart-übergreifende Bestimmung der Statistik \"Trend\" wird nicht unterstützt.");
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                throw new UserErrorException("Probeart-übergreifende Bestimmung der Statistik \"PXX\" wird nicht unterstützt.");
                case 150:
                case 151:
                case 152:
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                case 168:
                throw new UserErrorException("Probeart-übergreifende Bestimmung der Statistik \"VDI-PXX\" wird nicht unterstützt.");
            }
        }
    }

    /**
     * Wenn Interpretation der Probenart = allen erlaubt ist, wird {@link #ANY_ART_PROBE} auf null abgebildet. Wenn keine
     * derartige Probenartinterpretation gewollt ist, wird die übergebene Probenart unverändert zurückgegeben.
     *
     * @param artProbe   Probenart
     * @return Die übergebene Probenart oder null.
     */
    public static Integer mapToNullIfAnyArtProbe(Integer artProbe) {
        // A null argument is returned unchanged, because equals on 0 is false for null.
        return ANY_ART_PROBE.equals(artProbe) ? null : artProbe;
    }

    /**
     * Prüft, ob alle Probenarten gewählt sind.
     *
     * @return trifft zu, wenn alle Probenarten gewählt sind.
     */
    public static boolean includesAnyArtProbe(ViewModel viewModel, int row, final String columnName) {
        // 0 is only found if the sample-type keylist has a value for it, because getOrderedChoice
        // drops unknown keys.
        return Stream.of(getArtProbeListFromBdo(viewModel, row, columnName)).anyMatch(ANY_ART_PROBE::equals);


    }

    /**
     * Auslesen der Probearten aus BDO/DataTransfer.
     */
    private static Integer[] getArtProbeListFromBdo(ViewModel viewModel, int row, String columnName) {
        // Filters the row's choice through ART_PROBE_KEYLIST, so the key order of the cell is
        // kept.
        return getOrderedChoice(viewModel, row, columnName, ART_PROBE_KEYLIST);

    }

    /**
     * @return Die Liste der ausgewählten Probenahmearten.
     */
    public static Integer[] getArtProbeList(Long selNr, Analysis analysis, ViewModel viewModel, int row, String columnName) throws Exception
    {
        // Uses the same three-step fallback as getMediumList. The keylist and the column read from
        // the stored selection depend on the system type: FISGEW reads MESSTYP_NR, FAQHYD and
        // GEQUA read ART_PROBE_NR.
        Integer[] artenProbe = getArtProbeListFromBdo(viewModel, row, columnName);

        if(artenProbe.length == 0) {
            String klName = null;
            String keylistColumnName = null;
            switch(XCNFSettings.getInstance().getSystemType()) {
                case FISGEW:
                    keylistColumnName = "MESSTYP_NR";
                    klName = "GLB_PROBENAHMEART";
                    break;
                case FAQHYD:
                    keylistColumnName = "ART_PROBE_NR";
                    klName = "UIS_SL_ART_PROBE";
                    break;
                case GEQUA:
                    keylistColumnName = "ART_PROBE_NR";
                    klName = "GEW_SL_ART_PROBE";
                    break;
            }
            // A selNr of null or 0 skips the stored selection and goes straight to the analysis
            // keys.
            if(selNr != null && selNr.longValue() != 0) {
                SelectBdoAnalyzer sba = new SelectBdoAnalyzer();
                sba.init(viewModel.getViewContext(), selNr, "GEW_MESSWERT_GUETE");
                artenProbe = sba.getSortedKeys(viewModel.getViewContext(), klName, keylistColumnName);
            }
            if(artenProbe.length == 0) {
                Collection<? extends Number> ap = analysis.getKeys(Analysis.KeySubject.PROBENART);
                artenProbe = SelectBdoAnalyzer.sortKeys(viewModel.getViewContext(), ap, klName);
            }
        }

        return artenProbe;
    }

    /**
     * @return Die anzuzeigende Spaltenbreite im EP.
     */
    public static int getSpaltenBreite(ViewModel viewModel, int row)
    {
        // A null SPALTEN_BREITE gives a width of 100.
        Integer spaltenBreite = ViewModels.getValueAt(viewModel, row,
            "SPALTEN_BREITE", Integer.class);

        return spaltenBreite != null ? spaltenBreite.intValue() : 100;
    }

    /**
     * Liefert den Anzeigetext eines Mediums
     *
     */
    public static Object getMediumValue(ViewContext viewContext, Object medium) {
        // Uses MEDIUM_KEYLIST, so FISGEW reads the text from a different list than the other
        // systems.
        Keylist keylist = viewContext.getInstance(KeylistManager.class).getKeylist(MEDIUM_KEYLIST);
        return keylist.getValue(medium);
    }


    /**
     * Liefert den Anzeigetext eines Parameters
     *
     */
    public static Object getParameterValue(ViewContext viewContext, Object parNr)
    {
        // GEW_SL_PARAMETER is used on every system type, unlike the medium keylist.
        Keylist keylist = viewContext.getInstance(KeylistManager.class).getKeylist("GEW_SL_PARAMETER");
        return keylist.getValue(parNr);
    }

    /**
     * @return Liefert den Anzeigetext einer Auswertestatistik.
     */
    public static Object getStatisticValue(ViewContext viewContext, Object statisticNr)
    {
        Keylist keylist = viewContext.getInstance(KeylistManager.class).getKeylist("GEW_SL_AUSW_STATISTIK");
        Object res = keylist.getValue(statisticNr);
        // Entries stored as UMIN and UMAX are shown as MIN and MAX; every other value, null
        // included, is returned as found.
        if ("UMIN".equals(res)) {
            res="MIN";
        } else if ("UMAX".equals(res)) {
            res="MAX";
        }
        return res;
    }

    /**
     * @return Liefert den Anzeigetext eines Dimensionsbezuges.
     */
    private static Object getDimensionValue(ViewContext viewContext, Object dimNr)
    {
        // The dimension number may be null when getDim finds none; the keylist lookup then decides
        // the result.
        Keylist keylist = viewContext.getInstance(KeylistManager.class).getKeylist("GEW_SL_DIMENSION");
        return keylist.getValue(dimNr);

    }

    /**
     * @return Die Dimension für einen Parameter in einem bestimmten Medium.
     */
    public static Object getDim(ViewContext context, Integer medium, Integer parNr)
    {
        // The cached Parameter answers for every later call, whose context argument then plays no
        // part in creating it.
        if(myParameter == null) {
            myParameter = new Parameter(context);
        }
        return myParameter.getDimension(parNr, medium);
    }

    /**
     * @return Den Anzeigetext der Dimension für einen Parameter in einem bestimmten Medium.
     */
    public static Object getDimText(ViewContext viewContext, Integer medium, Integer parNr)
    {
        // Resolves the dimension number first, then turns it into text through GEW_SL_DIMENSION.
        Object dimNr = getDim(viewContext, medium, parNr);
        return getDimensionValue(viewContext, dimNr);
    }

    /*******************************************************************************/
    /**
     * @return Etwas hübscher formatierte Bestimmungsgrenzen.
     */
    public static String printBg(SortedSet<Double> bgs)
    {
        // Values come in the set's sorted order, and each is preceded by a space, so a non-empty
        // result starts with a space; an empty set gives an empty string.
        StringBuilder result = new StringBuilder();
        Iterator<Double> iter = bgs.iterator();
        while(iter.hasNext()) {
            String d = Utilities.formatDouble(iter.next(), 3);
            result.append(' ').append(d);
        }
        return result.toString();
    }

    /*******************************************************************************/
    /**
     * @param dates Die eingegebenen Datumsvorgaben.
     * @param isMenge Bei true wird der Term für EW Daten generiert.
     * @return Der für den Zeitraum Term.
     */
    public static String getZeitraumTerm(Date[] dates, boolean isMenge)
    {
        // An empty array gives an always-true condition that can be ANDed without special cases;
        // otherwise dates[0] and dates[1] must both exist.
        if(dates.length == 0) {
            return "1=1";
        }

        // The to_date mask below expects formatValue to produce day-month-year text with 24-hour
        // time.
        ColumnDescDate columnDesc = new ColumnDescDate();
        String datumVon = columnDesc.formatValue(dates[0]);
        String datumBis = columnDesc.formatValue(dates[1]);

        StringBuilder buf = new StringBuilder();
        // M is the alias used for quantity data, P the one used for quality samples.
        char tableSynonym = isMenge?'M':'P';
        // The lower bound is inclusive and the upper bound exclusive, so ranges that run from the
        // start of one year to the start of the next count each instant exactly once.
        buf.append(tableSynonym).append(".DATUM >= to_date('").append(datumVon).
            append("', 'dd-mm-yyyy hh24:mi:ss') and ").
            append(tableSynonym).append(".DATUM < to_date('").append(datumBis).
            append("', 'dd-mm-yyyy hh24:mi:ss')");
        return buf.toString();
    }

    /**
     * @return Der für den Stammdaten-Term.
     */
    public static String getMstTerm(ViewModel viewModel, int row, boolean isMenge, boolean mst)
    {
        // Without an MST_NR column in the model, the term is always true.
        int mstIndex = viewModel.findColumn("MST_NR");
        if(mstIndex == -1) {
            return "1=1";
        }
        // FISGEW always filters by station and ignores mst.
        if(IS_FISGEW) {
            Object mstNr = viewModel.getValueAt(row, mstIndex);
            return (isMenge?"K.MST_NR=":"P.MST_NR=") + toSqlLiteral(mstNr);
        }
        // On other systems, mst chooses between the station number from MST_NR and the sampling
        // point number from PNST_NR.
        Object nr = mst
            ? viewModel.getValueAt(row, mstIndex)
            : ViewModels.getValueAt(viewModel, row, "PNST_NR");
        if(isMenge) {
            return (mst ? "K.MST_NR=" : "K.PNST_NR=") + toSqlLiteral(nr);
        }
        // Quality terms use the aliases MST for stations and P for sampling points; quantity terms
        // use K for both.
        return (mst ? "MST.MST_NR=" : "P.PNST_NR=") + toSqlLiteral(nr);
    }

    /**
     * @return Der für den Parameter-Term.
     */
    public static String getParTerm(ViewModel viewModel, int row, boolean isMenge, boolean original)
    {
        // Without a PARAMETER_NR column, the term is always true.
        int mstIndex = viewModel.findColumn("PARAMETER_NR");
        if(mstIndex == -1) {
            return "1=1";
        }
        Object nr = viewModel.getValueAt(row, mstIndex);
        // Quantity data use alias K; for quality data, original selects the raw value alias M,
        // otherwise P.
        if(isMenge) {
            return "K.PARAMETER_NR=" + toSqlLiteral(nr);
        }
        if(original) {
            return "M.PARAMETER_NR=" + toSqlLiteral(nr);
        }
        return "P.PARAMETER_NR=" + toSqlLiteral(nr);
    }

    /**
     * @return Der für den Medien-Term.
     */
    public static String getMediumTerm(ViewModel viewModel, int row, boolean isMenge)
    {
        // Without a MEDIUM_NR column the term is always true; otherwise the medium is compared
        // under alias K or P.
        int mstIndex = viewModel.findColumn("MEDIUM_NR");
        if(mstIndex == -1) {
            return "1=1";
        }
        Object medium = viewModel.getValueAt(row, mstIndex);
        return (isMenge?"K.MEDIUM_NR=":"P.MEDIUM_NR=") + toSqlLiteral(medium);
    }

    /**
     * @return Der für den Probenart-Term.
     */
    public static String getArtProbeTerm(ViewModel viewModel, int row, boolean isMenge)
    {
        int mstIndex = viewModel.findColumn("ART_PROBE_NR");
        if(mstIndex == -1) {
            return "1=1";
        }
        Object nr = viewModel.getValueAt(row, mstIndex);
        // A null, 0 or -1 sample type yields an always-true term, so every sample type matches.
        if (isMapArtProbeNrToAlwaysTrue(nr)) {
            return "1=1";
        }
        return (isMenge?"K.MESSTYP_NR=":"P.ART_PROBE_NR=") + toSqlLiteral(nr);
    }

    /**
     * Wenn {@link #ANY_ART_PROBE} oder {@link #ART_PROBE_ALLE} übergeben wurde oder falls
     * <code>artProbeNrValue</code> <b>null</b> ist, wird dies als <code>true</code> abgebildet (unabhängig von Probenart).
     * Konsequenz: In diesen Fällen wird True = 1 in die WHERE Klausel eingetragen.
     *
     * @param artProbeNrValue   Wert des entsprechenden Feldes. Darf null sein.
     * @return Eine Aussage darüber, ob die Konsequenz True = 1 ausgelöst werden soll oder nicht.
     */
    static boolean isMapArtProbeNrToAlwaysTrue(Object artProbeNrValue) {
        // Compares trimmed string forms, so an Integer 0, a Long 0 or the text " -1 " all count.
        // null short-circuits before toString is called.
        return (artProbeNrValue == null)
            || (ANY_ART_PROBE.toString().equals(artProbeNrValue.toString().trim()))
            || (ART_PROBE_ALLE.equals(artProbeNrValue.toString().trim()));
    }
}
