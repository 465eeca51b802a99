package ofw.bio;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.view.column.editor.ChoiceModel;

/**
 * Das Model basiert auf dem ChoiceModel, welches dafür sorgt, dass beliebig viele
 * Zeilen ausgewählt werden können. Das DominantModel sorgt dafür, dass keine Zeile
 * ausgewählt werden kann, wenn alle anderen dominanten Zeilen bereits ausgewählt sind.
 * Außerdem werden bei Auswahl einer Zeile die ihr zugeordneten Zeilen zurückgesetzt.
 */
public abstract class DominantModel extends ChoiceModel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Alle dominanten Zeilen (Keys);
	 */
	private final int[] dominantKeys;
	/**
	 * Bei Auswahl der Zeile mit dem Key an Position 0 werden die Zeilen mit den Keys
	 * an Position 1 und 2 zurückgesetzt.
	 */
	private final int[][] resetIndices; 
	/**
	 * Anzuzeigende Meldung, falls alle anderen dominanten Zeilen ausgewählt sind.
	 */
	private final String errorMessage;
	

	/**
	 * @param dominantKeys alle dominanten Keys
	 * @param resetIndices Reset-Indices
	 * @param errorMessage Meldung, falls alle anderen dominanten Zeilen ausgewählt sind.
	 */
	protected DominantModel(int[] dominantKeys, int[][] resetIndices, String errorMessage) {
		this.dominantKeys = dominantKeys;
		this.resetIndices = resetIndices;
		this.errorMessage = errorMessage;
	}

	
	/* (non-Javadoc)
	 * @see xcnf.core.view.column.editor.ChoiceModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Only column 0, the selection flag, is checked. Writes to other columns go straight to
		// the superclass.
		if (columnIndex == 0) {
			if (value != null && (Boolean)value) {
				// Column 3 holds the row's Integer key, which is matched against dominantKeys and
				// resetIndices.
				Integer key = (Integer)getValueAt(rowIndex, 3);
				int k = key.intValue();
				// Returning here means the selection is refused and the superclass never receives
				// the value.
				if (checkDominant(k)) {
					return;
				}
				// Only the first entry whose key matches is applied. Its two rows are cleared
				// before this row is set.
				for (int[] myResetIndize : resetIndices) {
					if (k == myResetIndize[0]) {
						resetKey(myResetIndize[1], columnIndex);
						resetKey(myResetIndize[2], columnIndex);
						break;
					}
				}
			}
		}
		super.setValueAt(value, rowIndex, columnIndex);
	}
	
	/**
	 * Returns true and shows errorMessage when every dominant row other than key is already
	 * selected. With an empty dominantKeys array it always refuses.
	 */
	private boolean checkDominant(int key) {
		boolean dominant = true;
		for (int myDominantKey : dominantKeys) {
			if (myDominantKey != key) {
				int rowIndex = resolveKey(myDominantKey);
				Boolean v = (Boolean)getValueAt(rowIndex, 0);
				if (!v.booleanValue()) {
					dominant = false;
				}
			}
		}
		if (dominant) {
			JOptionPane.showMessageDialog(Global.getMainFrame(), errorMessage, "Achtung", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * Recursing with FALSE skips the dominant check and the reset loop, so clearing a row cannot
	 * trigger further resets.
	 */
	private void resetKey(int key, int columnIndex) {
		int rowIndex = resolveKey(key);
		setValueAt(Boolean.FALSE, rowIndex, columnIndex);
	}
	
	/**
	 * Returns -1 when no row in column 3 has the key.
	 */
	private int resolveKey(int key) {
		int rows = getRowCount();
		for (int i=0; i<rows; i++) {
			Integer v = (Integer)getValueAt(i, 3);
			int k = v.intValue();
			if (k == key) {
				return i;
			}
		}
		return -1;
	}
	
}
