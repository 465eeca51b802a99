/*
 * Checks one row of a view model. For each triple of expert class, justification and compared
 * class columns, a row that has been modified must give a justification when its expert class is
 * set and differs from the compared class. The column names come from one of two tables, chosen by
 * system type at construction. On the first validate call they are resolved to indices and cached.
 * validate returns 1 and sets myMsg for the first triple that fails, and returns 0 otherwise.
 */
package was.bio;

import java.util.Objects;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.AbstractValidator;

public final class BioAuswValidator extends AbstractValidator {

	/**
	 * Positions within each triple: the expert class, its justification, and the class it is
	 * compared against.
	 */
	private static final int KLASSE_EXPERT_INDEX = 0;
	private static final int BEGR_EXPERT_INDEX = 1;
	private static final int KLASSE_INDEX = 2;
	
	private static final String[][] GEQUA_COL = {
		{"KLASSE_EXPERT",			"EXPERT_BEGR",					"KLASSE_TYP",},
		{"S_KLASSE_FINAL",			"S_BEGR_FINAL",					"KLASSE_EXPERT"},
		{"ZK_DEGRADATION_EXPERTE",	"ZK_DEGRADATION_BEGR",			"ZK_DEGRADATION_GES",},
		{"D_KLASSE_FINAL",			"D_BEGR_FINAL",					"ZK_DEGRADATION_EXPERTE"},
		{"ZK_EXP",					"ZK_BEGR",						"ZK_GES"},
		{"S_KLASSE_AQEM_EXPERT",	"S_KLASSE_AQEM_BEGR",			"S_KLASSE_AQEM"},
		{"V_KLASSE_FINAL",			"V_BEGR_FINAL",					"S_KLASSE_AQEM_EXPERT"},
	};

	private String[][] col = {
		{"KLASSE_EXPERT_BY",			"EXPERT_BEGR_BY",				"KLASSE_BY"},
		{"KLASSE_EXPERT",				"EXPERT_BEGR",					"KLASSE_TYP"},
		{"KLASSE_EXPERT_ALT",			"EXPERT_BEGR_ALT",				"KLASSE_ALT"},
		{"ZK_DEGRADATION_EXPERTE",		"ZK_DEGRADATION_BEGR",			"ZK_DEGRADATION_GES"},
		{"ALT_ZK_DEGRADATION_EXPERTE",	"ALT_ZK_DEGRADATION_BEGR",		"ALT_ZK_DEGRADATION"},
		{"ZK_EXP",						"ZK_BEGR",						"ZK_GES"},
		{"S_KLASSE_AQEM_EXPERT",		"S_KLASSE_AQEM_BEGR",			"S_KLASSE_AQEM"},
		{"S_KLASSE_BY_EXPERT",			"S_KLASSE_BY_BEGR",				"S_KLASSE_BY"}
	};

	private int[][] colIndex;
  /**
   * -2 means the column has not been looked up yet; -1 is treated as not present.
   */
  private int verschIndex = -2;
  private int expIndex = -2;

	public BioAuswValidator() {
		super();
		init();
	}

	/**
	 * GEQUA systems replace the default column table before any indices are resolved.
	 */
	private void init() {
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA)
			col = GEQUA_COL;
	}

	/**
	 * Override validate()
	 *
	 * @see xcnf.core.view.validator.AbstractValidator#validate(xcnf.core.view.model.ViewModel, int)
	 */
	public int validate(ViewModel model, int row) {
		if (colIndex == null)
			getIndizes(model);

		for (int[] element: colIndex) {
			// Triples whose expert column resolved to -1 are skipped.
			if (element[0] != -1) {
				boolean modifed = model.isModified(row, element[0]) || model.isModified(row, element[1]);
				// Achtung: hack...
				if (verschIndex != -1 && model.isModified(row, verschIndex)) modifed = true;
	
				if (modifed) {
					// For the triple whose expert column is ALT_ZK_DEGRADATION_EXPERTE, a non-null
					// ALT_ZK_DEGRADATION_VERSCH value replaces the compared class.
					Object versch = (verschIndex != -1 && expIndex == element[0] ?
							model.getValueAt(row, verschIndex) : null);
					Object val = (versch != null ? versch : model.getValueAt(row, element[2]));
					Object expVal = model.getValueAt(row, element[0]);
	
					boolean diff = !Objects.equals(val, expVal);
					// Example: expert 'II', class 'III' and a null justification return 1; a
					// non-null justification or a null expert value lets the row pass.
					if (expVal != null && diff && model.getValueAt(row, element[1]) == null) {
						AbstractColumnDesc expColDesc = model.getColumnDesc(element[0]);
						AbstractColumnDesc klasseColDesc = model.getColumnDesc(element[2]);
						myMsg = "Wenn '" + expColDesc.maskLabel + "' von '" + klasseColDesc.maskLabel + "' abweicht, müssen Sie eine Begründung eingeben.";
						return 1;
					}
				}
			}
		}
		return 0;
	}

	private void getIndizes(ViewModel model) {
		colIndex = new int[col.length][3];
		for (int i = 0; i < col.length; i++) {
			colIndex[i][KLASSE_EXPERT_INDEX] = model.findColumn(col[i][KLASSE_EXPERT_INDEX]);
			colIndex[i][BEGR_EXPERT_INDEX] = model.findColumn(col[i][BEGR_EXPERT_INDEX]);
			colIndex[i][KLASSE_INDEX] = model.findColumn(col[i][KLASSE_INDEX]);
		}

		// The -2 sentinel limits this lookup to the first call.
		if (verschIndex == -2) {
			verschIndex = model.findColumn("ALT_ZK_DEGRADATION_VERSCH");
			expIndex = model.findColumn("ALT_ZK_DEGRADATION_EXPERTE");
		}
	}
}
