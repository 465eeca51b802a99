/*
 * Builds and exports PTI samples, each of which merges the partial samples of one combination
 * number (kombi_nr) into a single sample. upgrade works through the combinations one at a time.
 * For each, it fills row 0 of the probe model from the lowest-ranked partial sample, sums
 * individual counts per taxon and form over all partial samples into the target measurement model,
 * and saves the result. If no usable partial sample is found, it deletes the PTI sample and its
 * measurements by SQL instead. export gathers counts per sample and taxon for several combinations
 * and writes them to an XLSX file, with taxa as rows and samples as columns below a few header
 * rows. All models and keylists are created lazily, once per instance, by memoizing suppliers, so
 * every step refreshes a model before reading it and replaces what earlier steps loaded.
 */
package was;

import com.google.common.base.Suppliers;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import was.bio.AqemExport;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportModelWrapper;
import xcnf.exportPackage.ExportSaveFileDialog;
import xcnf.exportPackage.Exporters;

public class Pti {

    /**
     * Written by fillData as the cell value when a sample column has no count for a taxon.
     */
    private static final Long NULL_VAL = Long.valueOf(0L);

    private final ViewContext context;

    /**
     * Checked exception with a German message; updateProbeValues throws it when no single sampling
     * event can be assigned, and because upgrade saves only at its end, nothing is saved for that
     * combination.
     */
    protected static final class PtiException extends Exception {

        private static final long serialVersionUID = 1L;

        public PtiException(String message) {
            super(message);
        }
    }

    /**
     * Model of the PTI sample itself, with the user where clause cleared in the view description;
     * upgrade only ever works on its row 0.
     */
    private final Supplier<ViewModel> probeModelSupplier = Suppliers //
            .memoize( //
                    () -> ViewModelGenerators.generateViewModel(getViewContext(), "OFW_PROBE", true, (ctx, vd) -> vd
                            .setUsrWhere(null)));

    /**
     * Template model over the same OFW_PROBE view as the probe model, keeping the user where
     * clause; because both use one view, copyValuesToProbeModel can use a column index of one
     * model in the other.
     */
    protected final Supplier<ViewModel> tplModelSupplier = Suppliers //
            .memoize( //
                    () -> ViewModelGenerators.generateViewModel(getViewContext(), "OFW_PROBE", true));

    /**
     * Taxa keylist, used to follow DV_NR_NEU renames and to look up taxon names for the export
     * rows.
     */
    private final Supplier<Keylist> taxaKeylistSupplier = Suppliers //
            .memoize( //
                    () -> getViewContext().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA"));

    private final Supplier<ViewModel> taxaModelSupplier = Suppliers //
            .memoize( //
                    () -> taxaKeylistSupplier.get().getBaseModel());

    /**
     * Measurements of the partial samples, with enableShowReplace and enableCheckUnique switched
     * off; upgrade and export both refresh and read this one shared instance.
     */
    private final Supplier<ViewModel> srcMwModelSupplier = Suppliers //
            .memoize( //
                    () -> {
                        final ViewModel srcMwModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_MESSWERT", true);

                        ((AbstractBioMwModel) srcMwModel.getBaseModel()).enableShowReplace(false);

                        ((AbstractBioMwModel) srcMwModel.getBaseModel()).enableCheckUnique(false);

                        return srcMwModel;
                    });

    /**
     * Measurements of the PTI sample, with the user where clause cleared; upgrade inserts, updates
     * and deletes rows here and saves them last.
     */
    private final Supplier<ViewModel> dstMwModelSupplier = Suppliers //
            .memoize( //
                    () -> {
                        final ViewModel dstMwModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_MESSWERT", true, (vc, vd) -> vd
                                .setUsrWhere(null));

                        ((AbstractBioMwModel) dstMwModel.getBaseModel()).enableShowReplace(false);

                        return dstMwModel;
                    });

    /**
     * Sampling events, only refreshed, filled and saved on GEQUA systems.
     */
    private final Supplier<ViewModel> probeNahmeModelSupplier = Suppliers //
            .memoize( //
                    () -> ViewModelGenerators.generateViewModel(getViewContext(), "GEW_PROBENAHME"));

    /**
     * Partial-sample links of a combination, used by the FAQHYD branch to choose the sampling
     * event.
     */
    private final Supplier<ViewModel> ofwZtKombiProbeModelSupplier = Suppliers //
            .memoize( //
                    () -> ViewModelGenerators.generateViewModel(getViewContext(), "OFW_ZT_KOMBI_PROBE"));

    /**
     * The context is the only constructor state; every supplier reaches it lazily through
     * getViewContext.
     */
    protected Pti(ViewContext ctx) {
        context = ctx;
    }

    /**
     * Mutable accumulator, so a map entry can be added to in place without putting it back; sum
     * starts at 0.
     */
    private static final class Count {

        double sum;

        Count() {
            // NOP
        }
    }

    /**
     * Processes the numbers in array order; each call saves its own combination, so an exception
     * stops the loop but leaves earlier combinations saved. Returns null only to satisfy the Void
     * type.
     */
    public final Void upgrade(Object[] kombiNrs) throws Exception {
        for (final Object kombiNr : kombiNrs) {
            upgrade(kombiNr);
        }
        return null;
    }

    /**
     * Keeps a row only when BIOKOMPONENTE_NR has one of its two lowest bits set: 5 (binary 101)
     * gives 1 and is kept, 4 (binary 100) gives 0 and is skipped, and null is skipped.
     */
    private static boolean skipTaxon(ViewModel viewModel, int row) {
        final Integer biok = ViewModels.getValueAt(viewModel, row, "BIOKOMPONENTE_NR", Integer.class);
        return (biok == null) || ((biok.intValue() & 0x3) == 0);
    }

    /**
     * Maps "taxon/form" to the row index of each existing measurement of the PTI sample, e.g.
     * taxon 4711 with FORM_NR null gives "4711/null"; if two rows share a key, the later row's
     * index wins.
     */
    private Map<String, Integer> makeDstKeyRowMap(Object kombiNr) throws IOException {
        final Map<String, Integer> dstKeyRowMap = new HashMap<>();
        final ViewModel dstMwModel = dstMwModelSupplier.get();
        dstMwModel.refresh("M.PROB_NR in (select prob_nr from ofw_probe where kombi_nr=" + kombiNr
                + ") and m.original is not null");
        final int dstRows = dstMwModel.getRowCount();
        for (int row = 0; row < dstRows; row++) {
            final Integer taxonName = ViewModels.getValueAt(dstMwModel, row, "TAXON_NAME", Integer.class);
            final Object formNr = ViewModels.getValueAt(dstMwModel, row, "FORM_NR");
            final String key = taxonName.toString() + "/" + formNr;
            dstKeyRowMap.put(key, Integer.valueOf(row));
        }
        return dstKeyRowMap;
    }

    /**
     * Rebuilds one PTI sample and returns the number of distinct partial samples that had at least
     * one loaded measurement row.
     */
    private int upgrade(Object kombiNr) throws Exception {

        final ViewModel probeModel = probeModelSupplier.get();
        // Inserting a blank row when no PTI sample exists guarantees that row 0 exists for all
        // later steps.
        probeModel.refresh("P.KOMBI_NR=" + kombiNr);
        if (probeModel.getRowCount() == 0) {
            probeModel.insertRow();
        }
        // PROB_NR is read before updateProbe, because updateProbe may delete row 0 and deleteProbe
        // still needs the number to remove stored rows.
        final Object probNr = ViewModels.getValueAt(probeModel, 0, "PROB_NR");
        // True means there is no partial sample, or the chosen one is not in the template model.
        if (updateProbe(kombiNr)) {
            // Keine Probenahme gefunden
            deleteProbe(probNr);
            return 0;
        }

        // Built before the source loop, because new target rows are registered in this map as they
        // are inserted.
        final Map<String, Integer> dstKeyRowMap = makeDstKeyRowMap(kombiNr);

        final ViewModel srcMwModel = srcMwModelSupplier.get();
        srcMwModel.refresh("M.PROB_NR in (select prob_nr from ofw_zt_kombi_probe where kombi_nr=" + kombiNr
                + ") and m.original is not null");
        // srcHt sums individuals per "taxon/form" key; countedProben collects the partial-sample
        // numbers that become the divisor for the mean.
        final Map<String, Count> srcHt = new HashMap<>();
        final Set<Long> countedProben = new HashSet<>();

        // Prefers the partial-sample count column and falls back to INDIVIDUEN when the view lacks
        // it.
        int srcIndividuenIndex = srcMwModel.findColumn("INDIVIDUEN_TEILPROBE");
        if (srcIndividuenIndex < 0) {
            srcIndividuenIndex = srcMwModel.findColumn("INDIVIDUEN");
        }

        final int srcRows = srcMwModel.getRowCount();
        for (int srcRow = 0; srcRow < srcRows; srcRow++) {
            final Long pnr = ViewModels.getValueAt(srcMwModel, srcRow, "PROB_NR", Long.class);
            // Added before the skip checks, so a partial sample counts toward the divisor even
            // when all of its rows are skipped.
            countedProben.add(pnr);
            if (skipTaxon(srcMwModel, srcRow)) {
                continue;
            }
            final Number individuen = (Number) srcMwModel.getValueAt(srcRow, srcIndividuenIndex);
            if (individuen == null) {
                continue;
            }
            // Originaltaxon neu setzen, evtl. vorher updatetes taxon ersetzen.
            final Integer originalTaxonName = ViewModels.getValueAt(srcMwModel, srcRow, "TAXON_NAME", Integer.class);
            // Setting null and then the original value makes the model take the taxon again; the
            // value read back afterwards, which may differ from the original, is what forms the
            // key.
            ViewModels.setValueAt(srcMwModel, null, srcRow, "TAXON_NAME");
            ViewModels.setValueAt(srcMwModel, originalTaxonName, srcRow, "TAXON_NAME");
            final Integer updatedTaxonName = ViewModels.getValueAt(srcMwModel, srcRow, "TAXON_NAME", Integer.class);
            // Ohne gültiges Taxon überspringen.
            if ((updatedTaxonName == null) || (updatedTaxonName.intValue() == 0)) {
                continue;
            }
            final Object formNr = ViewModels.getValueAt(srcMwModel, srcRow, "FORM_NR");
            final String key = updatedTaxonName.toString() + "/" + formNr; // updatedTaxonName ist immer der Key
            // Only the first occurrence of a key runs this lambda, which adds a target row unless
            // the PTI sample already has one for that key; e.g. "4711/2" seen twice inserts at
            // most one row and sums both counts.
            Count count = srcHt.computeIfAbsent(key, k -> {
                dstKeyRowMap.computeIfAbsent(key, kdst -> Integer.valueOf(insertRow(probNr, updatedTaxonName, formNr)));
                return new Count();
            });
            count.sum += individuen.doubleValue();
        }

        // removeRows runs after updateCounts and deletes every target row whose key no kept source
        // row produced.
        updateCounts(srcHt, countedProben.size());
        removeRows(srcHt, dstKeyRowMap);

        // The sampling event (GEQUA only) is saved first, then the probe row, then its
        // measurements.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            probeNahmeModelSupplier.get().save(false);
        }
        probeModel.save(false);
        dstMwModelSupplier.get().save(false);

        return countedProben.size();
    }

    /**
     * Walks target rows from the last to the first, so deleting a row does not shift the indices
     * of rows still to be visited; the row deleted is the one dstKeyRowMap holds for the key.
     */
    private void removeRows(Map<String, Count> srcHt, Map<String, Integer> dstKeyRowMap) {
        final ViewModel dstMwModel = dstMwModelSupplier.get();
        final int dstRows = dstMwModel.getRowCount();
        for (int i = dstRows - 1; i >= 0; i--) {
            final Integer taxonName = ViewModels.getValueAt(dstMwModel, i, "TAXON_NAME", Integer.class);
            final Object formNr = ViewModels.getValueAt(dstMwModel, i, "FORM_NR");
            final String key = taxonName.toString() + "/" + formNr;
            if (!srcHt.containsKey(key)) {
                final Integer row = dstKeyRowMap.get(key);
                dstMwModel.deleteRow(row.intValue());
            }
        }
    }

    /**
     * Writes each summed count into its target row; e.g. a sum of 12 over 3 partial samples stores
     * 4.0, except on FAQHYD, which stores the plain sum 12.0. probCount is at least 1 whenever
     * srcHt has entries.
     */
    private void updateCounts(Map<String, Count> srcHt, int probCount) {
        final ViewModel dstMwModel = dstMwModelSupplier.get();
        final int dstRows = dstMwModel.getRowCount();
        for (int dstRow = 0; dstRow < dstRows; dstRow++) {
            final Integer taxonName = ViewModels.getValueAt(dstMwModel, dstRow, "TAXON_NAME", Integer.class);
            final Object formNr = ViewModels.getValueAt(dstMwModel, dstRow, "FORM_NR");
            final String key = taxonName.toString() + "/" + formNr;

            final Count count = srcHt.get(key);
            if (count != null) {
                boolean isFaqhyd = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD;
                Object ind = isFaqhyd
                        ? Double.valueOf(count.sum)
                        : Double.valueOf(count.sum / probCount);
                // Every updated row gets DIMENSION_NR 8, the same value updateProbeValues writes
                // into the probe.
                ViewModels.setValueAt(dstMwModel, Integer.valueOf(8), dstRow, "DIMENSION_NR");
                ViewModels.setValueAt(dstMwModel, ind, dstRow, "MESSWERT");
                ViewModels.setValueAt(dstMwModel, ind, dstRow, "INDIVIDUEN");
            }
        }
    }

    /**
     * Returns true after deleting probe row 0 when no template can be found; otherwise fills row 0
     * from the template and returns false.
     */
    private boolean updateProbe(Object kombiNr) throws SQLException, IOException, PtiException {

        ViewModel probeModel = probeModelSupplier.get();
        //
        // Probe mit der kleinsten Rang-Nr. verwenden.
        //
        final String sql = "select prob_nr from (select prob_nr from ofw_zt_kombi_probe where kombi_nr=? order by rang) where rownum=1";
        final Optional<Long> probNr = SqlExecutor
                .selectOptionalValue(
                        getViewContext().getDataSource(), //
                        sql,
                        Long.class,
                        new Object[] { kombiNr });
        if (!probNr.isPresent()) {
            probeModel.deleteRow(0);
            return true;
        }
        final ViewModel tplModel = tplModelSupplier.get();
        // Loads all partial samples of the combination; copyValuesToProbeModel compares across all
        // of them, not only the chosen row.
        tplModel.refresh("P.PROB_NR in (select prob_nr from ofw_zt_kombi_probe where kombi_nr=" + kombiNr + ")");
        int row = -1;
        final int rows = tplModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Long tplProbNr = ViewModels.getValueAt(tplModel, i, "PROB_NR", Long.class);
            if (tplProbNr.equals(probNr.get())) {
                row = i;
                break;
            }
        }
        // Also covers a chosen number that the template model's user where clause filtered out.
        if ((tplModel.getRowCount() == 0) || (row == -1)) {
            probeModel.deleteRow(0);
            return true;
        }

        // Read before copying, because the copy may overwrite PROB_NR; updateProbeValues writes
        // this value back first.
        final Object newProbNr = ViewModels.getValueAt(probeModel, 0, "PROB_NR");

        copyValuesToProbeModel(row);
        updateProbeValues(newProbNr, kombiNr, row);
        return false;
    }

    /**
     * Copies a template column into probe row 0 only when every partial sample has the same
     * non-null value there; e.g. depths 2,2,2 give 2, while 2,3,2 or a null in the chosen row give
     * null.
     */
    private void copyValuesToProbeModel(int row) {
        final ViewModel probeModel = probeModelSupplier.get();
        final ViewModel tplModel = tplModelSupplier.get();
        final int columns = probeModel.getColumnCount();
        for (int column = 0; column < columns; column++) {
            final AbstractColumnDesc columnDesc = probeModel.getColumnDesc(column);
            // PNST_NR is not copied, so a value already on the PTI sample survives and
            // updateProbeValues fills it only when null.
            if (!columnDesc.importable || "PNST_NR".equals(columnDesc.getColumnName())) {
                continue;
            }
            Object value = tplModel.getValueAt(row, column);
            final int columnIndex = column;
            // anyMatch also compares the chosen row with itself, which is harmless, because that
            // comparison never differs.
            boolean setToNull = (value == null)
                    || IntStream
                            .range(0, tplModel.getRowCount())
                            .mapToObj(rowIndex -> tplModel.getValueAt(rowIndex, columnIndex)) //
                            .anyMatch(tplValue -> !Objects.equals(value, tplValue));
            probeModel.setValueAt(setToNull ? null : value, 0, column);
        }
    }

    /**
     * Overwrites fixed fields of probe row 0 and assigns a sampling event; tplModel must still
     * hold the rows loaded by updateProbe when this is called.
     */
    private void updateProbeValues(final Object newProbNr, final Object kombiNr, int row) throws PtiException,
            SQLException, IOException {

        ViewModel probeModel = probeModelSupplier.get();
        ViewModels.setValueAt(probeModel, newProbNr, 0, "PROB_NR");

        // GEQUA always sets area 0 and FAQHYD always 1.0; other systems set only missing values,
        // defaulting area to 1.0 and LABOR_FAKTOR to 30.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            ViewModels.setValueAt(probeModel, Double.valueOf(0), 0, "BEPROBTE_FLAECHE");
        } else if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
            ViewModels.setValueAt(probeModel, Double.valueOf(1.00), 0, "BEPROBTE_FLAECHE");
        } else {
            if (ViewModels.getValueAt(probeModel, 0, "BEPROBTE_FLAECHE") == null) {
                ViewModels.setValueAt(probeModel, Double.valueOf(1.00), 0, "BEPROBTE_FLAECHE");
            }
            if (ViewModels.getValueAt(probeModel, 0, "LABOR_FAKTOR") == null) {
                ViewModels.setValueAt(probeModel, Integer.valueOf(30), 0, "LABOR_FAKTOR");
            }
        }
        ViewModel tplModel = tplModelSupplier.get();
        Object mstNr = ViewModels.getValueAt(tplModel, row, "MST_NR");
        ViewModels.setValueAt(probeModel, mstNr, 0, "MST_NR");

        // Null unless the existing PTI sample already had one, because the copy skipped this
        // column.
        if (ViewModels.getValueAt(probeModel, 0, "PNST_NR") == null) {
            Object pnstNr = retrievePnstNr(row);
            ViewModels.setValueAt(probeModel, pnstNr, 0, "PNST_NR");
        }

        Object datum = ViewModels.getValueAt(tplModel, row, "DATUM");
        ViewModels.setValueAt(probeModel, datum, 0, "DATUM");
        ViewModels.setValueAt(probeModel, Integer.valueOf(8), 0, "DIMENSION_NR");
        ViewModels.setValueAt(probeModel, "PTI-Probe", 0, "BEMERKUNG");
        // Status and the PTI flag are set with setValueAtQuietly, while the other fields use
        // setValueAt.
        ViewModels.setValueAtQuietly(probeModel, Integer.valueOf(1), 0, "PROB_STATUS_NR");
        ViewModels.setValueAt(probeModel, kombiNr, 0, "KOMBI_NR");
        ViewModels.setValueAtQuietly(probeModel, Boolean.TRUE, 0, "PTI");

        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            //
            // MZB-Probenahme zu Messstelle und Datum suchen oder anlegen und deren 'PN_NR' in die Probe eintragen.
            //
            final ViewModel probeNahmeModel = probeNahmeModelSupplier.get();
            // DATUM must be a java.util.Date for the cast; the filter matches sampling events of
            // the same station, biok 3 and date.
            probeNahmeModel.refresh("p.mst_nr=" + mstNr + " and p.biok_nr=3 and p.datum= "
                    + SqlTools.toSQLDate((Date) datum));
            if (probeNahmeModel.getRowCount() == 0) {
                // Keine Probenahme, neue anlegen
                final int pnRow = probeNahmeModel.insertRow();
                ViewModels.setValueAt(probeNahmeModel, mstNr, pnRow, "MST_NR");
                ViewModels.setValueAt(probeNahmeModel, datum, pnRow, "DATUM");
                ViewModels.setValueAt(probeNahmeModel, Integer.valueOf(3), pnRow, "BIOK_NR");
                Object pnNr = ViewModels.getValueAt(probeNahmeModel, pnRow, "PN_NR");
                ViewModels.setValueAt(probeModel, pnNr, 0, "PN_NR");
            } else if (probeNahmeModel.getRowCount() == 1) {
                // Probenahme gefunden
                Object pnNr = ViewModels.getValueAt(probeNahmeModel, 0, "PN_NR");
                ViewModels.setValueAt(probeModel, pnNr, 0, "PN_NR");
            } else {
                // Mehr als eine Probenahme gefunden
                final StringBuilder message = new StringBuilder(
                        "Es wurden mehrere potentielle MZB-Probenahmen gefunden, Zuordnung nicht möglich! Probenahme-Nummern:");
                // Lists every candidate PN_NR in the message; the throw leaves the loaded models
                // unsaved.
                for (int i = 0; i < probeNahmeModel.getRowCount(); i++) {
                    message.append(' ').append((Object) ViewModels.getValueAt(probeNahmeModel, i, "PN_NR"));
                }
                throw new PtiException(message.toString());
            }
        }
        // Refreshes tplModel once per partial sample, so after this branch tplModel no longer
        // holds the template rows and row no longer indexes them.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
            //
            // Die Probenahme der Teilprobe mit dem ältesten Datum verwenden.
            //
            ViewModel ofwZtKomiProbeModel = ofwZtKombiProbeModelSupplier.get();
            ofwZtKomiProbeModel.refresh("zt.kombi_nr=" + kombiNr);
            final int rows = ofwZtKomiProbeModel.getRowCount();
            // Starting at the largest possible date lets the first sample always win; strict
            // before keeps the first of several equal dates, e.g. dates 5, 3, 3 choose the second
            // sample.
            Date minimumDate = new Date(Long.MAX_VALUE);
            Object pnNr = null;
            for (int i = 0; i < rows; i++) {
                Object probNr = ViewModels.getValueAt(ofwZtKomiProbeModel, i, "PROB_NR");
                ViewModel ofwProbeModel = tplModelSupplier.get();
                ofwProbeModel.refresh("p.prob_nr=" + probNr);
                Date datumProbeI = (Date) ViewModels.getValueAt(ofwProbeModel, 0, "DATUM");
                if (datumProbeI.before(minimumDate)) {
                    minimumDate = datumProbeI;
                    pnNr = ViewModels.getValueAt(ofwProbeModel, 0, "PN_NR");
                }
            }
            // Also reached when the combination has no link rows, or when the earliest sample has
            // no PN_NR.
            if (pnNr == null) {
                String message = "Es wurde keine passende Probenahme gefunden, Zuordnung nicht möglich!";
                throw new PtiException(message);
            }
            ViewModels.setValueAt(probeModel, pnNr, 0, "PN_NR");
        }
    }

    /**
     * Overridable hook; by default it takes PNST_NR from the chosen template row.
     */
    protected Object retrievePnstNr(int row) throws PtiException, SQLException {
        return ViewModels.getValueAt(tplModelSupplier.get(), row, "PNST_NR");
    }

    /**
     * Deletes the measurements before the sample row, both by direct SQL outside the view models.
     */
    private void deleteProbe(Object probNr) throws SQLException {
        final String deleteMesswert = "delete from ofw_messwert where prob_nr=?";
        SqlExecutor.executeCmd(context, deleteMesswert, new Object[] { probNr });

        final String deleteProbe = "delete from ofw_probe where prob_nr=?";
        SqlExecutor.executeCmd(context, deleteProbe, new Object[] { probNr });
    }

    /**
     * Appends a target measurement row with fixed defaults and the given sample, taxon and form,
     * and returns its index for dstKeyRowMap.
     */
    private int insertRow(Object probNr, Object taxonName, Object formNr) {
        final ViewModel dstMwModel = dstMwModelSupplier.get();
        final int newRow = dstMwModel.insertRow();
        ViewModels.setValueAt(dstMwModel, probNr, newRow, "PROB_NR");
        ViewModels.setValueAt(dstMwModel, Integer.valueOf(3), newRow, "GESCHLECHT_NR");
        ViewModels.setValueAt(dstMwModel, Integer.valueOf(5), newRow, "VITALITAET_NR");
        ViewModels.setValueAt(dstMwModel, Integer.valueOf(8), newRow, "DIMENSION_NR");
        ViewModels.setValueAt(dstMwModel, formNr, newRow, "FORM_NR");
        ViewModels.setValueAt(dstMwModel, taxonName, newRow, "TAXON_NAME");
        return newRow;
    }

    /**
     * ptiProbNrs, wrrlTypNrs, altWrrlTypNrs and wrrlNutzungNrs are parallel to kombiNrs and read
     * at the same index, so none may be shorter.
     */
    final void export(
            final boolean exportNutzungHMWB,
            Object[] kombiNrs,
            Object[] ptiProbNrs,
            Object[] wrrlTypNrs,
            Object[] altWrrlTypNrs,
            Object[] wrrlNutzungNrs) throws IOException, SQLException {

        final ExportFileDialog fileDialog = new ExportSaveFileDialog(context);
        // Leaves XLSX as the only selectable filter.
        fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
        fileDialog.addChoosableFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
        fileDialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);

        String exportFileName = fileDialog.getExportFilePath();
        // A null path means the dialog was cancelled, and nothing is exported.
        if (exportFileName == null) {
            return;
        }

        final ViewModel data = makeDataModelHeader(exportNutzungHMWB);

        final ViewModel srcMwModel = srcMwModelSupplier.get();

        int individuenIndex = srcMwModel.findColumn("INDIVIDUEN_TEILPROBE");
        if (individuenIndex < 0) {
            individuenIndex = srcMwModel.findColumn("INDIVIDUEN");
        }

        // One map per combination, from sample key to a map from taxon to summed count.
        @SuppressWarnings("unchecked")
        final Map<String, Map<Integer, Count>>[] probMaps = new Map[kombiNrs.length];
        final Set<Integer> taxaAsDvSet = new HashSet<>();

        for (int nr = 0; nr < kombiNrs.length; nr++) {
            final Object kombiNr = kombiNrs[nr];
            Object wrrlTypNr = wrrlTypNrs[nr];
            Object altWrrlTypNr = altWrrlTypNrs[nr];

            probMaps[nr] = new HashMap<>();

            //
            // Hole alle zulässigen Messwerte einer Kombiprobe
            //
            srcMwModel.refresh("m.prob_nr in (select prob_nr from ofw_zt_kombi_probe where kombi_nr=" + kombiNr
                    + ") and m.original is not null");

            // When only the alternative type is set, it becomes the main type and the double
            // counting below is skipped; with neither set, -1 is used.
            if (wrrlTypNr == null) {
                if (altWrrlTypNr != null) {
                    wrrlTypNr = altWrrlTypNr;
                    altWrrlTypNr = null;
                } else {
                    wrrlTypNr = Integer.valueOf(-1);
                }
            }

            final int rows = srcMwModel.getRowCount();
            for (int i = 0; i < rows; i++) {
                final Number individuen = (Number) srcMwModel.getValueAt(i, individuenIndex);
                if (individuen == null) {
                    continue;
                }

                Integer dvNr = ViewModels.getValueAt(srcMwModel, i, "TAXON_NAME", Integer.class);

                if ((dvNr == null) || (dvNr.intValue() == 0)) {
                    continue;
                }
                // Counts are collected under the newest taxon of the rename chain.
                dvNr = getTaxonNeu(dvNr);
                if (AqemExport.canSkipDeg(srcMwModel, i)) {
                    continue;
                }
                // Without an alternative type, the key is the bare sample number.
                String probNr = ViewModels.getValueAt(srcMwModel, i, "PROB_NR").toString();
                //
                // Wenn ein Wrrl-Typ und ein alternativer Wrrl-Typ definiert ist,
                // dann werden die Messwerte für zwei unterschiedliche Proben gepseichert.
                //
                if (altWrrlTypNr != null) {
                    // With two types, every measurement is counted twice, under "code:number" for
                    // each type; e.g. sample 17 with type codes X and Y adds to keys "X:17" and
                    // "Y:17".
                    probNr = getWrrlTypAstericsCode(wrrlTypNr) + ":" + probNr;
                }
                Map<Integer, Count> countMap = probMaps[nr].computeIfAbsent(probNr, key -> new HashMap<>());
                Count count = countMap.computeIfAbsent(dvNr, key -> new Count());
                count.sum += individuen.doubleValue();
                taxaAsDvSet.add(dvNr);

                //
                // Wenn ein Wrrl-Typ und ein alternativer Wrrl-Typ definiert ist,
                // dann werden die Messwerte für zwei unterschiedliche Proben gepseichert.
                //
                if (altWrrlTypNr != null) {
                    probNr = ViewModels.getValueAt(srcMwModel, i, "PROB_NR").toString();
                    probNr = getWrrlTypAstericsCode(altWrrlTypNr) + ":" + probNr;
                    countMap = probMaps[nr].computeIfAbsent(probNr, key -> new HashMap<>());
                    count = countMap.computeIfAbsent(dvNr, key -> new Count());
                    count.sum += individuen.doubleValue();
                    taxaAsDvSet.add(dvNr);
                }

            }
        }

        // Taxon rows are appended after the header rows in the set's iteration order; fillData
        // walks the same unchanged set, so its rows line up with these.
        final Keylist taxaKeylist = taxaKeylistSupplier.get();
        for (Integer dvNr : taxaAsDvSet) {
            int newRow = data.insertRow();
            data.setValueAt(dvNr, newRow, 0);
            final Object taxonName = taxaKeylist.getValue(dvNr);
            data.setValueAt(taxonName, newRow, 1);
        }
        for (int nr = 0; nr < kombiNrs.length; nr++) {
            Object ptiProbNr = ptiProbNrs[nr];
            Object wrrlTypNr = wrrlTypNrs[nr];
            Object altWrrlTypNr = altWrrlTypNrs[nr];
            Object wrrlNutzungNr = wrrlNutzungNrs[nr];
            // Repeats only the swap from the first loop; when both types are null, wrrlTypNr stays
            // null here instead of -1.
            if ((wrrlTypNr == null) && (altWrrlTypNr != null)) {
                wrrlTypNr = altWrrlTypNr;
                altWrrlTypNr = null;
            }

            final Map<String, Map<Integer, Count>> probMap = probMaps[nr];
            // Sorted keys fix the column order, and countMaps is built in that same order, so
            // column i holds countMaps[i].
            final String[] keys = probMap.keySet().stream().sorted().toArray(String[]::new);
            @SuppressWarnings("unchecked")
            final Map<Integer, Count>[] countMaps = (Map<Integer, Count>[]) Arrays //
                    .stream(keys) //
                    .map(key -> probMap.get(key)) //
                    .toArray(Map[]::new);
            // Taken before addDataModel appends this combination's columns, so it is the index of
            // its first column.
            final int baseCol = data.getColumnCount();
            addDataModel(exportNutzungHMWB, data, keys, ptiProbNr, wrrlTypNr, altWrrlTypNr, wrrlNutzungNr);
            fillData(data, countMaps, taxaAsDvSet, baseCol, exportNutzungHMWB);
        }

        // Writes the filled data model as an XLSX file to the chosen path.
        Exporters.buildXlsxExport(exportFileName, createExpParameterModel(), new ExportModelWrapper(data)).export();
    }

    /**
     * Strips an optional "code:" prefix before the lookup; when the query yields no value the area
     * is 1.25.
     */
    private double getFlaeche(String probNr) throws SQLException {
        final int pos = probNr.indexOf(':');
        if (pos != -1) {
            probNr = probNr.substring(pos + 1);
        }
        final String sql = "select beprobte_flaeche from ofw_probe where prob_nr=?";
        return SqlExecutor
                .selectOptionalValue(
                        getViewContext().getDataSource(), //
                        sql,
                        Double.class,
                        new Object[] { probNr })
                .orElse(Double.valueOf(1.25))
                .doubleValue();
    }

    /**
     * Two columns, DINNo and Taxon_Name, followed by header rows whose labels sit in column 0:
     * type, PTI id, area, and, only when exportNutzungHMWB is set, HMWB usage; fillData starts the
     * taxa after these rows.
     */
    private ViewModel makeDataModelHeader(final boolean exportNutzungHMWB) {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[2];
        cds[0] = new ColumnDescLong("DINNo");
        cds[0].columnIndex = 0;
        cds[0].columnLabel = "DINNo";
        cds[0].exportPresent = true;
        cds[0].columnExportWidth = 88;

        cds[1] = new ColumnDescLong("Taxon_Name");
        cds[1].columnIndex = 1;
        cds[1].columnLabel = "Taxon_Name";
        cds[1].exportPresent = true;
        cds[1].columnExportWidth = 200;

        final SimpleViewModel model = new SimpleViewModel(context);
        model.setColumnDesc(null, cds);
        model.init(0);

        final ViewDesc viewDesc = ViewDesc.builder() //
                .viewName("DataModel")
                .build();
        model.setViewDesc(viewDesc);

        int row = model.insertRow();
        model.setValueAt("Gewässertyp", row, 0);
        row = model.insertRow();
        model.setValueAt("PTI-Kennung", row, 0);
        row = model.insertRow();
        model.setValueAt("PTI-Fläche", row, 0);

        if (exportNutzungHMWB) {
            row = model.insertRow();
            model.setValueAt("Nutzung HMWB", row, 0);
        }
        return model;
    }

    /**
     * Without an alternative type, returns the key itself, e.g. "17"; with equal types, the code
     * of the type; otherwise the part before ':', e.g. "X:17" gives "X".
     */
    private String retrieveCode(String[] key, int keyIndex, Object altWrrlTypNr, Object wrrlTypNr) {
        String code = key[keyIndex];
        if (altWrrlTypNr != null) {
            if (wrrlTypNr.equals(altWrrlTypNr)) {
                code = Objects.toString(getWrrlTypAstericsCode(wrrlTypNr));
            } else {
                code = key[keyIndex];
                final int pos = code.indexOf(':');
                if (pos != -1) {
                    code = code.substring(0, pos);
                }
            }
        }
        return code;
    }

    /**
     * Appends one column per sample key, named code plus ":" plus PTI sample number, e.g. key "17"
     * with PTI sample 900 gives "17:900".
     */
    private void addColumns(
            final ViewModel data,
            final String[] key,
            Object altWrrlTypNr,
            Object wrrlTypNr,
            Object ptiProbNr) {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[key.length];
        final int cols = data.getColumnCount();
        for (int k = 0; k < cds.length; k++) {
            final String code = retrieveCode(key, k, altWrrlTypNr, wrrlTypNr);
            final String columnName = (code != null) ? code + ":" + ptiProbNr : Objects.toString(ptiProbNr);
            cds[k] = buildColumnToAdd(columnName);
            cds[k].columnIndex = cols + k;
            cds[k].columnLabel = columnName;
            cds[k].exportPresent = true;
            cds[k].columnExportWidth = 80;
        }
        data.addColumns(cds);
    }

    /**
     * Overridable hook for the column type of sample columns; ColumnDescLong by default.
     */
    protected AbstractColumnDesc buildColumnToAdd(String columnName) {
        return new ColumnDescLong(columnName);
    }

    /**
     * Adds the sample columns and fills header rows 0 to 3 for each of them.
     */
    private void addDataModel(
            boolean exportNutzungHMWB,
            ViewModel data,
            String[] key,
            Object ptiProbNr,
            Object wrrlTypNr,
            Object altWrrlTypNr,
            Object wrrlNutzungNr) throws SQLException {
        final int cols = data.getColumnCount();
        addColumns(data, key, altWrrlTypNr, wrrlTypNr, ptiProbNr);
        final int newCols = data.getColumnCount();
        final Object astericsCode = getWrrlTypAstericsCode(wrrlTypNr);
        for (int k = cols; k < newCols; k++) {
            //
            // Wenn kein alternativer Wrrl-Typ, dann ein Messwert-Satz, und da wird der
            // übergebene Typ genommen, sonst hat jeder Messwert-Satz einen eigenen Typ.
            //
            if (altWrrlTypNr == null) {
                // Without an alternative type, every column of the combination gets the main
                // type's code; otherwise each column gets the prefix of its own key.
                data.setValueAt(astericsCode, 0, k);
            } else {
                String code = key[k - cols];
                final int pos = code.indexOf(':');
                if (pos != -1) {
                    code = code.substring(0, pos);
                }
                data.setValueAt(code, 0, k);
            }
            data.setValueAt(ptiProbNr, 1, k);
            // Area is looked up per sample column, so two columns of one sample under two types
            // show the same area.
            final double flaeche = getFlaeche(key[k - cols]);
            data.setValueAt(Double.valueOf(flaeche), 2, k);
            if (exportNutzungHMWB) {
                data.setValueAt(getWrrlNutzungAstericsCode(wrrlNutzungNr), 3, k);
            }
        }
    }

    /**
     * Fills one row per taxon from row 3, or row 4 with the HMWB row, into the columns from
     * baseCol on.
     */
    private void fillData(
            final ViewModel data,
            final Map<Integer, Count>[] countMaps,
            final Set<Integer> dvHt,
            int baseCol,
            boolean exportNutzungHMWB) {
        int nextRow = exportNutzungHMWB ? 4 : 3;
        for (final Integer key : dvHt) {
            for (int i = 0; i < countMaps.length; i++) {
                final Count count = countMaps[i].get(key);
                // A missing taxon gives NULL_VAL; otherwise sumToStore converts the sum.
                Object value = (count == null) ? NULL_VAL : sumToStore(count.sum);
                data.setValueAt(value, nextRow, baseCol + i);
            }
            nextRow++;
        }
    }

    /**
     * Overridable; by default the sum goes to Utilities.roundDouble with 0 and is cast to long,
     * e.g. 12.0 becomes 12.
     */
    protected Number sumToStore(double sum) {
        return Long.valueOf((long) Utilities.roundDouble(sum, 0));
    }

    /**
     * Export parameters passed to the XLSX exporter, with two CSV settings set on row 0.
     */
    private ViewModel createExpParameterModel() {

        final ViewModel expParameter = ViewModelGenerator //
                .generator(context) //
                .viewName("XCNF_EXP_PARAMETER") //
                .generateViewModel();
        ViewModels.setValueAt(expParameter, Integer.valueOf(2), 0, "CSV_COL_DEF");
        ViewModels.setValueAt(expParameter, Integer.valueOf(1), 0, "CSV_VAL_DEF");
        return expParameter;
    }

    /**
     * Follows DV_NR_NEU links and returns the last number found in the keylist; e.g. 10→20→30 with
     * 30 unlinked gives 30, and a cycle back to 10 gives 10.
     */
    private Integer getTaxonNeu(Integer dvNr) {
        Keylist taxaKeylist = taxaKeylistSupplier.get();
        int row = taxaKeylist.getRow(dvNr);
        if (row == -1) {
            return dvNr;
        }
        final ViewModel taxaModel = taxaModelSupplier.get();

        Integer dvNrNeu = ViewModels.getValueAt(taxaModel, row, "DV_NR_NEU", Integer.class);
        Integer originalDvNr = dvNr;
        final Set<Integer> visited = new HashSet<>();
        // The visited set ends other cycles at the current number; e.g. 10→20→30→20 stops with 30.
        while (dvNrNeu != null && visited.add(dvNrNeu)) {
            if (originalDvNr.equals(dvNrNeu)) {
                return originalDvNr;
            }
            row = taxaKeylist.getRow(dvNrNeu);
            if (row == -1) {
                // A link to a number missing from the keylist returns the number reached so far.
                return dvNr;
            }
            dvNr = dvNrNeu;
            dvNrNeu = ViewModels.getValueAt(taxaModel, row, "DV_NR_NEU", Integer.class);
        }
        return dvNr;
    }

    private Object getWrrlTypAstericsCode(Object key) {
        return getCodeFromKeylist("GEW_SL_WRRL_TYP", "ASTERICS_CODE", key);
    }

    private Object getWrrlNutzungAstericsCode(Object key) {
        return getCodeFromKeylist("GEW_SL_WRRL_NUTZUNG", "KURZNAME", key);
    }

    /**
     * Returns null when the key is not in the keylist; the column index is found in getModel but
     * read from getBaseModel.
     */
    private Object getCodeFromKeylist(String keylistName, String codeColumnName, Object key) {
        final Keylist keylist = context.getInstance(KeylistManager.class) //
                .getKeylist(keylistName);

        final int row = keylist.getRow(key);
        if (row == -1) {
            return null;
        }
        return keylist //
                .getBaseModel().getValueAt(row, keylist.getModel().findColumn(codeColumnName));
    }

    protected final ViewContext getViewContext() {
        return context;
    }
}
