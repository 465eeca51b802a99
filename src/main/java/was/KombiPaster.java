/*
 * Pastes selected source rows into the destination view as combinations, then records which
 * samples belong to each new combination. paste first refuses to run on a modified or
 * non-insertable destination. It keeps only source rows with no KOMBI_NR and pastes one row per
 * MST_NR. It then reads the new rows back to map MST_NR to the assigned KOMBI_NR, and insertProben
 * fills an empty OFW_ZT_KOMBI_PROBE model with link rows while aggregating bits and dates.
 * setDstAttr writes those aggregates onto the new combinations, and both models are saved before
 * one commit on the destination.
 */
package was;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.paster.PasterAdapter;

public final class KombiPaster
        extends PasterAdapter {

    @Override
    public int[] paste(final ViewModel dstModel, final int[] dstSelected, final TableModel srcModel, final int[] srcSelected, final int[] srcIndex, final int[] dstIndex, final boolean accessControl, final boolean mustPaste, final boolean ctrl) {
        // A null result means nothing was pasted; the success path returns an empty array instead.
        int[] present = null;
        if (dstModel.isModified()) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Einfügen nicht möglich:\n    Speichern oder verwerfen Sie zunächst die Änderungen\n    und fügen dananch erneut ein", "Einfügen", JOptionPane.WARNING_MESSAGE);
            return present;
        }
        if (!dstModel.canInsert(true)) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Einfügen nicht möglich:\n    Keine Berechtigung oder\n    übergeordnetes Objekt nicht gespeichert", "Einfügen", JOptionPane.WARNING_MESSAGE);
            return present;
        }
        if (srcModel.getRowCount() == 0) {
            return present;
        }
        // A null srcSelected means every source row is considered.
        final IntStream srcRows = srcSelected == null ? IntStream.range(0, srcModel.getRowCount()) : IntStream.of(srcSelected);
        // Rows that already carry a KOMBI_NR are dropped, and the same filtered array later drives
        // insertProben; srcModel must be a ViewModel or the cast throws.
        final int[] filteredSrcSelected = srcRows.filter(srcRow -> ViewModels.getValueAt((ViewModel) srcModel, srcRow, "KOMBI_NR") == null).toArray();
        // only one combination per MST_NR is pasted
        final Set<Object> pastedMstNrs = new HashSet<>();
        final ViewModel viewModel = (ViewModel) srcModel;
        // The one-element array is reused so each dstModel.paste call receives exactly one source
        // row.
        final int[] sel = new int[1];
        for (final int row : filteredSrcSelected) {
            final Object mstNr = ViewModels.getValueAt(viewModel, row, "MST_NR");
            // Set.add returns false for an MST_NR already seen, so later samples of that MST_NR
            // are skipped here but still linked in insertProben; a null MST_NR is a single key
            // too.
            if (pastedMstNrs.add(mstNr)) {
                sel[0] = row;
                dstModel.paste(srcModel, sel, srcIndex, dstIndex, accessControl, mustPaste);
            }
        }
        // Rows flagged new are taken as the pasted ones, which relies on the destination having
        // been unmodified at the start.
        final int[] insertedRows = IntStream.range(0, dstModel.getRowCount()).filter(dstModel::isNew).toArray();
        // Maps each new row's MST_NR to the KOMBI_NR it received; a row whose KOMBI_NR is still
        // null gets no link rows later.
        final Map<Object, Object> mstEntryMap = IntStream.of(insertedRows).collect(
                HashMap::new,
                (final Map<Object, Object> map, final int dstRow) ->
                        map.put(ViewModels.getValueAt(dstModel, dstRow, "MST_NR"), ViewModels.getValueAt(dstModel, dstRow, "KOMBI_NR")),
                Map::putAll
        );
        final ViewModel ztDstModel = makeZtModel(dstModel.getViewPanel().getViewContext());
        final Map<Object, Entry> res = insertProben((ViewModel) srcModel, filteredSrcSelected, mstEntryMap, ztDstModel);
        setDstAttr(dstModel, insertedRows, res);
        // The destination is saved before the link model, and a failure in either or in commit is
        // rethrown unchecked.
        try {
            dstModel.save(false);
            ztDstModel.save(false);
            dstModel.commit();
        } catch (final Exception exc) {
            throw new IllegalStateException(exc);
        }
        // Reselects the inserted rows in the table so the user sees the pasted combinations.
        final ViewPanel parent = dstModel.getViewPanel();
        if (parent != null) {
            parent.clearSelection();
            JTables.addModelRowSelectionOn(parent.getJTable(), insertedRows);
            parent.refreshSelected();
        }
        return new int[0];
    }

    // links the samples to their combination and collects bio components and date range per MST_NR
    private static Map<Object, Entry> insertProben(final ViewModel srcModel, final int[] selected, final Map<Object, Object> kombiNrMap, final ViewModel ztDstModel) {
        final Map<Object, Entry> res = new HashMap<>();
        for (final int row : selected) {
            final Object mNr = ViewModels.getValueAt(srcModel, row, "MST_NR");
            // Samples whose MST_NR produced no combination are skipped entirely.
            final Object kombiNr = kombiNrMap.get(mNr);
            if (kombiNr != null) {
                final int newRow = ztDstModel.insertRow();
                ViewModels.setValueAt(ztDstModel, kombiNr, newRow, "KOMBI_NR");
                final Object probNr = ViewModels.getValueAt(srcModel, row, "PROB_NR");
                ViewModels.setValueAt(ztDstModel, probNr, newRow, "PROB_NR");
                final Integer biok = (Integer) ViewModels.getValueAt(srcModel, row, "M_BIOKOMPONENTE", Integer.class);
                final Date datum = (Date) ViewModels.getValueAt(srcModel, row, "DATUM", Date.class);
                if (biok != null)
                    KombiProbePaster.setBiok(biok, ztDstModel, newRow);
                // The first sample of an MST_NR seeds the entry with its bits (0 if null) and its
                // date as both bounds.
                final Entry entry = res.computeIfAbsent(mNr, key -> {
                    final Entry newEntry = new Entry();
                    newEntry.auswKat = biok == null ? 0 : biok;
                    newEntry.von = datum;
                    newEntry.bis = datum;
                    return newEntry;
                });
                // Bits accumulate by OR: auswKat 0b0001 with biok 0b0100 gives 0b0101.
                if (biok != null && (entry.auswKat | biok) != entry.auswKat)
                    entry.auswKat |= biok;
                // Keeps the earliest and latest non-null dates; null dates never change the range.
                if (datum != null && (entry.von == null || entry.von.compareTo(datum) > 0))
                    entry.von = datum;
                if (datum != null && (entry.bis == null || entry.bis.compareTo(datum) < 0))
                    entry.bis = datum;
            }
        }
        return res;
    }

    /**
     * Widens each entry's bits to whole groups: any bit in 0b11, 0b10001100, 0b10000 or
     * 0b100000000 sets the entire group, and bits outside them are dropped. Example: 0b101 becomes
     * 0b11 | 0b10001100 = 0b10001111.
     */
    private static void setDstAttr(final ViewModel dstModel, final int[] insertedRows, final Map<Object, Entry> mstEntryMap) {
        for (final int row : insertedRows) {
            final Object mstNr = ViewModels.getValueAt(dstModel, row, "MST_NR");
            final Entry entry = mstEntryMap.get(mstNr);
            if (entry != null) {
                final int entryAuswKat = entry.auswKat;
                int auswKat = 0;
                if ((entryAuswKat & 0b11) != 0)
                    auswKat |= 0b11;
                if ((entryAuswKat & 0b10001100) != 0)
                    auswKat |= 0b10001100;
                if ((entryAuswKat & 0b10000) != 0)
                    auswKat |= 0b10000;
                if ((entryAuswKat & 0b100000000) != 0)
                    auswKat |= 0b100000000;
                ViewModels.setValueAt(dstModel, auswKat, row, "AUSW_KAT_NR");
                // On FAQHYD systems the range is stretched to whole calendar years; bis is
                // non-null whenever von is, since both come from the same dates.
                if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD && entry.von != null) {
                    entry.von = getBeginOfYear(entry.von);
                    entry.bis = getEndOfYear(entry.bis);
                }
                ViewModels.setValueAt(dstModel, entry.von, row, "DATUM_VON");
                ViewModels.setValueAt(dstModel, entry.bis, row, "DATUM_BIS");
            }
        }
    }

    private static ViewModel makeZtModel(final ViewContext ctx) {
        return ViewModelGenerator
                .generator(ctx)
                .viewName("OFW_ZT_KOMBI_PROBE")
                .noData()
                .generateViewModel();
    }

    /**
     * Only month and day change, so the time of day from the input is kept.
     */
    private static Date getBeginOfYear(final Date date) {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.set(java.util.Calendar.MONTH, java.util.Calendar.JANUARY);
        cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Milliseconds are left as in the input date.
     */
    private static Date getEndOfYear(final Date date) {
        final java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.set(java.util.Calendar.MONTH, java.util.Calendar.DECEMBER);
        cal.set(java.util.Calendar.DAY_OF_MONTH, 31);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
        cal.set(java.util.Calendar.MINUTE, 59);
        cal.set(java.util.Calendar.SECOND, 59);
        return cal.getTime();
    }

    /**
     * Mutable per-MST_NR accumulator; auswKat is never null because it is seeded with 0 or the
     * first biok.
     */
    private static final class Entry {
        Integer auswKat;
        Date von, bis;
    }

}
