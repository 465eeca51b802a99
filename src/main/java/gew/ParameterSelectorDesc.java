/*
 * Selects parameters by parameter list, parameter group or Messprogramm, turning each enabled and
 * set choice of its ParameterSelectorValue into a subselect on P.PARAMETER_NR.
 */
package gew;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public final class ParameterSelectorDesc extends StructSelectorDesc {
	private static final long serialVersionUID = 1L;

	public ParameterSelectorDesc() {
		selectValue = new ParameterSelectorValue(getViewContext());
	}

	/**
	 * Takes no parameters from the view definition; the argument is ignored.
	 */
	public void parseParams(String params) {
	}

	/**
	 * True when at least one of the three filters is enabled; setEnabled switches all three
	 * together.
	 */
	public boolean isEnabled() {
		ParameterSelectorValue value = (ParameterSelectorValue) selectValue;
		return value.parListeEnabled || value.parGruppeEnabled || value.messprogrammEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		ParameterSelectorValue value = (ParameterSelectorValue) selectValue;
		value.parListeEnabled = enabled;
		value.parGruppeEnabled = enabled;
		value.messprogrammEnabled = enabled;
	}

	@Override
	public Condition getCondition() {
		StringBuilder sql = new StringBuilder();
		ParameterSelectorValue value = (ParameterSelectorValue) selectValue;
		String parameterConditionStart = "P.PARAMETER_NR in(select ZT.PARAMETER_NR from ";
		// A filter applies only when both its enabled flag and its selected object are set, but
		// the SQL uses the matching number field.
		if (value.parListeEnabled && value.parListe != null)
			sql.append(parameterConditionStart).append("GEW_ZT_PARLISTE_PAR ZT where ZT.BDO_NR=").append(value.parListeNr).append(')');
		// Later filters are joined through appendSqlAndIfNotEmpty, so several active filters give
		// several subselects in one condition.
		if (value.parGruppeEnabled && value.parGruppe != null)
			SqlTools.appendSqlAndIfNotEmpty(sql)
					.append(parameterConditionStart)
					.append("GEW_ZT_PGRUPPE_PARAMETER ZT where ZT.PGRUPPE_NR=")
					.append(value.parGruppeNr)
					.append(')');
		if (value.messprogrammEnabled && value.messprogramm != null)
			SqlTools.appendSqlAndIfNotEmpty(sql)
					.append(parameterConditionStart)
					.append("GEW_ZT_MP_PAR ZT where ZT.MP_NR=")
					.append(value.messprogrammNr)
					.append(')');
		// With no active filter, VoidCondition is returned instead of empty SQL text, so nothing
		// is restricted.
		return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
	}
}
