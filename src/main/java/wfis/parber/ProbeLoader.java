/*
 * Loads and writes back the data of one probe through two views, one for measurements and one for
 * the probe itself. The view models are generated empty on the first getProbeData call and
 * afterwards refreshed per probe number. The last loaded ProbeData is kept, so repeated requests
 * for the same probe skip the database. storeMesswert and storeProbe write through the same
 * models, and refreshes and writes are synchronized on the loader.
 */
package wfis.parber;

import java.io.IOException;
import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Klasse zum Laden der fuer die nachtraegliche Berechnung der Parameterwerte relevanten Daten zu einer Probe.
 *
 */

public final class ProbeLoader {
    private final String mwViewName;
    private final String probeViewName;
    private final ViewContext viewContext;
    private final MesswertModelColumns mwViewColumnNames;
    private final MesswertModelColumns probeViewColumnNames;
    /**
     * mwLoader and both view models stay null until generateModels runs from getProbeData.
     */
    private MesswertLoader mwLoader;
    private ViewModel mwViewModel;
    private ViewModel probeViewModel;
    /**
     * Single-entry cache holding the most recently loaded probe.
     */
    private ProbeData lastData;

    public ProbeLoader(ViewContext viewContext, String mwViewName, String probeViewName, MesswertModelColumns mwColumnNames,
                MesswertModelColumns probeColumnNames) {
        this.viewContext = viewContext;
        this.mwViewName = mwViewName;
        this.probeViewName = probeViewName;
        this.mwViewColumnNames = mwColumnNames;
        this.probeViewColumnNames = probeColumnNames;
    }

    /**
     * Creates both models together, because getProbeData checks only mwViewModel before using
     * both.
     */
    private void generateModels() {
        generateMesswertModel();
        generateProbeModel();
    }

    private void generateMesswertModel() {
        mwViewModel = ViewModelGenerator.generator(viewContext).viewName(mwViewName).noData().generateViewModel();
        // Column positions are resolved against the new model before the loader is built with
        // them.
        mwViewColumnNames.initFor(mwViewModel);
        mwLoader = new MesswertLoader().setModel(mwViewModel).setColumns(mwViewColumnNames);
    }

    private void generateProbeModel() {
        probeViewModel = ViewModelGenerator.generator(viewContext).viewName(probeViewName).noData().generateViewModel();
        probeViewColumnNames.initFor(probeViewModel);
    }

    /**
     * Returns the cached ProbeData when the number matches; otherwise refreshes both views
     * filtered by probe number and builds a new ProbeData. The cache is replaced only after a
     * successful load, and an IOException from a refresh is rethrown as SQLException.
     */
    public ProbeData getProbeData(long probeNr) throws SQLException {
        if (mwViewModel == null) {
            generateModels();
        }

        // already loaded?
        if ((lastData != null) && (lastData.getProbeNr() == probeNr)) {
            return lastData;
        }

        ProbeData data = new ProbeData(probeNr);
        synchronized (this) {
            try {
                // load all messwert data
                mwViewModel.refresh(ViewModels.buildAndComparison(mwViewModel,
                ViewModels.Comparison.equal(mwViewColumnNames.getNameProbeNr(),probeNr)));

                // load the probe data
                probeViewModel.refresh(mwViewColumnNames.getNameProbeNr() + "=" + Long.toString(probeNr));

                data.loadAllFromModel(probeViewModel, probeViewColumnNames, mwViewModel, mwLoader);
                lastData = data;
            } catch (IOException exc) {
                throw new SQLException("Could not refresh probe data.",exc);
            }
        }

        return data;
    }

    /**
     * Reuses the row of an existing measurement for the same parameter or inserts a new row,
     * stores that row number on mwData, then writes it through the loader. getProbeData locks the
     * same monitor again, which Java allows because the lock is reentrant; a probe other than the
     * cached one is loaded first.
     */
    public void storeMesswert(MesswertData mwData) throws SQLException {
        synchronized (this) {
            int rowNr;
            ProbeData probeData = getProbeData(mwData.getProbeNr());
            MesswertData oldValue = probeData.getMw(mwData.getParameterNr());
            // The ProbeData is the cached one, so later lookups see the new measurement.
            probeData.setMw(mwData);
            if (oldValue == null) {
                rowNr = mwViewModel.insertRow();
            } else {
                rowNr = oldValue.getRowNr();
            }
            mwData.setRowNr(rowNr);
            mwLoader.storeMesswert(mwData);
        }
    }

    /**
     * Writes back only the calculation date and failure flag, and only for columns the probe view
     * has.
     */
    public void storeProbe(ProbeData probeData) throws SQLException {
        synchronized (this) {
            try {
                // Filtered with the probe-number column name of the measurement columns, as in
                // getProbeData, so the probe view needs a column of that name.
                probeViewModel.refresh(mwViewColumnNames.getNameProbeNr() + "=" + Long.toString(probeData.getProbeNr() ) );
                // Exactly one row is required; this SQLException is caught by the generic handler
                // below and rethrown as "Could not store data.".
                if (probeViewModel.getRowCount() != 1) {
                    throw new SQLException("Failed to load probe data.");
                }

                if (probeViewColumnNames.getColNrBerechnungDatum() > -1) {
                    probeViewModel.setValueAt(probeData.getBerechnungDate(), 0, probeViewColumnNames.getColNrBerechnungDatum());
                }
                if (probeViewColumnNames.getColNrBerechnungFail() > -1) {
                    probeViewModel.setValueAt(probeData.getBerechnungFail(), 0, probeViewColumnNames.getColNrBerechnungFail());
                }

                probeViewModel.save(true);
            } catch (IOException exc) {
                throw new SQLException("Could not refresh probe data.",exc);
            } catch (Exception exc) {
                throw new SQLException("Could not store data.",exc);
            }
        }
    }
}
