/*
 * Keeps the selection flag in column 0 consistent across rows. The row whose column 3 key equals
 * KEY_VALUE cannot be selected together with any other row.
 */
package ofw.bio;

import xcnf.core.view.column.editor.ChoiceModel;

/**
 * Siedlungstyp: boolean Flag übergreifend für alle Zeilen
 */
public final class SiedlungModel extends ChoiceModel {

	private static final long serialVersionUID = 1L;

	private static final int KEY_VALUE = 1;

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Only setting column 0 to true clears other rows. With keys 1, 2 and 3 in rows 0 to 2,
		// selecting row 1 clears row 0, and selecting row 0 clears rows 1 and 2.
		if ((columnIndex == 0) && (aValue != null) && ((Boolean) aValue)) {
			int k = ((Integer) getValueAt(rowIndex, 3)).intValue();
			int rows = getRowCount();
			if (k == KEY_VALUE) {
				for (int i = 0; i < rows; ++i) {
					if (i == rowIndex) {
						continue;
					}
					// super.setValueAt bypasses this override, so clearing does not recurse.
					super.setValueAt(Boolean.FALSE, i, 0);
				}
			} else {
				for (int i = 0; i < rows; ++i) {
					k = ((Integer) getValueAt(i, 3)).intValue();
					if (k == KEY_VALUE) {
						super.setValueAt(Boolean.FALSE, i, 0);
					}
				}
			}
		}
		super.setValueAt(aValue, rowIndex, columnIndex);
	}
}
