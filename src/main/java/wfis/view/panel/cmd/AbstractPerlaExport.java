/*
 * Exports the one selected row of a PERLA export list into a zip-format XDE file and then marks
 * that row with the exporting user and time. init registers a single action with the panel's
 * action handler and shows it as a button. The action checks that the row has orders assigned and
 * asks for a file name. It then runs the file export, the marking and the save inside one
 * background transactional function. Subclasses supply only the variant, which picks the folder
 * inside the archive.
 */
package wfis.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.perla.DataTransfers;
import wfis.perla.Variants;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FileTools;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.TableModels;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;

/**
 * An abstract command panel used for exporting project data for PERLA into an
 * XDE export file.
 */
public abstract class AbstractPerlaExport extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(AbstractPerlaExport.class);
    /**
     * Used both to read the key from the shown model and to build the filter for the generated
     * export model, so both models need a column with this name.
     */
    private static final String KEY_COLUMN = "EXPORT_NR";

    protected AbstractPerlaExport() {}

    @Override
    public void init() {
        JPanel buttonPanel = new JPanel();
        final int lock = 20;

        Action exportAction = createXdeExportAction();
        getViewPanel().getActionHandler().add(exportAction, lock);
        XJButton exportButton = new XJButton(exportAction);
        buttonPanel.add(exportButton);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * Creates the configuration for the current export.
     *
     * @return the configuration for the current export.
     */
    private static ExportConfig createExportConfig() {
        return DataTransfers.createExportConfig();
    }

    private Action createXdeExportAction() {
        return new AbstractAction("PERLA-Export (XDE)") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // An ExecutionException from the background work is shown to the user as an export
                // failure, while cancellation is only logged.
                try {
                    doExport();
                }
                catch (ExecutionException exc) {
                    Global.err(getViewContext(), "Export fehlgeschlagen", exc);
                }
                catch (CancellationException exc) {
                    Loggers.logIgnoredThrowable(logger, exc);
                }
            }
        };
    }

    private void doExport() throws CancellationException, ExecutionException {
        ViewModel model = getViewPanel().getViewModel();

        // Only export data of the selected row. Assume exactly one
        // selected row.
        int row = JTables.selectedModelRowOf(getViewPanel().getJTable());

        // This check runs before the file prompt, so a row whose ANZAHL_AUFTRAEGE is 0 never
        // reaches the file dialog or the export.
        if (ViewModels.getValueAt(model, row, "ANZAHL_AUFTRAEGE", Integer.class) == 0) {
            JOptionPane.showMessageDialog(
                getViewPanel().getComponent(),
                "Dem PERLA-Export sind noch keine Biologie-Aufträge zugeordnet.",
                "Export nicht möglich",
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        String exportFileName = retrieveExportFileName(model, row);
        // A null name ends the command with nothing written and the row left unchanged.
        if (exportFileName == null) {
            return;
        }

        // The file is written before EXP_BENUTZER_NR and EXP_DATUM are set and saved, so an
        // exception from export skips both the marking and the save.
        SwingWorkers.doInBackgroundCancellable(
            ViewContexts.newTransactionalFunctionOf(
                getViewContext(),
                unused -> {
                    try {
                        export(model, row, exportFileName);
                        Object benutzerNr = ViewContexts.getUserIdFor(getViewContext());
                        TableModels.setValueAtQuietly(model, benutzerNr, row, "EXP_BENUTZER_NR");
                        Object datum = Calendar.getInstance().getTime();
                        TableModels.setValueAtQuietly(model, datum, row, "EXP_DATUM");
                        model.save(false);
                        return null;
                    }
                    catch (Throwable undeclared) {
                        // Passes checked exceptions such as IOException out of the lambda as they
                        // are, without wrapping them.
                        throw rethrow(undeclared);
                    }
                }),
            getDialogOwner(),
            "PERLA-Export");
    }

    private String retrieveExportFileName(ViewModel model, int row) {
        // The row's NAME value is passed on as the basis for the file name offered to the user.
        String name = (String) ViewModels.getValueAt(model, row, "NAME", String.class);
        return FileTools.retrieveXDEExportFileName(getViewContext(), name);
    }

    private void export(ViewModel model, int row, String fileName)
        throws IOException, ViewDataExport.ExportException {
        final boolean create = true;
        final Path zipFile = Path.of(fileName);
        // The zip file system with create set adds to an existing archive, so the old file is
        // deleted first to start from an empty archive.
        Files.deleteIfExists(zipFile);

        // Entries are written to the zip file when the file system is closed, so the archive is
        // complete only after this try block ends.
        try (FileSystem fs = FileTools.newZipFileSystem(zipFile, create)) {
            final Path dstDir =
                fs.getPath("/", DataTransfers.getFisExportFolderFor(getExportVariant()));
            Files.createDirectories(dstDir);

            ExportConfig config = createExportConfig();
            // Maps the generated views with the _2PERLA suffix to the view names written into the
            // file.
            Map<String, String> viewNameMap = new HashMap<>();
            viewNameMap.put("PERLA_EXPORT_2PERLA", "PERLA_EXPORT");
            viewNameMap.put("PERLA_AUFTRAG_2PERLA", "PERLA_AUFTRAG");
            viewNameMap.put("PERLA_BEARBEITER_2PERLA", "PERLA_BEARBEITER");
            viewNameMap.put("PERLA_DATENQUELLE_2PERLA", "PERLA_DATENQUELLE");
            viewNameMap.put("PERLA_PNST_2PERLA", "PERLA_PNST");
            viewNameMap.put("PERLA_MST_2PERLA", "PERLA_MST");
            // Only row 0 of the generated model is exported, which relies on the EXPORT_NR filter
            // producing the selected record as its first row.
            ViewDataExport.export(
                createExportModel(model, row, config),
                new int[] {0},
                config,
                dstDir,
                viewNameMap);
        }
    }

    private ViewModel createExportModel(ViewModel shownModel, int selectedRow, ExportConfig config) {
        // The key is joined into the filter text, so a key value of 42 gives the filter
        // EXPORT_NR=42.
        Object keyValue = shownModel.getValueAt(selectedRow, shownModel.findColumn(KEY_COLUMN));
        return ViewModelGenerators.generateViewModel(
            getViewContext(),
            config.getName(),
            KEY_COLUMN + "=" + keyValue);
    }

    protected abstract Variants.Variant getExportVariant();

    /**
     * Rethrows the given throwable without declaring it, so checked exceptions can
     * leave the transactional lambda.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the cast to T is unchecked, it does nothing at run time and the original
        // throwable is thrown. The RuntimeException return type lets callers write throw
        // rethrow(x), so the compiler treats that path as ending.
        throw (T) thrown;
    }

}
