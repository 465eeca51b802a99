/*
 * Sample view model. configure resolves the status, release and unchecked column indices, which
 * isCellEditable then uses to lock rows. On a FISGEW system, setting M_BIOKOMPONENTE on a row
 * without a dimension fills in a default DIMENSION_NR.
 */
package was.bio;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public final class BioProbeModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	/**
	 * These indices are -1 when the column is missing. Until configure runs, they are all 0, the
	 * first column.
	 */
	private int myProbStatusNrIndex;
	private int myFreigegebenIndex;
	private int myUngeprueftIndex;

	@Override
	public void configure() {
		super.configure();
		myProbStatusNrIndex = findColumn("PROB_STATUS_NR");
		myFreigegebenIndex = findColumn("FREIGEGEBEN");
		myUngeprueftIndex = findColumn("UNGEPRUEFT");
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Release-flag mode applies only when there is no status column. A released row locks
		// every other column. FREIGEGEBEN cannot be switched on while UNGEPRUEFT is above 0, but
		// once set it stays editable.
		if (myProbStatusNrIndex == -1 && myFreigegebenIndex != -1) {
			Boolean freigegeben = (Boolean) getValueAt(rowIndex, myFreigegebenIndex);
			if (columnIndex != myFreigegebenIndex) {
				if (Boolean.TRUE.equals(freigegeben)) {
					return false;
				}
			} else {
				Boolean v = (Boolean) getValueAt(rowIndex, columnIndex);
				if (!Boolean.TRUE.equals(v) && myUngeprueftIndex != -1) {
					Integer ungeprueft = (Integer) getValueAt(rowIndex, myUngeprueftIndex);
					if (ungeprueft != null && ungeprueft > 0) {
						return false;
					}
				}
			}
		} else if (myProbStatusNrIndex != -1) {
			// In status mode the status column is never editable. Any non-null status other than 1
			// locks the whole row, and a null status defers to the default.
			Integer status = (Integer) getValueAt(rowIndex, myProbStatusNrIndex);
			if (columnIndex == myProbStatusNrIndex || (status != null && status != 1)) {
				return false;
			}
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		super.setValueAt(value, rowIndex, columnIndex);

		Integer dim = ViewModels.getValueAt(this, rowIndex, "DIMENSION_NR", Integer.class);

		// The method continues only for a non-null Integer written to M_BIOKOMPONENTE, on a FISGEW
		// system, when the row has no dimension yet.
		if (!ViewModels.isColumnIndexAnyOf(this, columnIndex, "M_BIOKOMPONENTE") || dim != null
				|| XCNFSettings.getInstance().getSystemType() != Global.SystemType.FISGEW
				|| !(value instanceof Integer)) {
			return;
		}

		Integer val = (Integer) value;
		// The codes match the BioConstants BIO_ values. For example, 0x80 (128) gives DIM_PROZENT,
		// 13. Any other component leaves dim null, so nothing is written.
		switch (val) {
		case 1: // BIO_MAKROZOOBENTHOS
		case 0x100: // BIO_FISCHE
			dim = BioConstants.DIM_IND;
			break;
		case 4: // BIO_MAKROPHYTEN
		case 8: // BIO_PHYTOBENTHOS
			dim = BioConstants.DIM_HK1_5;
			break;
		case 0x80: // BIO_DIATOMEEN
			dim = BioConstants.DIM_PROZENT;
			break;
		}
		if (dim != null) {
			ViewModels.setValueAt(this, dim, rowIndex, "DIMENSION_NR");
		}
	}

}
