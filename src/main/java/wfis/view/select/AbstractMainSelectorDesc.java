/*
 * Base for main selector descriptors: it resolves a fixed set of column names against the current
 * view model and switches all filter flags of selectValue on or off together by reflection.
 * Subclasses provide the reference time range.
 */
package wfis.view.select;

import static xcnf.core.util.Lambdas.rethrowConsumer;
import static xcnf.core.view.model.ViewModels.qualifiedColumnNameOf;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.stream.Stream;

import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

abstract class AbstractMainSelectorDesc extends StructSelectorDesc {

	private static final long serialVersionUID = 1L;
	/**
	 * Used both to find flag fields and to strip them back to the name of their sibling value
	 * field.
	 */
	private static final String ENABLED_FIELD_SUFFIX = "Enabled";

	protected AbstractMainSelectorDesc() {
		//@formatter:off
	}
	//@formatter:on

	protected abstract Date getAdjustedReferenceTimeRangeFrom();

	protected abstract Date getAdjustedReferenceTimeRangeUntil();

	/**
	 * Sets each public field of selectValue that ends in Enabled and has a matching sibling;
	 * getFields includes inherited public fields, and rethrowConsumer lets the checked reflection
	 * exception from Field.set escape the lambda.
	 */
	@Override
	public final void setEnabled(final boolean enabled) {
		Stream
		.of(selectValue.getClass().getFields())
		.filter(field -> field.getName().endsWith(ENABLED_FIELD_SUFFIX) && siblingValueFiledExists(field.getName()))
		.forEach(rethrowConsumer(field -> field.set(selectValue, enabled)));
	}
		
	private boolean siblingValueFiledExists(final String enabledFieldName) {
		// Example: "datumVonEnabled" has 15 characters; removing the 7 of the suffix keeps
		// substring(0, 8), "datumVon", which must exist as a public field.
		String valueFieldName = enabledFieldName.substring(0, enabledFieldName.length() - ENABLED_FIELD_SUFFIX.length());
		return Stream
		.of(selectValue.getClass().getFields())
		.map(Field::getName)
		.anyMatch(valueFieldName::equals);
	}

	public final boolean isEnabled() {
		// Derived from the current condition, not from the flags that setEnabled writes; any
		// condition other than a VoidCondition counts as enabled.
		return !(this.getCondition() instanceof VoidCondition);
	}

	/**
	 * Each of these getters qualifies one fixed column name through the current view model, so the
	 * result follows whichever view model the descriptor holds.
	 */
	protected String getMstNrFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "MST_NR");
	}

	protected String getPnstNrFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "PNST_NR");
	}

	protected String getProbNrFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "PROB_NR");
	}

	protected String getTiefeBereichFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "TIEFE_BEREICH");
	}

	protected String getDatumFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "DATUM");
	}

	protected String getDatumVonFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "DATUM_VON");
	}

	protected String getDatumBisFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "DATUM_BIS");
	}

	protected String getDatzeitFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "DATZEIT");
	}

	protected String getDatzeitVonFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "DATZEIT_VON");
	}

	protected String getDatzeitBisFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "DATZEIT_BIS");
	}

	protected String getMwNrFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "MW_NR");
	}

	protected String getParameterNrFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "PARAMETER_NR");
	}

	protected String getKombiNrFQN() {
		return qualifiedColumnNameOf(this.getViewModel(), "KOMBI_NR");
	}	
}
