/*
 * After the base import finishes, reloads the measured values just imported together with their
 * samples and passes them through the PERLA_MESSWERT_EDIT_MZB model and PerlaMesswertUpdater
 * before saving. Nothing happens when no value was imported.
 */
package wfis.perla;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import was.AbstractBioMwModel;

import wfis.perla.view.updater.PerlaMesswertUpdater;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

final class PerlaMesswertImporter extends MesswertImporter {
    public PerlaMesswertImporter(ViewContext ctx, Map<String, String> probenMap) {
        super(ctx, probenMap);
    }

    @Override
    public void finish() throws IOException {
        super.finish();
        if (getImportedMwNrs().isEmpty()) {
            return;
        }
        // Imported numbers 4 and 9 give "MW_NR in(4,9)", which is used both to pick the samples
        // and to refresh the values.
        final String mwNrInClause = "MW_NR in" + getImportedMwNrs().stream().map(Objects::toString).collect(Collectors.joining(",", "(", ")"));
        final ViewModel probeModel = ViewModelGenerators.generateViewModel(getViewContext(), "PERLA_PROBE",
                                                       "exists (select 1 from PERLA_MESSWERT mw where p.prob_nr=mw.prob_nr and " + mwNrInClause
                                                       + ")");
        final AbstractBioMwModel mwModel = (AbstractBioMwModel) ViewModelGenerators.generateViewModel(getViewContext(), probeModel,
                                                                                                     "PERLA_MESSWERT_EDIT_MZB")
                .getBaseModel();
        // Every loaded sample row becomes a master row of the value model.
        mwModel.setMasterRows(IntStream.range(0, probeModel.getRowCount()).toArray());
        mwModel.refresh(mwNrInClause);
        IntStream.range(0, mwModel.getRowCount()).forEach(mwModel::update);
        new PerlaMesswertUpdater().updateBeforeStore(mwModel);
        try {
            mwModel.save(true);
        } catch (Exception exc) {
            // finish may only throw IOException, so save failures are wrapped in one.
            throw new IOException(exc);
        }
    }
}
