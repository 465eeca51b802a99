/*
 * Produces SQL text for water-level formulas: arithmetic becomes parenthesised infix, conditions
 * become comparisons, and translateUnconditionalRule wraps an expression in a select over the raw
 * water-level view. The constructor values steer the query: referringQ replaces the key column
 * with a constant, referencedQs filters rows by key and, with more than one entry, switches to a
 * grouped form in which translateQ emits one sum(case ...) per key. qSurrogates substitutes other
 * keys wherever a key is written into the SQL.
 */
package raltanor;

import java.util.Map;
import java.util.Set;

public class WasserstandSQLGenerator implements Generator {

    static final String SOURCE_KEY_COLUMN_NAME = "PNST_NR";
    static final String SOURCE_DATETIME_COLUMN_NAME = "DATUM";
    static final String SOURCE_MESSWERT_COLUMN_NAME = "MESSWERT";

    static final String SOURCE_TABLE_NAME = "RALTANOR_ROHWASSERSTAND_V";

    static final String TARGET_KEY_COLUMN_NAME = "PNST_NR";
    static final String TARGET_DATETIME_COLUMN_NAME = "DATUM";
    static final String TARGET_MESSWERT_COLUMN_NAME = "MESSWERT";

    /**
     * Each pair is read as {selected column, alias}; both pairs here hold equal names, so each
     * column is selected under its own name.
     */
    final String[][] PASS_THROUGH_COLUMN_NAMES = new String[][]{{TARGET_DATETIME_COLUMN_NAME, SOURCE_DATETIME_COLUMN_NAME,},
            {"ART_PROBE_NR", "ART_PROBE_NR",}};

    protected Long referringQ;
    protected Set<Long> referencedQs;

    protected Map<Long, Long> qSurrogates;

    public WasserstandSQLGenerator() {
        this(null, null, null);
    }

    public WasserstandSQLGenerator(Long referringQ,
                                   Set<Long> referencedQs,
                                   Map<Long, Long> qSurrogates) {
        this.referringQ = referringQ;
        this.referencedQs = referencedQs;
        this.qSurrogates = qSurrogates;
    }

    /**
     * Returns the mapped surrogate when there is one and q itself otherwise, as decimal text; with
     * the mapping {5→7}, 5 gives "7" and 6 gives "6".
     */
    protected String dereferenceQ(Long q) {
        Long dereferecedQ = null == qSurrogates ? null : qSurrogates.get(q);
        return ((null == dereferecedQ) ? q : dereferecedQ).toString();
    }

    protected String getSourceTableName() {
        return SOURCE_TABLE_NAME;
    }

    protected String[][] getPassThroughColumnNames() {
        return PASS_THROUGH_COLUMN_NAMES;
    }

    @Override
    public String translateUnconditionalRule(String exp) {
        StringBuilder sb = new StringBuilder("select").append(' ');

        // Without referringQ the key column is selected unchanged, because the alias branch is
        // skipped while both key names are PNST_NR; with referringQ 42 the output starts "select
        // 42 PNST_NR,".
        if (null == referringQ) {
            if (!TARGET_KEY_COLUMN_NAME.equals(SOURCE_KEY_COLUMN_NAME)) {
                sb.append(TARGET_KEY_COLUMN_NAME).append(' ');
            }
        } else {
            sb.append(referringQ).append(' ');
        }
        sb.append(SOURCE_KEY_COLUMN_NAME).append(',');

        for (String[] passThroughColumn : getPassThroughColumnNames()) {
            String sourceColumn = passThroughColumn[0];
            String targetColumn = passThroughColumn[1];
            if (!sourceColumn.equals(targetColumn)) {
                sb.append(sourceColumn).append(' ');
            }
            sb.append(targetColumn).append(',');
        }

        // With several keys the expression is always written, since it aggregates; otherwise a
        // null expression or plain MESSWERT is dropped and the column is selected by name.
        if (null != referencedQs && 1 < referencedQs.size()) {
            sb.append(exp).append(' ');
        } else {
            if (null != exp && !exp.equals(SOURCE_MESSWERT_COLUMN_NAME)) {
                sb.append(exp).append(' ');
            }
        }
        sb.append(TARGET_MESSWERT_COLUMN_NAME).append(' ');

        sb.append("from").append(' ').append(getSourceTableName()).append(' ');
        // An empty key set yields no rows through an always-false condition, while a null set
        // applies no filter at all.
        if (null != referencedQs && referencedQs.isEmpty()) {
            sb.append("where 1=0");
        } else if (null != referencedQs) {
            sb.append("where").append(' ').append(SOURCE_KEY_COLUMN_NAME);
            if (1 == referencedQs.size()) {
                // With a single key this is a plain equality, e.g. "where PNST_NR=5".
                sb.append('=').append(dereferenceQ((Long) referencedQs.toArray()[0]));
            } else {
                sb.append(" in ").append('(');
                for (Long referencedQ : referencedQs) {
                    sb.append(dereferenceQ(referencedQ)).append(',');
                }
                sb.setLength(sb.length() - 1);
                sb.append(')');
                // With keys {1,2} this produces "where PNST_NR in (1,2) group by
                // DATUM,ART_PROBE_NR having count(distinct PNST_NR)=2", which keeps only groups in
                // which every referenced key has a row.
                sb.append(" group by ");
                for (String[] passThroughColumn : getPassThroughColumnNames()) {
                    String sourceColumn = passThroughColumn[0];
                    sb.append(sourceColumn).append(',');
                }
                sb.setLength(sb.length() - 1);
                sb.append(" having count(distinct ").append(SOURCE_KEY_COLUMN_NAME).append(")=").append(referencedQs.size());
            }
        }

        return sb.toString();
    }

    @Override
    public String translateConditionalRule(String condition, String exp) {
        // Emits only a CASE branch; the caller must supply the surrounding case and end.
        return " when " + condition + " then " + exp;
    }

    @Override
    public String translateGreaterCond(String exp, String number) {
        return exp + ">" + number;
    }

    @Override
    public String translateLowerCond(String exp, String number) {
        return exp + "<=" + number;
    }

    @Override
    public String translateBetweenCond(String exp, String lower, String upper) {
        // Lower bound exclusive, upper inclusive, matching the greater and lower conditions:
        // bounds 10 and 20 give "10<x and x<=20".
        return lower + "<" + exp + " and " + exp + "<=" + upper;
    }

    @Override
    public String translateAdd(String augend, String addend) {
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
        // In grouped mode each key becomes its own sum over MESSWERT; otherwise the plain column
        // is used, since the rows are already filtered to one key.
        return null != referencedQs && 1 < referencedQs.size()
                ? "sum(case when " + SOURCE_KEY_COLUMN_NAME + "=" + dereferenceQ(q.longValue()) + " then " + SOURCE_MESSWERT_COLUMN_NAME + " end)"
                : SOURCE_MESSWERT_COLUMN_NAME;
    }

    @Override
    public String translateNumber(Number number) {
        return number.toString();
    }

}
