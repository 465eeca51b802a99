/*
 * Checks a row's ALIAS only when ALIAS_NR is 0, a value is present and the model has a satellite;
 * otherwise it returns 0. Findings collect into one HTML message in myMsg. A prefix differing from
 * the satellite's TOP_KARTE_NR, or a fifth character other than '9', gives 2. A length other than
 * ten gives 1. Only a result other than 1 triggers a database lookup for the same alias under
 * another MST_NR.
 */
package garvenor.dt.validation;

import java.sql.SQLException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Loggers;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.link.ViewSatellites;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.AbstractValidator;

public final class GewMstAliasValidator extends AbstractValidator {

	@Override
    public int validate(final ViewModel model, final int row) {
    	// -1 stands for a missing or non-numeric ALIAS_NR, so such rows never match FISGEW_NUMMER.
    	int aliasNr = -1;
    	Object val = ViewModels.getValueAt(model, row, "ALIAS_NR");
    	if (val instanceof Number) {
    		aliasNr = ((Number) val).intValue();
    	}
    	Optional<Object> optionalAlias = ViewModels.getOptionalValueAt(model, row, "ALIAS");
    	if (!optionalAlias.isEmpty() && aliasNr == FISGEW_NUMMER) {
    		ViewSatellite satellite = model.getSatellite();
    		if (satellite == null) {
    			return 0;
    		}
    		int ret = 0;
    		String alias = optionalAlias.get().toString();
    		Object topKarteNr = ViewSatellites.getValueAt(satellite, "TOP_KARTE_NR");
    		StringBuilder msg = new StringBuilder("<html>");
    		if (topKarteNr != null && !alias.startsWith(topKarteNr.toString())) {
    			msg.append("<br>Die <b>ersten vier</b> Stellen der FIS Gew&auml;sser Nummer stimmen &uuml;blicherweise mit dem Messtischblatt, hier '" + topKarteNr + "', &uuml;berein.");
    			ret = 2;
    		}
    		if (alias.length() == 10 && alias.charAt(4) != '9') {
    			msg.append("<br>Bitte verwenden Sie als <b>f&uuml;nfte</b> Stelle f"
    						+ "\u00fc"
    						+ "r neue FIS Gew&auml;sser Nummern immer die <b>'9'</b>.");
    			ret = 2;
    		}
    		// Runs after the other checks so a wrong length overrides their 2 with 1; e.g. '12345'
    		// can carry the prefix note and the length note, with result 1.
    		if (alias.length() != 10) {
    			msg.append("<br>Bitte geben Sie eine <b>zehnstellige</b> Nummer ein.");
    			ret = 1;
    		}
    		if (ret != 1) {
	    		if (isFISGEWNumberUsed(model, row, alias)) {
	    			msg.append("<br>Die FIS Gew&auml;sser Nummer wird bereits verwendet.");
	    			ret = 2;
	    		}
    		}
    		if (ret != 0) {
    			msg.append("</html>");
    			myMsg = msg.toString();
    		}
    		return ret;
    	}
    	return 0;
    }

    private static boolean isFISGEWNumberUsed(final ViewModel model, final int row, final String alias) {
    	Long mstNr = (Long) ViewModels.getValueAt(model, row, "MST_NR", Long.class);
    	// Because like is used, '%' or '_' in the alias act as wildcards.
    	String sql = "select 1 from dual where exists (select 1 from gew_mst_alias where alias_nr=0"
    					+ " and alias like ? and mst_nr!=?)";
    	try {
			Optional<Object> optionalValue = SqlExecutor.selectOptionalValue(model.getViewContext(), sql, Object.class, alias, mstNr);
			return !optionalValue.isEmpty();
		} catch (SQLException exc) {
			// A failed query is logged and counted as not used, so no message is added.
			Loggers.logIgnoredThrowable(LOGGER, exc);
		}
    	return false;
    }

	private static final Logger LOGGER = LoggerFactory.getLogger(GewMstAliasValidator.class);
	private static final int FISGEW_NUMMER = 0;
}
