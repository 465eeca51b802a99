package gew;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Model des UBA-Parameter-ViewModels.<br>
 * <br>
 * TRENN_KNZ und TRENN_KNZ_NR lassen sich nicht einzeln setzen.
 */
public final class UbaParameterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    private boolean edit;

    public UbaParameterModel() {
    }

    public UbaParameterModel(final ViewModel baseModel) {
        super(baseModel);
    }

    /**
     * The caller's array is overwritten in place with base-model row indices, so it cannot be
     * reused as view indices afterwards.
     */
    public ViewModel copy(final int[] selectedRows) {
        for (int i = 0; i < selectedRows.length; i++) {
            selectedRows[i] = getBaseRow(selectedRows[i]);
        }

        // zuerst Copy in der BaseModel ausführen
        final ViewModel copy = getBaseModel().copy(selectedRows, false, true);

        final UbaParameterModel result = new UbaParameterModel(copy);
        // The copy is wrapped in a new model of this class, so TRENN_KNZ and TRENN_KNZ_NR stay
        // coupled in the copy as well.
        result.configure();
        result.preInit();
        return result;
    }

    @Override
    public void setMultipleEdit(final boolean mode) {
        // das aufgesetzte Model weiterleiten
        filteredViewModel.setMultipleEdit(mode);
        // beim weiteren verhalten die TRENN_KNZ, TRENN_KNZ_NR betrachten
        this.edit = mode;
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        // The written column is stored first. The partner column is then mirrored through super,
        // so the mirroring write does not run this method again.
        super.setValueAt(aValue, rowIndex, columnIndex);
        // nur wenn Editierung durchgeführt wird, der Ersatzwert für die Zeile 0 setzen
        if (this.edit && (rowIndex != 0)) {
            return;
        }
        final int trennKnzIndex = ViewModels.findColumn(this, "TRENN_KNZ");
        final int trennKnzNrIndex = ViewModels.findColumn(this, "TRENN_KNZ_NR");
        if (columnIndex == trennKnzIndex) {
            super.setValueAt(aValue, rowIndex, trennKnzNrIndex);
        } else if (columnIndex == trennKnzNrIndex) {
            super.setValueAt(aValue, rowIndex, trennKnzIndex);
        }
    }
}
