package was;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.model.SimpleViewModel;

/**
 * Model für Senden Probe-Neu Dialog.
 */
public final class ProbeNeuModel extends SimpleViewModel {
    private static final long serialVersionUID = 1L;

    private int myPnstNrIndex;
    private int myAuftragIndex;

    @Override
    public void configure() {
        super.configure();
        // The indices are cached here, so isCellEditable and setValueAt depend on configure having
        // run.
        myPnstNrIndex = findColumn("PNST_NR");
        myAuftragIndex = findColumn("AUFTRAG");
    }

    /**
     * Wenn die PNST_NR keinen Wert hat darf der Auftrag nicht geändert werden.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == myAuftragIndex) {
            Object v = getValueAt(rowIndex, myPnstNrIndex);
            if (v == null) {
                return false;
            }
        }

        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * Wenn die PNST_NR mit einem Wert gefüllt wird, wird nur der jeweilige Auftrag ausgewählt. Sonst wird der Auftrag
     * geleert.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The value is stored first. Only with a view panel attached does AUFTRAG follow PNST_NR:
        // a new value lets the LovEditor pick the single matching order, and null clears it. This
        // requires AUFTRAG to use a LovEditor.
        super.setValueAt(value, rowIndex, columnIndex);

        if (columnIndex == myPnstNrIndex) {
            if (getViewPanel() != null)
            {
                if (value != null) {
                    AbstractColumnDesc cd = getColumnDesc(myAuftragIndex);
                    LovEditor editor = (LovEditor) cd.getEditor();
                    editor.setSingleValue(this, rowIndex, myAuftragIndex);
                } else {
                    super.setValueAt(null, rowIndex, myAuftragIndex);
                }
            }
        }
    }
}
