/*
 * Builds and runs one CREATE OR REPLACE FORCE VIEW statement. Its rows are the raw discharges,
 * followed by one UNION ALL branch per formula. AbflussSQLGenerator translates each formula into
 * rule fragments, expressionOf joins them into a single expression, and sqlOf wraps that
 * expression in a query grouped by date and sample type over the referenced sites. A formula that
 * cannot be translated raises AbflussFormelException before any SQL is executed.
 */
package raltanor;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Erzeugt die Sicht der echten und fiktiven Abfluesse: ein fiktiver Abfluss wird je Datum und Probenart aus den
 * Abfluessen der in der Formel referenzierten Probestellen berechnet.
 */
public class AbflussView {

    static final String INTRO = "CREATE OR REPLACE FORCE VIEW ";
    static final String VIEW_HEADER = "RALTANOR_ABFLUSS_V(PNST_NR,DATUM,ART_PROBE_NR,MESSWERT)AS ";
    static final String SOURCE_TABLE_NAME = "RALTANOR_ROHABFLUSS_V";

    /**
     * Each formula adds one UNION ALL branch in array order; an empty array leaves only the raw
     * rows.
     */
    protected final AbflussFormel[] abflussAbleitungsFormeln;

    public AbflussView(AbflussFormel[] abflussAbleitungsFormeln) {
        this.abflussAbleitungsFormeln = abflussAbleitungsFormeln;
    }

    String buildSql() throws AbflussFormelException {
        StringBuilder sb = new StringBuilder(INTRO).append(VIEW_HEADER)
                .append("select PNST_NR,DATUM,ART_PROBE_NR,MESSWERT from ").append(SOURCE_TABLE_NAME);
        for (AbflussFormel abflussFormel : abflussAbleitungsFormeln) {
            sb.append(" UNION ALL ").append(sqlOf(abflussFormel));
        }
        return sb.toString();
    }

    String sqlOf(AbflussFormel abflussFormel) throws AbflussFormelException {
        String exp = expressionOf(abflussFormel.translateApplyingGenerator(new AbflussSQLGenerator()));
        Set<Long> qs = abflussFormel.getReferenzierteProbestellen();
        // The having clause keeps a date and sample-type group only if every referenced site has a
        // row in it. With sites {12, 15}, a date where only site 12 has a row yields nothing.
        StringJoiner in = new StringJoiner(",", " where PNST_NR in (", ") group by DATUM,ART_PROBE_NR having count(distinct PNST_NR)=" + qs.size());
        // With no referenced sites, the where, group by and having clauses are replaced by a
        // condition that no row meets.
        in.setEmptyValue(" where 1=0");
        qs.forEach(q -> in.add(q.toString()));
        // Derived rows carry the reference site as their PNST_NR literal.
        return "select " + abflussFormel.getBezugsProbestelle() + " PNST_NR,DATUM,ART_PROBE_NR," + exp
                + " MESSWERT from " + SOURCE_TABLE_NAME + in;
    }

    /** Die Regeln als ein Ausdruck, wie im Interpreter: Bedingungen der Reihe nach, die Regel ohne Bedingung zuletzt. */
    static String expressionOf(List<String> rules) {
        // Conditional rules are recognised by the " when " prefix that translateConditionalRule
        // produces. Of several unconditional rules, the last one wins. For example, [" when a>1
        // then b", "c"] gives "case when a>1 then b else c end". With no conditional rule, the
        // unconditional rule is returned alone, and an empty list gives null.
        StringBuilder whens = new StringBuilder();
        String otherwise = null;
        for (String rule : rules) {
            if (rule.startsWith(" when ")) {
                whens.append(rule);
            } else {
                otherwise = rule;
            }
        }
        return whens.length() == 0 ? otherwise : "case" + whens + (otherwise == null ? "" : " else " + otherwise) + " end";
    }

    public void createInDb(ViewContext ctx) throws AbflussFormelException, SQLException {
        SqlExecutor.executeCmd(ctx, buildSql());
    }

    /** Uebersetzt eine Formel in einen SQL-Ausdruck ueber die je Datum gruppierten Abfluesse. */
    static class AbflussSQLGenerator implements Generator {

        @Override
        public String translateUnconditionalRule(String exp) {
            return exp;
        }

        @Override
        public String translateConditionalRule(String cond, String exp) {
            return " when " + cond + " then " + exp;
        }

        @Override
        public String translateGreaterCond(String exp, String number) {
            return exp + ">" + number;
        }

        @Override
        public String translateLowerCond(String exp, String number) {
            // Greater is strict and lower is inclusive, and between excludes lower and includes
            // upper. Together, ≤5, between 5 and 10, and >10 cover every value exactly once.
            return exp + "<=" + number;
        }

        @Override
        public String translateBetweenCond(String exp, String lower, String upper) {
            return lower + "<" + exp + " and " + exp + "<=" + upper;
        }

        @Override
        public String translateAdd(String augend, String addend) {
            // The arithmetic translations wrap each result in parentheses, so nested terms keep
            // the formula's grouping; (a-b)*c becomes ((a-b)*c).
            return "(" + augend + "+" + addend + ")";
        }

        @Override
        public String translateSub(String minuend, String subtrahend) {
            return "(" + minuend + "-" + subtrahend + ")";
        }

        @Override
        public String translateMul(String multiplicand, String multiplier) {
            return "(" + multiplicand + "*" + multiplier + ")";
        }

        @Override
        public String translateDiv(String dividend, String divisor) {
            return "(" + dividend + "/" + divisor + ")";
        }

        @Override
        public String translateQ(Integer q) {
            // Within a date group, only site q's rows add a value; the other rows give null, which
            // sum ignores. For example, q=12 gives sum(case when PNST_NR=12 then MESSWERT end).
            return "sum(case when PNST_NR=" + q + " then MESSWERT end)";
        }

        @Override
        public String translateNumber(Number number) {
            // A Long such as 3 is written as 3.0; other numbers use toString.
            return number instanceof Long ? number + ".0" : number.toString();
        }
    }
}
