/*
 * Builds and runs a CREATE OR REPLACE FORCE VIEW statement whose body is the unfiltered raw
 * water-level select, followed by one UNION ALL select per discharge formula. Each formula is
 * first translated into a bare expression, then wrapped in a select that carries the formula's
 * reference station and referenced stations.
 */
package raltanor;

import java.sql.SQLException;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public class WasserstandView {

    static final String INTRO = "CREATE OR REPLACE FORCE VIEW ";
    static final String VIEW_HEADER = "RALTANOR_WASSERSTAND_V(PNST_NR,DATUM,ART_PROBE_NR,MESSWERT)AS ";

    protected final AbflussFormel[] abflussAbleitungsFormeln;

    public WasserstandView(AbflussFormel[] abflussAbleitungsFormeln) {
        this.abflussAbleitungsFormeln = abflussAbleitungsFormeln;
    }

    String buildSql() throws AbflussFormelException {
        StringBuilder sb = new StringBuilder(INTRO).append(VIEW_HEADER);
        // A null expression and no key set give "select PNST_NR,DATUM,ART_PROBE_NR,MESSWERT from
        // RALTANOR_ROHWASSERSTAND_V" with no filter.
        String alleEchtenWasserstaende = new WasserstandSQLGenerator().translateUnconditionalRule(null);
        sb.append(alleEchtenWasserstaende);
        for (AbflussFormel abflussFormel : abflussAbleitungsFormeln) {
            sb.append(" UNION ALL ").append(sqlOf(abflussFormel));
        }
        return sb.toString();
    }

    private String sqlOf(AbflussFormel abflussFormel) throws AbflussFormelException {
        // Wie AbflussView: die Regeln als ein Ausdruck
        String exp = AbflussView.expressionOf(abflussFormel.translateApplyingGenerator(new WasserstandSQLGenerator(null,
                abflussFormel.getReferenzierteProbestellen(), null) {
            @Override
            public String translateUnconditionalRule(String exp) {
                return exp;
            }
        }));
        // The outer generator aliases the reference station as PNST_NR and adds the key filter and
        // any grouping.
        return new WasserstandSQLGenerator(abflussFormel.getBezugsProbestelle(),
                abflussFormel.getReferenzierteProbestellen(),
                null).translateUnconditionalRule(exp);
    }

    public void createInDb(ViewContext ctx) throws AbflussFormelException, SQLException {
        SqlExecutor.executeCmd(ctx, buildSql());
    }

}
