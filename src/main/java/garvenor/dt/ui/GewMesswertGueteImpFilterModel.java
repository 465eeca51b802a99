package garvenor.dt.ui;

import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;

public final class GewMesswertGueteImpFilterModel extends SimpleFilterModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Eine Spalte ist nur editierbar, wenn die Zeile nicht markiert
	 * (= mit "X_APPROVED") wurde. Andernfalls wird ein Editieren
	 * verhindert.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Approved rows lock every column. A null or non-Boolean value counts as not approved.
		Object approved = ViewModels.getValueAt(this, rowIndex, "X_APPROVED");
		if (approved instanceof Boolean && ((Boolean) approved).booleanValue())
		{
			return false;
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}
}
