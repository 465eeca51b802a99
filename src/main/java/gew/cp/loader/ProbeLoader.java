/*
 * Loads ProbeData for a probe number by refreshing one measurement view with a probe filter and
 * reading every resulting row. The view model and its MesswertLoader are created lazily on the
 * first request and then reused. A repeated request for the most recently loaded probe returns it
 * again without a refresh.
 */
package gew.cp.loader;

import java.io.IOException;

import wfis.parber.LogHandler;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public final class ProbeLoader {

    private final String mwViewName;

    private final ViewContext viewContext;

    private final MesswertLoader.MwColumnNames columnNames;

    private MesswertLoader mwLoader;

    private ViewModel viewModel;

    private ProbeData lastData;

    /**
     * Read only when the model is generated, so a change made after the first getProbeData call
     * does not reach the loader.
     */
    private double factorBg = MesswertLoader.DEFAULT_FACTOR_BG;

    private final LogHandler logHandler;

    public ProbeLoader(LogHandler logHandler, ViewContext viewContext, String mwViewName, MesswertLoader.MwColumnNames columnNames) {
        this.viewContext = viewContext;
        this.mwViewName = mwViewName;
        this.columnNames = columnNames;
        this.logHandler = logHandler;
    }

    private void generateModel() {
        viewModel = ViewModelGenerators.generateViewModel(viewContext, mwViewName, true);
        mwLoader = new MesswertLoader(logHandler, viewModel, columnNames, factorBg);
    }

    public ProbeData getProbeData(long probeNr) throws IOException {

        if (viewModel == null) {
            generateModel();
        }

        if (lastData != null && lastData.getProbeNr() == probeNr) {
            return lastData;
        }

        final ProbeData data = new ProbeData(probeNr);

        synchronized (this) {
            // For probe 42 the restriction is M.PROB_NR=42. The refresh, the load and the cache
            // update run under one lock because they share the model.
            viewModel.refresh("M.PROB_NR=" + Long.toString(probeNr));
            data.loadFromModel(mwLoader);
            lastData = data;
        }

        return data;
    }

    public double getFactorBg() {
        return factorBg;
    }

    public void setFactorBg(double factorBg) {
        this.factorBg = factorBg;
    }

}
