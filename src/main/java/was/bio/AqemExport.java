/*
 * Exports a biology result model either as a workbook (a path ending in .xlsx) or as
 * semicolon-separated text, with one row per taxon number DV_NR and one column per sample label
 * built from PROB_NR. export asks for the path and passes the model to aqemExport. aqemExport
 * rewrites DV_NR through a TaxaConverter, sorts by PROB_NR to collect the sample columns in order,
 * then sorts by DV_NR to build the taxon rows. The workbook path fills a SimpleViewModel through
 * fillData, while the text path streams lines through exportHeader and exportData. The setters
 * switch the row filter, the time suffixes and the HMWB usage row, and must be called before
 * export.
 */
package was.bio;

import com.google.common.base.Suppliers;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportModelWrapper;
import xcnf.exportPackage.ExportSaveFileDialog;
import xcnf.exportPackage.Exporters;

public final class AqemExport
{
    /**
     * Context used by the memoized loaders, the TaxaConverter, the data model and the taxon-name
     * query.
     */
    private final ViewContext viewContext;
    /**
     * Makes canSkip use canSkipSap instead of canSkipDeg.
     */
    private boolean isSaprobie;
    /**
     * When set, every sample label gets "/" plus its TIME in epoch milliseconds, and taxon names
     * missing from the keylist become empty instead of being queried.
     */
    private boolean isXbio;
    /**
     * When set, ALT_WRRL_TYP_NR is ignored because getAltWrrlTypNrIndex gives -1, and an extra
     * "Nutzung HMWB" row is added to the workbook data.
     */
    private boolean isHmwb;
    /**
     * Marks a missing type or usage key in the per-column lists; insertWrrlTypData and
     * insertNutzungHmwbData write null for it.
     */
    private static final Integer MINUS1 = Integer.valueOf(-1);
    private static final String NEW_LINE = "\r\n";
    /**
     * Each memoized supplier loads its model or keylist on the first get and returns that same
     * instance for the lifetime of this exporter.
     */
    private final Supplier<ViewModel> parameterModelSupplier = Suppliers.memoize(() ->
            ViewModelGenerator.generator(getViewContext())
                    .viewName("XCNF_EXP_PARAMETER")
                    .generateViewModel()
    );
    private final Supplier<Keylist> taxaKeylistSupplier = Suppliers.memoize(() ->
            ViewContexts.getKeylist(getViewContext(), "OFW_SL_TAXA")
    );
    private final Supplier<Keylist> wrrlTypKeylistSupplier = Suppliers.memoize(() ->
            ViewContexts.getKeylist(getViewContext(), "GEW_SL_WRRL_TYP")
    );
    private final Supplier<Keylist> nutzungsKeylistSupplier = Suppliers.memoize(() ->
            ViewContexts.getKeylist(getViewContext(), "GEW_SL_WRRL_NUTZUNG")
    );
    /**
     * Path preselected in the save dialog; null leaves the dialog's own default.
     */
    private String myDefaultFile;

    public AqemExport(ViewContext ctx)
    {
        viewContext = ctx;
    }

    private ViewContext getViewContext()
    {
        return viewContext;
    }

    /**
     * aqemExport sorts the model and overwrites DV_NR in place, so pass makeCopy when those
     * changes must not reach the caller's model.
     */
    public void export(ViewModel mwModel, boolean makeCopy)
    {
        if (makeCopy)
        {
            mwModel = mwModel.copy(null, false, true);
        }

        ExportFileDialog fileDialog = new ExportSaveFileDialog(mwModel.getViewContext());
        // Only the xlsx filter is offered, yet a path with any other ending is still accepted and
        // written as text.
        fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
        if (myDefaultFile != null)
        {
            fileDialog.setSelectedFile(new File(myDefaultFile));
        }
        fileDialog.addChoosableFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
        fileDialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);

        String exportFileName = fileDialog.getExportFilePath();
        // With no path chosen, nothing is written and no error is reported.
        if (exportFileName == null)
        {
            return;
        }

        try
        {
            // The file ending alone selects the format.
            boolean xlsx = exportFileName.endsWith(".xlsx");
            if (xlsx)
            {
                aqemExport(xlsx, exportFileName, null, mwModel);
            }
            else
            {
                try (Writer writer = Files.newBufferedWriter(Path.of(exportFileName)))
                {
                    aqemExport(xlsx, null, writer, mwModel);
                }
            }
        }
        catch (Exception exc)
        {
            Global.err(viewContext, "can't open/write file " + exportFileName, exc);
        }
    }

    /**
     * probNrHashtable maps each sample label to its data column, starting at 2 after DINNo and
     * TAXON_NAME, and dvNrHashtable maps each kept DV_NR to its data row. The four lists are
     * index-aligned with the columns from 2 on.
     */
    private void aqemExport(boolean xlsx, String filePath, Writer writer, ViewModel model) throws Exception
    {
        int altWrrlTypNrIndex = getAltWrrlTypNrIndex(model);
        int timeIndex = (isXbio) ? model.findColumn("TIME") : -1;

        // Must run before the sorts and the DV_NR grouping, because it overwrites DV_NR, and
        // converted rows then merge with their target taxon.
        adjustMesswerte(model);
        // Sorting by PROB_NR makes the sample columns ascend in sample order, which exportData
        // relies on when it walks a taxon's samples.
        ViewModels.sort(model, "PROB_NR", true);

        // Next free data column.
        int column = 2;
        Map<Object, Integer> probNrHashtable = new HashMap<>();
        List<String> probNrList = new ArrayList<>();
        List<Date> timeList = (isXbio) ? new ArrayList<>() : null;
        List<Integer> wrrlTypList = new ArrayList<>();
        // Stays aligned with probNrList only because alternative-type columns, which add nothing
        // here, cannot occur when isHmwb disables ALT_WRRL_TYP_NR.
        List<Integer> nutzungHmwbList = new ArrayList<>();

        int rows = model.getRowCount();
        // Every row adds its sample, including rows that canSkip filters out, so fillData always
        // finds a column for a row it keeps.
        for (int row = 0; row < rows; row++)
        {
            String probNr = ViewModels.getValueAt(model, row, "PROB_NR").toString();

            // Label example for PROB_NR 17: GCODE "A" with PNST null or "-" gives "A/17", and PNST
            // "B" gives "A/B/17".
            String gcode = ViewModels.getValueAtQuietly(model, row, "GCODE", String.class);
            if (gcode != null)
            {
                String pnst = ViewModels.getValueAtQuietly(model, row, "PNST", String.class);
                if (pnst == null || "-".equals(pnst))
                {
                    probNr = gcode + '/' + probNr;
                }
                else
                {
                    probNr = gcode + '/' + pnst + '/' + probNr;
                }
            }

            Integer wrrlTypNr = (Integer)ViewModels.getValueAt(model, row, "WRRL_TYP_NR", Integer.class);
            Integer altWrrlTypNr = (altWrrlTypNrIndex != -1) ? (Integer)model.getValueAt(row, altWrrlTypNrIndex) : null;
            Integer nutzungHmwbNr = ViewModels.getValueAtQuietly(model, row, "NUTZUNG_HMWB_NR", Integer.class);
            if (nutzungHmwbNr == null)
            {
                nutzungHmwbNr = MINUS1;
            }

            // With only an alternative type, that type becomes the main one and no extra column is
            // made. With both types, the label is prefixed with the main type's ASTERICS_CODE and
            // ":", and a second column is made for the alternative.
            if (wrrlTypNr == null)
            {
                if (altWrrlTypNr != null)
                {
                    wrrlTypNr = altWrrlTypNr;
                    altWrrlTypNr = null;
                }
                else
                {
                    wrrlTypNr = MINUS1;
                }
            }
            else if (altWrrlTypNr != null)
            {
                probNr = getAstericsCode(wrrlTypNr) + ":" + probNr;
            }

            // Only the first row of a label creates its column, so that column's time, type and
            // usage come from that row.
            if (probNrHashtable.get(probNr) == null)
            {
                Date time = (isXbio) ? (Date)ViewModels.getValueAt(model, row, timeIndex, Date.class) : null;
                probNrHashtable.put(probNr, Integer.valueOf(column++));
                probNrList.add(probNr);
                if (isXbio)
                {
                    timeList.add(time);
                }
                wrrlTypList.add(wrrlTypNr);
                nutzungHmwbList.add(nutzungHmwbNr);
            }

            // The alternative label uses the bare PROB_NR without GCODE or PNST; for example, code
            // C and PROB_NR 17 give "C:17". Both labels are created by the sample's first row, so
            // the alternative column directly follows the main one, which writeIndividuen relies
            // on.
            if (altWrrlTypNr != null)
            {
                probNr = ViewModels.getValueAt(model, row, "PROB_NR").toString();
                probNr = getAstericsCode(altWrrlTypNr) + ":" + probNr;
                if (probNrHashtable.get(probNr) == null)
                {
                    Date time = (isXbio) ? (Date)ViewModels.getValueAt(model, row, timeIndex, Date.class) : null;
                    probNrHashtable.put(probNr, Integer.valueOf(column++));
                    probNrList.add(probNr);
                    if (isXbio)
                    {
                        timeList.add(time);
                    }
                    wrrlTypList.add(altWrrlTypNr);
                }
            }
        }

        // DV_NR order keeps each taxon's rows together for exportData and fixes the order in which
        // taxon rows are inserted.
        ViewModels.sort(model, "DV_NR", true);
        ViewModel data = makeDataModel(probNrList, timeList);
        final int columns = data.getColumnCount();

        // The header rows are inserted before the taxon rows, so they become row 0 (type) and,
        // with isHmwb, row 1, and they are not zero-filled.
        insertWrrlTypData(data, wrrlTypList);
        if (isHmwb)
        {
            insertNutzungHmwbData(data, nutzungHmwbList);
        }

        Map<Object, Integer> dvNrHashtable = new HashMap<>();
        // One data row is made per distinct DV_NR among the rows that pass canSkip, with every
        // sample cell preset to "0"; fillData adds onto these strings.
        for (int row=0; row<rows; row++)
        {
            if (!canSkip(model, row))
            {
                Object dvNr = ViewModels.getValueAt(model, row, "DV_NR");
                dvNrHashtable.computeIfAbsent(dvNr, key ->
                {
                    int newRow = data.insertRow();
                    for (int k=2; k<columns; k++)
                    {
                        data.setValueAt("0", newRow, k);
                    }
                    return Integer.valueOf(newRow);
                });
            }
        }

        if (xlsx)
        {
            fillData(model, data, probNrHashtable, dvNrHashtable);
            int cols = data.getColumnCount();
            for (int k = 0; k < cols; k++)
            {
                // TAXON_NAME gets width 160, and every other column gets 70.
                data.getColumnDesc(k).columnExportWidth = (k != 1) ? 70 : 160;
            }
            Exporters.buildXlsxExport(filePath, parameterModelSupplier.get(), new ExportModelWrapper(data, 2)).export();
        }
        else
        {
            // The text path does not use data or dvNrHashtable; it reads rows straight from the
            // model, which is now in DV_NR order.
            exportHeader(writer, probNrList, timeList);
            exportData(writer, model, probNrHashtable, probNrList);
            writer.flush();
            writer.close();
        }
    }

    /**
     * The TAXON_NAME value is cast to Integer and passed to TaxaConverter.convert. When that
     * returns true, the row's DV_NR is replaced by the converter's DV_NR value.
     */
    private static void adjustMesswerte(ViewModel model)
    {
        TaxaConverter taxaConverter = new TaxaConverter(model.getViewContext());
        final int tcDvNrIndex = taxaConverter.findColumn("DV_NR");

        int rows = model.getRowCount();
        for (int row = 0; row < rows; row++)
        {
            Object dvNr = ViewModels.getValueAt(model, row, "TAXON_NAME");
            if (taxaConverter.convert((Integer)dvNr))
            {
                dvNr = taxaConverter.getValueAt(tcDvNrIndex);
                ViewModels.setValueAt(model, dvNr, row, "DV_NR");
            }
        }
    }

    /**
     * Writes the same labels as makeDataModel, in column order, after the fixed fields DINNo and
     * TAXON_NAME.
     */
    private void exportHeader(Writer writer, List<String> probNrList, List<Date> timeList) throws IOException
    {
        writer.write("DINNo");
        writer.write(";TAXON_NAME");
        int size = probNrList.size();
        for (int i = 0; i < size; i++)
        {
            writer.write(";" + probNrList.get(i));
            if (isXbio)
            {
                writer.write('/' + String.valueOf(timeList.get(i).getTime()));
            }
        }
        writer.write(NEW_LINE);
    }

    /**
     * Tries the taxa keylist first. When the number is absent there, isXbio gives "" without a
     * query; otherwise ofw_taxa is queried, and a missing row also gives "".
     */
    private String retrieveTaxonName(Integer dvNr) throws SQLException
    {
        Object keylistTaxonName = taxaKeylistSupplier.get().getValue(dvNr);
        if (keylistTaxonName != null)
        {
            return Objects.toString(keylistTaxonName);
        }
        else if (isXbio)
        {
            return "";
        }

        final String taxonnameQuery = "select taxon_name from ofw_taxa where dv_nr=?";
        return SqlExecutor.selectOptionalValue(viewContext.getDataSource(), taxonnameQuery, String.class, dvNr).orElse("");
    }

    /**
     * Writes one line per DV_NR: the number, its taxon name, then one count per sample column,
     * with ";0" for samples the taxon has no rows in. column counts the fields written on the
     * current line (2 after number and name) and only moves forward, and size is the field count
     * of a full line.
     */
    private void exportData(Writer writer, ViewModel model, Map<Object, Integer> probNrHashtable, List<String> probNrList) throws IOException, SQLException
    {
        int rows = model.getRowCount();
        if (rows == 0)
        {
            return;
        }

        int startRow = rows;
        for (int i=0; i<rows; i++)
        {
            if (!canSkip(model, i))
            {
                startRow = i;
                break;
            }
        }

        // When no row passes canSkip, nothing is written, not even an empty line.
        if (startRow == rows)
        {
            return;
        }

        Integer lastDvNr = (Integer)ViewModels.getValueAt(model, startRow, "DV_NR", Integer.class);
        Long lastProbNr = (Long)ViewModels.getValueAt(model, startRow, "PROB_NR", Long.class);

        writer.write(lastDvNr.toString());
        writer.write(";" + retrieveTaxonName(lastDvNr));

        // the PROB_NR of each column ("GCODE/PNST/" or "<ASTERICS_CODE>:" before it)
        List<String> pNrList = probNrList.stream().map(label -> label.replaceAll(".*[/:]", "")).toList();
        int s = probNrList.size();
        int startColumn = 0;
        // Pads the first line up to its first sample. Long.valueOf requires every stripped label
        // to be digits.
        for (int k=0; k<s; k++)
        {
            Long pNr = Long.valueOf(pNrList.get(k));
            if (pNr.equals(lastProbNr))
            {
                break;
            }
            writer.write(";0");
            startColumn++;
        }

        int messwertIndex = model.findColumn("MESSWERT");
        int indivIndex = model.findColumn("INDIVIDUEN");
        int column = 2 + startColumn;
        long individuen = 0;
        Long invalidProbNr = Long.valueOf(-1);
        int size = probNrList.size()+2;

        // Rows must come grouped by DV_NR and, within a taxon, in the column order of their
        // PROB_NR. The padding loop writes nothing when the target column is not ahead of column.
        for (int row = startRow; row < rows; row++)
        {
            if (!canSkip(model, row))
            {
                Integer dvNr = (Integer)ViewModels.getValueAt(model, row, "DV_NR", Integer.class);
                // At a new taxon, the pending count is flushed, the line is padded to size and
                // ended, and the next line starts; lastProbNr = -1 then means no count is pending.
                if (!dvNr.equals(lastDvNr))
                {
                    column = writeIndividuen(writer, individuen, column, pNrList, lastProbNr);
                    individuen = 0;

                    for ( ; column<size; column++)
                    {
                        writer.write(";0");
                    }

                    writer.write(NEW_LINE);

                    lastDvNr = dvNr;
                    writer.write(dvNr.toString());
                    writer.write(";" + retrieveTaxonName(dvNr));
                    column = 2;
                    lastProbNr = invalidProbNr;
                }

                Long probNr = (Long)ViewModels.getValueAt(model, row, "PROB_NR", Long.class);
                // At a new sample, the previous sum is flushed and padding runs to the first
                // column with this bare number. Example: with pNrList ["17","18","19"], column 3
                // after sample 17 and next sample 19, pCol is 4, so one ";0" is written and column
                // becomes 4.
                if (!probNr.equals(lastProbNr))
                {
                    if (!lastProbNr.equals(invalidProbNr))
                    {
                        column = writeIndividuen(writer, individuen, column, pNrList, lastProbNr);
                    }

                    individuen = getIndividuen(model, messwertIndex, indivIndex, row);

                    Integer pCol = 2 + pNrList.indexOf(probNr.toString());
                    for (int pc = pCol.intValue(); pc > column; column++)
                    {
                        writer.write(";0");
                    }

                    lastProbNr = probNr;
                }
                else
                {
                    // Several rows of one taxon and one sample add up into one count.
                    individuen += getIndividuen(model, messwertIndex, indivIndex, row);
                }
            }
        }

        // Flushes the last pending count and pads the final line.
        column = writeIndividuen(writer, individuen, column, pNrList, lastProbNr);

        for ( ; column < size; column++)
        {
            writer.write(";0");
        }

        writer.write(NEW_LINE);
    }

    // the sample's count into its column and into that of its alternative type (ALT_WRRL_TYP_NR) that follows it
    private static int writeIndividuen(Writer writer, long individuen, int column, List<String> pNrList, Long probNr) throws IOException
    {
        // Writes at least once. Example: with pNrList ["17","17","18"], column 2, probNr 17 and
        // count 5, it writes ";5;5" and returns 4.
        do
        {
            writer.write(';' + Long.toString(individuen));
            column++;
        }
        while (column - 2 < pNrList.size() && pNrList.get(column - 2).equals(probNr.toString()));
        return column;
    }

    final private boolean canSkip(ViewModel model, int row)
    {
        return (isSaprobie) ? canSkipSap(model, row) : canSkipDeg(model, row);
    }

    /**
     * Returns true for a row to leave out. A STATUS_NR outside 1..3 (null passes), or a missing
     * BIOKOMPONENTE_NR or FORM_NR, is skipped first. SYSTEM_NR 60 then keeps the row before the
     * checks for an even BIOKOMPONENTE_NR and the FORM_NR limit run.
     */
    public static boolean canSkipDeg(ViewModel model, int row)
    {
        Integer statusNr = (Integer)ViewModels.getValueAt(model, row, "STATUS_NR", Integer.class);
        if (statusNr != null)
        {
            int snr = statusNr.intValue();
            if (snr < 1 || snr > 3)
            {
                return true;
            }
        }

        Integer biokNr = (Integer)ViewModels.getValueAt(model, row, "BIOKOMPONENTE_NR", Integer.class);
        if (biokNr == null)
        {
            return true;
        }

        Number formNr = (Number)ViewModels.getValueAt(model, row, "FORM_NR", Number.class);
        if (formNr == null)
        {
            return true;
        }

        Integer systemNr = (Integer)ViewModels.getValueAt(model, row, "SYSTEM_NR", Integer.class);

        if (systemNr != null && systemNr.intValue() == 60)
        {
            return false;
        }

        if ((biokNr.intValue() & 1) == 0 || formNr.longValue() >= 81073741824L)
        {
            return true;
        }

        // Example: FORM_NR 8 with SYSTEM_NR 471 is kept, and with SYSTEM_NR 500 it is skipped.
        // FORM_NR 1 keeps systems 430 and 400 and otherwise follows BioConstants.isInsekt. Forms
        // not listed are kept.
        switch (formNr.intValue())
        {
            case 1:
                if (systemNr == null)
                {
                    return true;
                }
                if (systemNr.intValue() == 430 || systemNr.intValue() == 400)
                {
                    return false;
                }
                return BioConstants.isInsekt(systemNr);

            case 8:
            case 2097152:
            case 8388608:
                if (systemNr == null)
                {
                    return true;
                }
                return (systemNr.intValue() != 471 && systemNr.intValue() != 484 && systemNr.intValue() != 450);

            case 16:
            case 32:
            case 64:
            case 131072:
            case 4194304:
                return true;

            default:
                return false;
        }
    }

    /**
     * Differs from canSkipDeg only in that SYSTEM_NR 60 gets no exception, and FORM_NR 8, 2097152
     * and 8388608 fall to the default and are kept whatever the system.
     */
    private static boolean canSkipSap(ViewModel viewModel, int row)
    {
        Integer statusNr = (Integer)ViewModels.getValueAt(viewModel, row, "STATUS_NR", Integer.class);
        if (statusNr != null)
        {
            int snr = statusNr.intValue();
            if (snr < 1 || snr > 3)
            {
                return true;
            }
        }

        Integer biokNr = (Integer)ViewModels.getValueAt(viewModel, row, "BIOKOMPONENTE_NR", Integer.class);
        if (biokNr == null)
        {
            return true;
        }

        if ((biokNr.intValue() & 1) == 0)
        {
            return true;
        }

        Number formNr = (Number)ViewModels.getValueAt(viewModel, row, "FORM_NR", Number.class);
        if (formNr == null)
        {
            return true;
        }

        if (formNr.longValue() >= 81073741824L)
        {
            return true;
        }

        Integer systemNr = (Integer)ViewModels.getValueAt(viewModel, row, "SYSTEM_NR", Integer.class);
        switch (formNr.intValue())
        {
            case 1:
                if (systemNr == null)
                {
                    return true;
                }
                if (systemNr.intValue() == 430 || systemNr.intValue() == 400)
                {
                    return false;
                }
                return BioConstants.isInsekt(systemNr);

            case 16:
            case 32:
            case 64:
            case 131072:
            case 4194304:
                return true;

            default:
                return false;
        }
    }

    /**
     * Reads INDIVIDUEN and falls back to MESSWERT when it is null, both as Double. The value is
     * rounded to 0 decimals by Utilities.roundDoubleStr and parsed as long.
     */
    private static long getIndividuen(ViewModel viewModel, int messwertIndex, int indivIndex, int row)
    {
        Double indiv = (Double)viewModel.getValueAt(row, indivIndex);
        if (indiv == null)
        {
            indiv = (Double)viewModel.getValueAt(row, messwertIndex);
        }

        return Long.parseLong(Utilities.roundDoubleStr(indiv.doubleValue(), 0));
    }

    /**
     * The workbook path reads only INDIVIDUEN, with no MESSWERT fallback, unlike getIndividuen.
     */
    private static Double getIndDouble(ViewModel viewModel, int row)
    {
        return (Double)ViewModels.getValueAt(viewModel, row, "INDIVIDUEN", Double.class);
    }

    /**
     * Builds an empty model whose columns are DINNo, TAXON_NAME and one per sample, named and
     * labelled like the text header. Every column except TAXON_NAME gets PerlodesExportRenderer,
     * which reports its cells as numbers.
     */
    private ViewModel makeDataModel(List<String> probNrList, List<Date> timeList)
    {
        int size = probNrList.size();
        AbstractColumnDesc[] cds = new AbstractColumnDesc[2+size];
        cds[0] = new ColumnDescString("DINNo");
        cds[0].columnIndex = 0;
        cds[0].columnLabel = "DINNo";
        cds[0].exportPresent = true;
        cds[0].setCellRenderer(new PerlodesExportRenderer());

        cds[1] = new ColumnDescString("TAXON_NAME");
        cds[1].columnIndex = 1;
        cds[1].columnLabel = "TAXON_NAME";
        cds[1].exportPresent = true;

        for (int i=0; i<size; i++)
        {
            String columnLabel = (isXbio) ? probNrList.get(i) + '/' + timeList.get(i).getTime() : probNrList.get(i);
            cds[2+i] = new ColumnDescString();
            cds[2+i].columnName=columnLabel;
            cds[2+i].columnIndex=2+i;
            cds[2+i].columnLabel = columnLabel;
            cds[2+i].exportPresent = true;
            cds[2+i].setCellRenderer(new PerlodesExportRenderer());
        }

        SimpleViewModel viewModel = new SimpleViewModel(viewContext);
        viewModel.setColumnDesc(null, cds);
        viewModel.init(0);
        return viewModel;
    }
    
    /**
     * Both passes use this index, so their labels agree.
     */
    private int getAltWrrlTypNrIndex(ViewModel model)
    {
        return (isHmwb) ? -1 : model.findColumn("ALT_WRRL_TYP_NR");
    }

    /**
     * Rebuilds each kept row's label the same way as the first pass in aqemExport, so that it
     * finds its column. Rows with a null INDIVIDUEN add nothing.
     */
    private void fillData(ViewModel viewModel, ViewModel data, Map<Object, Integer> probNrHashtable, Map<Object, Integer> dvNrHashtable) throws Exception
    {
        boolean hasGcode = viewModel.findColumn("GCODE") != -1;
        int altWrrlTypNrIndex = getAltWrrlTypNrIndex(viewModel);
        int rows = viewModel.getRowCount();

        for (int row = 0; row < rows; row++)
        {
            if (canSkip(viewModel, row))
            {
                continue;
            }

            String probNr = ViewModels.getValueAt(viewModel, row, "PROB_NR").toString();
            if (hasGcode)
            {
                String gcode = (String)ViewModels.getValueAt(viewModel, row, "GCODE", String.class);
                String pnst = (String)ViewModels.getValueAt(viewModel, row, "PNST", String.class);
                if ("-".equals(pnst) || pnst == null)
                {
                    probNr = gcode + '/' + probNr;
                }
                else
                {
                    probNr = gcode + '/' + pnst + '/' + probNr;
                }
            }

            Integer wrrlTypNr = (Integer)ViewModels.getValueAt(viewModel, row, "WRRL_TYP_NR", Integer.class);
            Integer altWrrlTypNr = (altWrrlTypNrIndex != -1) ? (Integer)ViewModels.getValueAt(viewModel, row, "ALT_WRRL_TYP_NR", Integer.class) : null;
            if (wrrlTypNr == null)
            {
                if (altWrrlTypNr != null)
                {
                    wrrlTypNr = altWrrlTypNr;
                    altWrrlTypNr = null;
                }
                else
                {
                    wrrlTypNr = MINUS1;
                }
            }
            else if (altWrrlTypNr != null)
            {
                probNr = getAstericsCode(wrrlTypNr) + ":" + probNr;
            }

            Integer dvNr = (Integer)ViewModels.getValueAt(viewModel, row, "DV_NR", Integer.class);
            Double individuen = getIndDouble(viewModel, row);

            if (individuen != null)
            {
                fillData(data, probNr, dvNr, individuen.doubleValue(), probNrHashtable, dvNrHashtable);

                // The alternative column gets the same count unless its type equals the main type.
                if (altWrrlTypNr != null && (wrrlTypNr == null || wrrlTypNr.intValue() != altWrrlTypNr.intValue()))
                {
                    probNr = ViewModels.getValueAt(viewModel, row, "PROB_NR").toString();
                    probNr = getAstericsCode(altWrrlTypNr) + ":" + probNr;
                    fillData(data, probNr, dvNr, individuen.doubleValue(), probNrHashtable, dvNrHashtable);
                }
            }
        }
    }

    /**
     * Writes DV_NR into column 0 on every call but fetches the taxon name only once per data row.
     * Counts at or below zero leave the cell unchanged.
     */
    private void fillData(ViewModel data, String probNr, Integer dvNr, double individuen, Map<Object, Integer> probNrHashtable, Map<Object, Integer> dvNrHashtable) throws Exception
    {
        int column = probNrHashtable.get(probNr).intValue();
        int row = dvNrHashtable.get(dvNr).intValue();

        data.setValueAt(dvNr, row, 0);
        String taxon = (String)data.getValueAt(row, 1);
        if (taxon == null)
        {
            data.setValueAt(retrieveTaxonName(dvNr), row, 1);
        }

        // Cells hold strings: whole sums drop ".0", and other sums use a decimal comma. Example:
        // "0" plus 2.5 gives "2,5", and adding 1.5 gives 4.0, written "4".
        if (individuen > 0)
        {
            String sum = (String)data.getValueAt(row, column);
            double newInd;
            if (sum != null)
            {
                newInd = Double.parseDouble(sum.replace(',', '.')) + individuen;
            }
            else
            {
                newInd = individuen;
            }

            String res = Double.toString(newInd);
            if (res.endsWith(".0"))
            {
                res = res.substring(0, res.length()-2);
            }
            else
            {
                res = res.replace('.', ',');
            }

            data.setValueAt(res, row, column);
        }
    }

    /**
     * Fills one header row with each sample column's type code taken from wrrlTypList.
     */
    private void insertWrrlTypData(ViewModel data, List<Integer> wrrlTypList)
    {
        int row = data.insertRow();
        data.setValueAt("Gewässertyp", row, 0);
        int size = wrrlTypList.size();
        for (int k=0; k<size; k++)
        {
            Integer wrrlTypNr = wrrlTypList.get(k);
            Object value = (MINUS1.equals(wrrlTypNr)) ? null : getAstericsCode(wrrlTypNr);
            data.setValueAt(value, row, k+2);
        }
    }

    /**
     * Fills one header row with each sample column's usage short name, or null for MINUS1.
     */
    private void insertNutzungHmwbData(ViewModel data, List<Integer> nutzungHmwbList)
    {
        int row = data.insertRow();
        data.setValueAt("Nutzung HMWB", row, 0);
        int size = nutzungHmwbList.size();
        for (int k=0; k<size; k++)
        {
            Integer nutzungHmwbNr = nutzungHmwbList.get(k);
            Object value = (MINUS1.equals(nutzungHmwbNr)) ? null : getNutzung(nutzungHmwbNr);
            data.setValueAt(value, row, k+2);
        }
    }

    /**
     * Returns the keylist row's ASTERICS_CODE, or null when the key is not in the keylist.
     */
    private Object getAstericsCode(Integer key)
    {
        Keylist wrrlTypeKeylist = wrrlTypKeylistSupplier.get();
        int row = wrrlTypeKeylist.getRow(key);
        return (row == -1) ? null : (Object)ViewModels.getValueAt(wrrlTypeKeylist.getBaseModel(), row, "ASTERICS_CODE");
    }

    /**
     * Returns the keylist row's KURZNAME, or null when the key is not in the keylist.
     */
    private Object getNutzung(Integer key)
    {
        Keylist nutzungsKeylist = nutzungsKeylistSupplier.get();
        int row = nutzungsKeylist.getRow(key);
        return (row == -1) ? null : (Object)ViewModels.getValueAt(nutzungsKeylist.getBaseModel(), row, "KURZNAME");
    }

    /**
     * setXbio and setSaprobie can only switch their flag on; aqemExport reads all flags while it
     * runs.
     */
    public void setXbio()
    {
        isXbio = true;
    }

    public void setDefaultFile(String name)
    {
        myDefaultFile = name;
    }

    public void setSaprobie()
    {
        isSaprobie = true;
    }

    public void setHmwb(boolean hmwb)
    {
        isHmwb = hmwb;
    }

    /**
     * The copy constructor backs makeClone, so clones keep this type and still report isNumber
     * true.
     */
    private static class PerlodesExportRenderer extends XcnfDefaultRenderer
    {
        public PerlodesExportRenderer()
        {
        }

        public PerlodesExportRenderer(PerlodesExportRenderer original)
        {
            super(original);
        }

        @Override
        public CellRenderer makeClone()
        {
            return new PerlodesExportRenderer(this);
        }

        public boolean isNumber()
        {
            return true;
        }
    }
}
