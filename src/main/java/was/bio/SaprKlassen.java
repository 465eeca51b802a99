/*
 * Maps an index value to a class from 1 to 7 by fixed bands. Alternatively, it maps to a class
 * from 1 to 5 using per-type limits from the OFW_SAPR_GRW view, which is loaded once at
 * construction.
 */
package was.bio;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class SaprKlassen {
		
	private final static Integer[] GUETEKLASSE = { 1, 2, 3, 4, 5, 6, 7 };
	private final ViewModel grwModel;
	
	public SaprKlassen(ViewContext context) {
		this.grwModel = ViewModelGenerator.generator(context)
				.viewName("OFW_SAPR_GRW")
				.generateViewModel();
	}

	/**
	 * Bands have exclusive upper bounds: 1.8 gives class 3, 2.0 gives 3, and 3.5 or above gives 7.
	 */
	public static Integer getKlasse(double saprIndex) {
		if (saprIndex < 1.5) {
			return GUETEKLASSE[0];
		} else if (saprIndex < 1.8) {
			return GUETEKLASSE[1];
		} else if (saprIndex < 2.3) {
			return GUETEKLASSE[2];
		} else if (saprIndex < 2.7) {
			return GUETEKLASSE[3];
		} else if (saprIndex < 3.2) {
			return GUETEKLASSE[4];
		} else if (saprIndex < 3.5) {
			return GUETEKLASSE[5];
		}
		return GUETEKLASSE[6];
	}
	
	/**
	 * Limits KLASSE_1 to KLASSE_4 in the type's row are inclusive upper bounds. With limits 1.5,
	 * 2.0, 2.5 and 3.0, an index of 2.0 gives class 2 and 3.1 gives class 5. An unknown type
	 * throws, with its own message for type 199.
	 */
	public Integer getKlasseTyp(Integer typ, double saprIndex) throws Exception {
		int row = getRow(typ);
		if (row == -1) {
			if (typ == 199)
				throw new Exception("Keine Typzuordnung --> Zustandsklasse kann nicht bestimmt werden");
			throw new Exception("F\u00fcr Typ " + typ + " kann Zustandsklasse nicht bestimmt werden");
		}
		if (saprIndex <= (Double)ViewModels.getValueAt(grwModel, row, "KLASSE_1", Double.class))
									return GUETEKLASSE[0];
		if (saprIndex <= (Double)ViewModels.getValueAt(grwModel, row, "KLASSE_2", Double.class))
									return GUETEKLASSE[1];
		if (saprIndex <= (Double)ViewModels.getValueAt(grwModel, row, "KLASSE_3", Double.class))
									return GUETEKLASSE[2];
		if (saprIndex <= (Double)ViewModels.getValueAt(grwModel, row, "KLASSE_4", Double.class))
									return GUETEKLASSE[3];
		return GUETEKLASSE[4];
	}
	
	/**
	 * Linear scan that returns the first row whose NR equals typ, or -1.
	 */
	private int getRow(Integer typ) {
		int rows = grwModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			if (typ.intValue() == ((Integer)ViewModels.getValueAt(grwModel, i, "NR", Integer.class)).intValue())
				return i;
		}
		return -1;
	}
}
