/*
 * Reads a user-chosen file with CsvReader into a raw load model, turns fixed cells of it into the
 * single row of the panel's view model, checks that row and, on import, copies it into a stored
 * view inside a transaction. doLoad sets the combination number and asks for a path, then load
 * fills loadModel and fillImpModel writes row 0 of the view model and runs doCheck. doCheck and
 * reportErr share the PRB flag and SYNTAX text in row 0: importData refuses to save while PRB is
 * true. State kept between calls is myKombiNr, the lazily built column map, the reused file dialog
 * and loadModel, so doLoad must run before an import that has to create a new stored row.
 */
package was;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.io.CsvReader;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

public final class FischeImportPanel
    extends AbstractCmdPanel
{
    private static final long serialVersionUID = 1L;
    
    private static final Logger logger = LoggerFactory.getLogger(FischeImportPanel.class);
    
    /**
     * Name of the view generated to hold imported rows; the two KOMBI_NR constants name the same
     * column in the source model and the stored view.
     */
    private static final String DST_VIEW = "OFW_ERGEBNIS_FISCHE";
    private static final String SRC_PROBNR = "KOMBI_NR";
    private static final String DST_PROB_NR = "KOMBI_NR";
    private static final String NAME = "FIBS";
    
    /**
     * Value passed to the last doLoad call; written to KOMBI_NR of the import row and used as the
     * number of a newly inserted stored row.
     */
    private Object myKombiNr;
    /**
     * For each source column left of PRB, the index of the same-named column in the stored view;
     * built on the first import and then reused unchanged.
     */
    private int[] myColumnMap;
    /**
     * Created on first use in doLoad and kept for later loads.
     */
    private ExportFileDialog myImportFileDialog;
    /**
     * Raw file content addressed by letter-named columns and row indexes; generated once and
     * cleared on later loads.
     */
    private ViewModel loadModel;
    
    
    public FischeImportPanel()
    {
    }
    
    
    /**
     * Builds one row of three buttons: check reruns validation on the current row, import stores
     * it, cancel closes the hosting dialog.
     */
    public void init()
    {
        JButton chkBtn;
        JButton impBtn;
        JButton canBtn;
        JPanel panel;
        
        panel = new JPanel();
        chkBtn = new XJButton("Korrekturen prüfen");
        chkBtn.addActionListener(evt -> doCheck());
        impBtn = new XJButton("Importieren");
        impBtn.addActionListener(evt -> doImport());
        canBtn = new XJButton("Abbrechen");
        canBtn.addActionListener(evt -> doCancel());
        
        panel.add(chkBtn);
        panel.add(impBtn);
        panel.add(canBtn);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }
    
    
    private void doImport()
    {
        // The selection is saved before importData changes the model and restored afterwards;
        // importData has already closed the dialog by then.
        getViewPanel().saveSelection();
        importData(getViewPanel().getViewModel());
        getViewPanel().restoreSelection();
    }
    
    
    private void doCancel()
    {
        doClose();
    }
    
    
    /**
     * Hides and then disposes the dialog that hosts the view panel, so every import outcome and
     * cancel ends the same way.
     */
    private void doClose()
    {
        JDialog dlg;
        
        dlg = getViewPanel().getParentDialog();
        dlg.setVisible(false);
        dlg.dispose();
    }
    
    
    private void importData(final ViewModel viewModel)
    {
        // One-element array so the lambda can report success; it stays false when PRB blocks the
        // save or an exception is thrown, and only then is the success notice skipped.
        final boolean[] saved = {false};
        try
        {
            // All reading, comparing and saving of the stored row runs inside the transaction
            // callback; an exception thrown here reaches the catch below.
            ViewContexts.applyInTransaction(getViewContext(), dataSource ->
            {
                String whereTerm = makeWhereTerm(viewModel);
                ViewModel storeModel = makeStoreModel(whereTerm);
                makeColumnMap(viewModel, storeModel);
                
                // No stored row matched the where term, so a new one is created and given
                // myKombiNr, which the number comparison below then checks against.
                if (storeModel.getRowCount() == 0)
                {
                    storeModel.insertRow();
                    ViewModels.setValueAt(storeModel, myKombiNr, 0, DST_PROB_NR);
                }
                
                // PRB is true after reportErr recorded a problem; the callback returns without
                // saving, saved stays false and the dialog still closes below.
                Boolean prb;
                prb = (Boolean) ViewModels.getValueAt(viewModel, 0, "PRB", Boolean.class);
                if (prb)
                {
                    return null;
                }
                
                // Either model may hold the number as text; converting both to Long lets "42" and
                // 42L compare equal, while non-numeric text makes Long.valueOf throw and the error
                // is logged by the catch.
                Object srcProbNr = ViewModels.getValueAt(viewModel,   0, SRC_PROBNR);
                if (srcProbNr instanceof String)
                {
                    srcProbNr = Long.valueOf((String) srcProbNr);
                }
                
                Object dstProbNr = ViewModels.getValueAt(storeModel,  0, DST_PROB_NR);
                if (dstProbNr instanceof String)
                {
                    dstProbNr = Long.valueOf((String) dstProbNr);
                }
                
                // A stored row for a different number must not be overwritten, so the mismatch
                // aborts the callback with an exception.
                if (!Objects.equals(srcProbNr, dstProbNr))
                {
                    throw new IllegalStateException("importData: inkonsistente Probenummern");
                }
                
                copyRow(viewModel, 0, storeModel, 0);
                
                // Copying may have written the source's form of the number, so the converted
                // stored number is written back before saving.
                ViewModels.setValueAt(storeModel, dstProbNr, 0, DST_PROB_NR);
                storeModel.save(false);
                saved[0] = true;
                // After a successful save the import row is cleared and the change confirmed, so
                // the panel no longer shows the imported data.
                viewModel.clear();
                viewModel.confirm();
                return null;
            });
            if (!saved[0])
            {
                return;
            }
            NotifyDialog.open(Global.getMainFrame(), "FIBS Import", "Daten erfolgreich importiert", getViewPanel().getComponent());
        }
        catch (Exception exc)
        {
            // Errors are logged through the view context and not rethrown, so the dialog is closed
            // in this case too.
            Global.err(getViewContext(), "can't import", exc);
        }
        doClose();
    }
    
    
    /**
     * Builds a condition from the KOMBI_NR column description and the value in row 0, e.g. synonym
     * "t", column "KOMBI_NR", value 42 gives "t.KOMBI_NR=42", and without a synonym "KOMBI_NR=42";
     * the value is appended in its string form.
     */
    private static String makeWhereTerm(final ViewModel viewModel)
    {
        AbstractColumnDesc probNrColumnDesc;
        Object kombiNr;
        
        probNrColumnDesc = ViewModels.findColumnDesc(viewModel, DST_PROB_NR);
        kombiNr = ViewModels.getValueAt(viewModel, 0, DST_PROB_NR);
        
        return (probNrColumnDesc.tableSyn != null ? probNrColumnDesc.tableSyn + "." : "") + probNrColumnDesc.dbColumn + "=" + kombiNr;
    }
    
    
    /**
     * Generates the stored view restricted by the condition; importData uses only row 0 of it.
     */
    private ViewModel makeStoreModel(final String whereTerm)
    {
        return ViewModelGenerators.generateViewModel(getViewContext(), DST_VIEW, whereTerm);
    }
    
    
    /**
     * The map length is the index of PRB in the source, e.g. PRB at index 5 maps columns 0 to 4 by
     * name into dst; because it is built only while null, later calls keep the first map.
     */
    private void makeColumnMap(final ViewModel src, final ViewModel dst)
    {
        if (myColumnMap == null)
        {
            myColumnMap = new int[ViewModels.findColumn(src, "PRB")];
            for (int k = 0; k < myColumnMap.length; k++)
            {
                myColumnMap[k] = dst.findColumn(src.getColumnName(k));
            }
        }
    }
    
    
    /**
     * Copies the same columns the map covers, since both stop at the PRB index, writing each value
     * to the mapped destination column.
     */
    private void copyRow(final ViewModel srcModel, final int srcRow, final ViewModel dstModel, final int dstRow)
    {
        Object value;
        int columns;
        
        columns = ViewModels.findColumn(srcModel, "PRB");
        for (int k = 0; k < columns; k++)
        {
            value = srcModel.getValueAt(srcRow, k);
            dstModel.setValueAt(value, dstRow, myColumnMap[k]);
        }
    }
    
    
    /**
     * myKombiNr is stored before the file choice, so it changes even when the user cancels;
     * returns null on cancel, otherwise the path, also when reading failed, because load reports
     * its own errors.
     */
    String doLoad(final Object kombiNr)
    {
        String filePath;
        
        myKombiNr = kombiNr;
        
        if (myImportFileDialog == null)
        {
            myImportFileDialog = new ExportOpenFileDialog(getViewContext());
        }
        // The accept-all filter is removed and the FIBS filter added on each call, so the dialog
        // offers only that file type.
        myImportFileDialog.removeChoosableFileFilter(myImportFileDialog.getAcceptAllFileFilter());
        myImportFileDialog.addChoosableFileFilter(ExportFileDialog.FIBS_FILE_FILTER);
        
        filePath = myImportFileDialog.getImportFilePath();
        if (filePath == null)
        {
            return null;
        }
        
        load(filePath);
        return filePath;
    }
    
    
    /**
     * Reusing the model and clearing it keeps rows of an earlier file from mixing with the new
     * one.
     */
    private void makeLoadModel()
    {
        if (loadModel != null)
        {
            loadModel.clear();
        }
        else
        {
            this.loadModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_FIBS_LOAD", true);
        }
    }
    
    
    private void load(final String filePath)
    {
        try
        {
            ViewModel impModel = getViewPanel().getViewModel();
            makeLoadModel();
            
            // Every load-model column left of PRB is a file column; each is mapped to the column
            // of the same name, and the PRB index is also passed to setNoHeader.
            final int prbIndex = ViewModels.findColumn(loadModel, "PRB");
            final String[] srcColumns = new String[prbIndex];
            final String[] dstColumns = new String[srcColumns.length];
            for (int k = 0; k < srcColumns.length; k++)
            {
                srcColumns[k] = loadModel.getColumnDesc(k).columnName;
                dstColumns[k] = srcColumns[k];
            }
            CsvReader reader = new CsvReader(getViewContext());
            reader.setFilePath(filePath);
            reader.setNoHeader(prbIndex);
            reader.setViewModel(loadModel);
            reader.setColumnMap(srcColumns, dstColumns);
            reader.read();
            
            // Builds the single import row from the raw rows just read, then confirms it and
            // selects it in the table so the panel shows the loaded values.
            fillImpModel(loadModel, impModel);
            
            impModel.confirm();
            if (impModel.getRowCount() > 0)
            {
                JTable table;
                
                table = getViewPanel().getJTable();
                table.setRowSelectionInterval(0, 0);
            }
        }
        catch (UserErrorException | IOException exc)
        {
            Global.err(getViewContext(), "Fehler beim Einlesen", exc);
            JOptionPanes.showErrorDialog(Global.getMainFrame(), exc.getMessage(), "Fehler beim Einlesen", exc);
        }
    }
    
    
    /**
     * Both branches leave the target with exactly one fresh row 0; clear is called only when rows
     * already exist.
     */
    private void fillImpModel(final ViewModel loadModel, final ViewModel dstModel)
    {
        if (dstModel.getRowCount() > 0)
        {
            dstModel.clear();
            dstModel.insertRow();
        }
        else
        {
            dstModel.insertRow();
        }
        
        fillVersion(loadModel, dstModel);
        fillAnzahl(loadModel, dstModel);
        fillLeitbild(loadModel, dstModel);
        fillBew(loadModel, dstModel);
        // doCheck resets PRB and SYNTAX before checking, so after loading they reflect
        // checkLeitbild alone and the message written by fillLeitbild is replaced.
        doCheck();
        
        // KOMBI_NR is set last, from the value given to doLoad; importData later builds its where
        // term from it.
        ViewModels.setValueAt(dstModel, myKombiNr, 0, "KOMBI_NR");
    }
    
    
    /**
     * The version comes from column A of the first file row.
     */
    private static void fillVersion(final ViewModel loadModel, final ViewModel impModel)
    {
        Object version;
        int aIndex;
        
        aIndex = loadModel.findColumn("A");
        version = loadModel.getValueAt(0, aIndex);
        ViewModels.setValueAt(impModel, version, 0, "SW_VERSION");
    }
    
    
    /**
     * Counts the filled cells among columns D, F, H, J, L and N of the second file row, giving 0
     * to 6; e.g. only D, F and H filled gives 3 in ANZ_PROBEN.
     */
    private static void fillAnzahl(final ViewModel loadModel, final ViewModel impModel)
    {
        int count = 0;
        Object datum;
        
        datum = ViewModels.getValueAt(loadModel, 1, "D");
        if (datum != null) count++;
        datum = ViewModels.getValueAt(loadModel, 1, "F");
        if (datum != null) count++;
        datum = ViewModels.getValueAt(loadModel, 1, "H");
        if (datum != null) count++;
        datum = ViewModels.getValueAt(loadModel, 1, "J");
        if (datum != null) count++;
        datum = ViewModels.getValueAt(loadModel, 1, "L");
        if (datum != null) count++;
        datum = ViewModels.getValueAt(loadModel, 1, "N");
        if (datum != null) count++;
        
        ViewModels.setValueAt(impModel, count, 0, "ANZ_PROBEN");
    }
    
    
    /**
     * Resolves the text in column B of the fourth file row through the keylist, falling back to
     * FISCH_TYP_NR of the selected row two master panels up when the keylist has no key for it.
     */
    private void fillLeitbild(final ViewModel loadModel, final ViewModel impModel)
    {
        Object value;
        Object key;
        
        value = ViewModels.getValueAt(loadModel, 3, "B");
        
        Keylist fischeKeylist = ViewContexts.getKeylist(getViewContext(), "OFW_SL_FISCH_FL");
        key = fischeKeylist.getKey(value);
        
        if (key == null)
        {
            ViewPanel masterMaster;
            ViewModel src;
            int srcIndex;
            int row;
            
            masterMaster = getViewPanel().getMaster().getMaster();
            src = masterMaster.getViewModel();
            srcIndex = src.findColumn("FISCH_TYP_NR");
            // A missing column (-1) or no selected row (-1) leaves key null, which is then
            // reported as an error.
            if (srcIndex != -1)
            {
                row = JTables.selectedModelRowOf(masterMaster.getJTable());
                if (row != -1)
                {
                    key = src.getValueAt(row, srcIndex);
                }
            }
            if (key == null)
            {
                reportErr(impModel, "kein gültiger Wert für Leitbild Fische: " + value);
            }
        }
        ViewModels.setValueAt(impModel, key, 0, "LEITBILD_FISCHE_NR");
        
        // LEITBILD_JAHR never comes from the file; it is read from the selected row of the same
        // master panel and stays null if the column or a selection is missing.
        key = null;
        ViewPanel masterMaster;
        ViewModel src;
        int srcIndex;
        int row;
        
        masterMaster = getViewPanel().getMaster().getMaster();
        src = masterMaster.getViewModel();
        srcIndex = src.findColumn("LEITBILD_JAHR");
        if (srcIndex != -1)
        {
            row = JTables.selectedModelRowOf(masterMaster.getJTable());
            if (row != -1)
            {
                key = src.getValueAt(row, srcIndex);
            }
        }
        ViewModels.setValueAt(impModel, key, 0, "LEITBILD_JAHR");
    }
    
    
    /**
     * Evaluation rows start at index 6, with the tag in column O and the value in column P; rows
     * missing either are skipped.
     */
    private static void fillBew(final ViewModel loadModel, final ViewModel impModel)
    {
        int rows;
        
        String[] arten = getArten(loadModel);
        
        rows = loadModel.getRowCount();
        for (int i = 6; i < rows; i++)
        {
            String tag = (String) ViewModels.getValueAt(loadModel, i, "O", String.class);
            if (tag == null)
            {
                continue;
            }
            String wert = (String) ViewModels.getValueAt(loadModel, i, "P", String.class);
            if (wert == null)
            {
                continue;
            }
            
            double doubleWert = 0;
            int intWert = 0;
            try
            {
                // The ökol_Zust grade text maps to 1 for best through 5 for worst; any other text
                // leaves intWert at 0, which is still written to BEWERTUNG_BER.
                if ("ökol_Zust".equals(tag))
                    switch (wert)
                    {
                        case "Sehr gut":
                            intWert = 1;
                            break;
                        case "Gut":
                            intWert = 2;
                            break;
                        case "Mäßig":
                            intWert = 3;
                            break;
                        case "Unbefriedigend":
                            intWert = 4;
                            break;
                        case "Schlecht":
                            intWert = 5;
                            break;
                    }
                else
                {
                    // A decimal comma is turned into a point and the integer value is truncated,
                    // e.g. "3,7" gives 3.7 and 3; text that does not parse skips the row.
                    doubleWert = Double.parseDouble(wert.replace(',', '.'));
                    intWert = (int)doubleWert;
                }
            }
            catch (Exception exc)
            {
                logger.debug("", exc);
                continue;
            }
            
            // Each tag selects one target column, and tags not listed are ignored; some columns
            // take the double value, the others the truncated integer.
            switch (tag)
            {
                case "1":
                    ViewModels.setValueAt(impModel, (doubleWert), 0, "GILDEN_INVENTAR");
                    break;
                case "1_a":
                    ViewModels.setValueAt(impModel, (intWert), 0, "ANZ_TYP_ARTEN");
                    break;
                case "1_b":
                    ViewModels.setValueAt(impModel, (intWert), 0, "ANZ_BEGLEIT_ARTEN");
                    break;
                case "1_c":
                    ViewModels.setValueAt(impModel, (intWert), 0, "ANZ_DROM_ARTEN");
                    break;
                case "1_e1/1_d":
                    ViewModels.setValueAt(impModel, (intWert), 0, "ANZ_HAB_GILDEN");
                    break;
                case "1_f1/1_e":
                    ViewModels.setValueAt(impModel, (intWert), 0, "ANZ_REP_GILDEN");
                    break;
                case "1_g1/1_f":
                    ViewModels.setValueAt(impModel, (intWert), 0, "ANZ_TROPH_GILDEN");
                    break;
                case "2":
                    ViewModels.setValueAt(impModel, (doubleWert), 0, "GILDEN_VERT_GES");
                    break;
                // The N-th species from getArten is paired with this tag; if fewer species
                // qualified, the row is ignored.
                case "2_a1":
                    if (arten.length >= 1)
                    {
                        ViewModels.setValueAt(impModel, (arten[0]), 0, "ART1_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART1_WERT_LEIT");
                    }
                    break;
                case "2_a2":
                    if (arten.length >= 2)
                    {
                        ViewModels.setValueAt(impModel, (arten[1]), 0, "ART2_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART2_WERT_LEIT");
                    }
                    break;
                case "2_a3":
                    if (arten.length >= 3)
                    {
                        ViewModels.setValueAt(impModel, (arten[2]), 0, "ART3_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART3_WERT_LEIT");
                    }
                    break;
                case "2_a4":
                    if (arten.length >= 4)
                    {
                        ViewModels.setValueAt(impModel, (arten[3]), 0, "ART4_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART4_WERT_LEIT");
                    }
                    break;
                case "2_a5":
                    if (arten.length >= 5)
                    {
                        ViewModels.setValueAt(impModel, (arten[4]), 0, "ART5_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART5_WERT_LEIT");
                    }
                    break;
                case "2_a6":
                    if (arten.length >= 6)
                    {
                        ViewModels.setValueAt(impModel, (arten[5]), 0, "ART6_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART6_WERT_LEIT");
                    }
                    break;
                case "2_a7":
                    if (arten.length >= 7)
                    {
                        ViewModels.setValueAt(impModel, (arten[6]), 0, "ART7_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART7_WERT_LEIT");
                    }
                    break;
                case "2_a8":
                    if (arten.length >= 8)
                    {
                        ViewModels.setValueAt(impModel, (arten[7]), 0, "ART8_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART8_WERT_LEIT");
                    }
                    break;
                case "2_a9":
                    if (arten.length >= 9)
                    {
                        ViewModels.setValueAt(impModel, (arten[8]), 0, "ART9_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART9_WERT_LEIT");
                    }
                    break;
                case "2_a10":
                    if (arten.length >= 10)
                    {
                        ViewModels.setValueAt(impModel, (arten[9]), 0, "ART10_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART10_WERT_LEIT");
                    }
                    break;
                case "2_b":
                    ViewModels.setValueAt(impModel, (intWert), 0, "BARSCH_ROTAUGEN_ABUNDANZ");
                    break;
                case "2_c1_rhe":
                    ViewModels.setValueAt(impModel, (intWert), 0, "HAB_GILDEN_RHEOPHIL");
                    break;
                case "2_c1_sta":
                    ViewModels.setValueAt(impModel, (intWert), 0, "HAB_GILDEN_STAGNOPHIL");
                    break;
                case "2_c2_lit":
                    ViewModels.setValueAt(impModel, (intWert), 0, "REP_GILDEN_LITHOPHIL");
                    break;
                case "2_c2_psa":
                    ViewModels.setValueAt(impModel, (intWert), 0, "REP_GILDEN_PSAMMOPHIL");
                    break;
                case "2_c2_phy":
                    ViewModels.setValueAt(impModel, (intWert), 0, "REP_GILDEN_PHYTOPHIL");
                    break;
                case "2_c3_inv":
                    ViewModels.setValueAt(impModel, (intWert), 0, "TROPH_GILDEN_INVERTIVORE");
                    break;
                case "2_c3_omn":
                    ViewModels.setValueAt(impModel, (intWert), 0, "TROPH_GILDEN_OMNIVORE");
                    break;
                case "2_c3_pis":
                    ViewModels.setValueAt(impModel, (intWert), 0, "TROPH_GILDEN_PISCIVORE");
                    break;
                case "3":
                    ViewModels.setValueAt(impModel, doubleWert, 0, "ALT_STRUKT");
                    break;
                // These tags write the same species names as the 2_a tags, so both groups agree on
                // the ARTn_NAME columns.
                case "3_1":
                    if (arten.length >= 1)
                    {
                        ViewModels.setValueAt(impModel, (arten[0]), 0, "ART1_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART1_WERT_ALTER");
                    }
                    break;
                case "3_2":
                    if (arten.length >= 2)
                    {
                        ViewModels.setValueAt(impModel, (arten[1]), 0, "ART2_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART2_WERT_ALTER");
                    }
                    break;
                case "3_3":
                    if (arten.length >= 3)
                    {
                        ViewModels.setValueAt(impModel, (arten[2]), 0, "ART3_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART3_WERT_ALTER");
                    }
                    break;
                case "3_4":
                    if (arten.length >= 4)
                    {
                        ViewModels.setValueAt(impModel, (arten[3]), 0, "ART4_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART4_WERT_ALTER");
                    }
                    break;
                case "3_5":
                    if (arten.length >= 5)
                    {
                        ViewModels.setValueAt(impModel, (arten[4]), 0, "ART5_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART5_WERT_ALTER");
                    }
                    break;
                case "3_6":
                    if (arten.length >= 6)
                    {
                        ViewModels.setValueAt(impModel, (arten[5]), 0, "ART6_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART6_WERT_ALTER");
                    }
                    break;
                case "3_7":
                    if (arten.length >= 7)
                    {
                        ViewModels.setValueAt(impModel, (arten[6]), 0, "ART7_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART7_WERT_ALTER");
                    }
                    break;
                case "3_8":
                    if (arten.length >= 8)
                    {
                        ViewModels.setValueAt(impModel, (arten[7]), 0, "ART8_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART8_WERT_ALTER");
                    }
                    break;
                case "3_9":
                    if (arten.length >= 9)
                    {
                        ViewModels.setValueAt(impModel, (arten[8]), 0, "ART9_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART9_WERT_ALTER");
                    }
                    break;
                case "3_10":
                    if (arten.length >= 10)
                    {
                        ViewModels.setValueAt(impModel, (arten[9]), 0, "ART10_NAME");
                        ViewModels.setValueAt(impModel, (intWert), 0, "ART10_WERT_ALTER");
                    }
                    break;
                case "4":
                    ViewModels.setValueAt(impModel, (intWert), 0, "MIGR_INDX");
                    break;
                case "5":
                    ViewModels.setValueAt(impModel, (intWert), 0, "FISCHREG_INDEX");
                    break;
                case "6":
                    ViewModels.setValueAt(impModel, (doubleWert), 0, "DOM_ARTEN");
                    break;
                case "6_a":
                    ViewModels.setValueAt(impModel, (intWert), 0, "LEITARTEN_INDEX");
                    break;
                case "6_b(10)":
                    ViewModels.setValueAt(impModel, (intWert), 0, "DOM_CDI");
                    break;
                case "Gesamt":
                    ViewModels.setValueAt(impModel, (doubleWert), 0, "GESAMT_INDEX");
                    break;
                case "ökol_Zust":
                    ViewModels.setValueAt(impModel, (intWert), 0, "BEWERTUNG_BER");
                    break;
                case "Skala_0-1":
                    ViewModels.setValueAt(impModel, (doubleWert), 0, "EQR");
                    break;
            }
        }
    }
    
    
    /**
     * Clears the previous check result before checking again, so errors fixed since the last check
     * disappear; it acts on the panel's view model, the same one load fills.
     */
    private void doCheck()
    {
        ViewModel impModel;
        
        impModel = getViewPanel().getViewModel();
        
        ViewModels.setValueAt(impModel, Boolean.FALSE,  0, "PRB");
        ViewModels.setValueAt(impModel, null,           0, "SYNTAX");
        
        checkLeitbild(impModel);
        
        impModel.confirm();
    }
    
    
    /**
     * Both checks run independently, so a row missing both values gets two messages in SYNTAX.
     */
    private static void checkLeitbild(final ViewModel impModel)
    {
        Object key;
        Object jahr;
        
        key = ViewModels.getValueAt(impModel, 0, "LEITBILD_FISCHE_NR");
        if (key == null)
        {
            reportErr(impModel, "Wert Leitbild Fische == null");
        }
        jahr = ViewModels.getValueAt(impModel, 0, "LEITBILD_JAHR");
        if (jahr == null)
        {
            reportErr(impModel, "Jahr (Leitbild) == null");
        }
    }
    
    
    /**
     * Collects names from column A of rows 6 onward whose column B value parses to at least 5,
     * e.g. "5" is taken and "4,9" is not; the order is the file's row order, which sets the ART1
     * to ART10 positions in fillBew.
     */
    private static String[] getArten(final ViewModel loadModel)
    {
        String name;
        int rows;
        String wert;
        
        List<String> arten = new ArrayList<>();
        
        rows = loadModel.getRowCount();
        for (int i = 6; i < rows; i++)
        {
            name = (String) ViewModels.getValueAt(loadModel, i, "A", String.class);
            if (name == null)
            {
                continue;
            }
            wert = (String) ViewModels.getValueAt(loadModel, i, "B", String.class);
            if (wert == null)
            {
                continue;
            }
            try
            {
                double dw = Double.parseDouble(wert.replace(',', '.'));
                if (dw >= 5)
                {
                    arten.add(name);
                }
            }
            catch (Exception exc)
            {
                logger.debug("", exc);
            }
        }
        
        return arten.toArray(String[]::new);
    }
    
    
    /**
     * Sets PRB to true and appends the message to SYNTAX on a new line, e.g. two errors give "Wert
     * Leitbild Fische == null" and "Jahr (Leitbild) == null" separated by a line break.
     */
    private static void reportErr(final ViewModel viewModel, final String msg)
    {
        String syntax;
        
        ViewModels.setValueAt(viewModel, Boolean.TRUE,  0, "PRB");
        syntax = (String) ViewModels.getValueAt(viewModel, 0, "SYNTAX", String.class);
        if (syntax == null)
        {
            syntax = msg;
        }
        else
        {
            syntax = syntax + "\n" + msg;
        }
        ViewModels.setValueAt(viewModel, syntax, 0, "SYNTAX");
    }
}
