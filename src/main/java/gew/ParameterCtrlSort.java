/*
 * Limits control-sorting to the parameter number, short-name and long-name columns, and takes its
 * sortable value from the source model's PARLISTE selector.
 */
package gew;

import wfis.view.select.CtrlSortableSelectorValue;

import xcnf.core.view.column.SelectorDesc;

public final class ParameterCtrlSort extends MesswertCtrlSort {

	public ParameterCtrlSort() {
	}

	@Override
	public boolean mayCtrlSort(int col) {
		return col == myParameterNrIndex || col == myParKurznameIndex ||
				col == myParLangnameIndex;
	}

	@Override
	public CtrlSortableSelectorValue getSelectValue() {
		SelectorDesc select = SelectorDesc.getByName(mySrcModel.getAllSelectorDescs(), "PARLISTE");
		// Null when there is no PARLISTE selector or its value is not a CtrlSortableSelectorValue.
		return (select == null ? null : select.getSelectValue()) instanceof CtrlSortableSelectorValue v ? v : null;
	}
}
