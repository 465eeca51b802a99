/*
 * Editor that creates a LovFieldDate, passing on the given modifier, for each data field it needs.
 */
package gew.cp.utils;

import xcnf.core.view.column.editor.LovEditor;

public final class LovEditorDate extends LovEditor<LovFieldDate> {

	private static final long serialVersionUID = 1L;

	@Override
	public LovFieldDate newDataField(final int pdfModifier) {
		return new LovFieldDate(pdfModifier);
	}
}
