/*
 * Sets a measuring site's water-body type to the WRRL type that was valid at a cutoff value. The
 * cutoff is given as wrrlTypMessjahr. apply changes the passed MstDesc in place and returns it. A
 * failed query becomes an IllegalStateException, because UnaryOperator cannot throw checked
 * exceptions.
 */
package gew.ausw.ggwlneu;

import gew.ausw.MstDesc;

import java.sql.SQLException;
import java.util.function.UnaryOperator;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class MessjahrGewTypModifier implements UnaryOperator<MstDesc> {

	/**
	 * DISTINCT over FIRST_VALUE ordered by GUELTIG_VON descending gives one value: the type of the
	 * latest entry not after the cutoff. For example, entries valid from 5 (type 3) and 15 (type
	 * 7) with cutoff 10 give 3.
	 */
	private static final String WRRLTYP_QUERY
	= "SELECT distinct FIRST_VALUE (WRRL_TYP_NR) OVER (ORDER BY GUELTIG_VON DESC)FROM GEW_MST_GEWTYP WHERE mst_nr=%d and gueltig_von<=%d";
	
    private final ViewContext context;
    private final Integer wrrlTypMessjahr;
    
    public MessjahrGewTypModifier(ViewContext ctx, int wrrlTypMessjahr) {
		context = ctx;
		this.wrrlTypMessjahr = wrrlTypMessjahr;
	}

	@Override
	public MstDesc apply(MstDesc mstDesc) {
		try {
			return modifyGewTyp(mstDesc);
		} catch (SQLException exc) {
			throw new IllegalStateException(exc);
		}
	}
	
	private MstDesc modifyGewTyp(MstDesc mstDesc) throws SQLException {
        Number wrrlTyp = findMessjahrWrrlTypOf(mstDesc.mstNr);
        // When the site has no entry at or before the cutoff, gewTyp becomes null instead of
        // keeping its old value.
        mstDesc.gewTyp = wrrlTyp == null ? null : wrrlTyp.intValue();
		return mstDesc;
	}
    
    private Number findMessjahrWrrlTypOf(Long mstNr) throws SQLException {
        String queryWrrltypOfMstForMessjahr = String.format(WRRLTYP_QUERY, mstNr, wrrlTypMessjahr);
        return SqlExecutor.selectOptionalValue(context, queryWrrltypOfMstForMessjahr, Integer.class).orElse(null);
    }
}
