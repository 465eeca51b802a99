/*
 * Table model that, once a Long is stored in GGWL_OZFS_HIST_NR or GGWL_OZ_HIST_NR, loads the
 * GEW_AUSW_GGWL_TPL_HIST rows for that history number and the row's OWK_NR, clears their
 * EX_ALG_FLAG and saves them. Rows whose WKA_STATUS is 3 are locked, except that a user with admin
 * right may still change WKA_STATUS itself.
 */
package wfis.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class WKAModel extends SimpleViewModel {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(WKAModel.class);

    @ConfigurableConstructor
    public WKAModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // The value is stored before the follow-up update, so it stays in this model even if that
        // update fails.
        super.setValueAt(value, rowIndex, columnIndex);

        // The instanceof test skips null and non-Long values, so clearing a history number does
        // not start the update.
        if (value instanceof Long && ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {
                "GGWL_OZFS_HIST_NR",
                "GGWL_OZ_HIST_NR"
        })) {
            try {
                long histNr = (Long) value;
                // OWK_NR is unboxed to long, so the row must have a value there.
                long owkNr = (Long) ViewModels.getValueAt(this, rowIndex, "OWK_NR", Long.class);
                ViewModel gkModel = ViewModelGenerators.generateViewModel(getViewContext(),
                        "GEW_AUSW_GGWL_TPL_HIST", true);
                LOGGER.debug("Number of rows found: {}", gkModel.getRowCount());
                // Example: histNr 12 and owkNr 7 give "h.hist_nr=12 and h.mst_nr in (select mst_nr
                // from gew_zt_owk_mst where owk_nr=7)"; both are long values, so only digits and a
                // sign enter the text.
                gkModel.refresh(
                        "h.hist_nr=" + histNr + " and h.mst_nr in (select mst_nr from gew_zt_owk_mst where owk_nr=" + owkNr + ")");
                LOGGER.debug("Number of wka and hist rows found: {}", gkModel.getRowCount());
                IntStream.range(0, gkModel.getRowCount())
                        .forEach(row -> ViewModels.setValueAt(gkModel, Boolean.FALSE, row, "EX_ALG_FLAG"));
                gkModel.save(true);
            } catch (Exception exc) {
                throw new IllegalStateException(exc);
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Integer wkaStatus = (Integer) ViewModels.getValueAt(this, rowIndex, "WKA_STATUS", Integer.class);
        // Comparing with Integer.valueOf(3).equals also handles a null status, which falls through
        // to the superclass.
        if (Integer.valueOf(3).equals(wkaStatus)) {
            // In status 3 no column other than WKA_STATUS is ever editable, and that one only with
            // admin right.
            return getViewDesc().hasAdminRight()
                    && ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"WKA_STATUS"});
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }
}
