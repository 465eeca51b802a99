package wfis.view.panel.cmd;

import com.google.common.base.Strings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.perla.Variants;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.exportPackage.ExportFileDialog;

/**
 * Template for command panels that perform a PERLA data import. These are
 * parametrized by {@link Variants.Variant}.
 *
 */
public abstract class AbstractCmdPanelPerlaImport extends AbstractCmdPanel {
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractCmdPanelPerlaImport.class);

	private static final long serialVersionUID = 1L;
	
	private ViewPanel probenPanel;
	private ViewPanel pnPanel;
	
	/**
	 * Creates a command panel for a PERLA data import.
	 */
	protected AbstractCmdPanelPerlaImport() {}

	/**
	 * Initializes a command panel for a PERLA data import.
	 * 
	 */
	public void init() {
		JPanel buttonPanel = new JPanel();
		
		final Action removeAction = new AbstractAction("Importierte Daten löschen") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doRemove();
			}
		};
		// The remove action is registered with the view's action handler, so the access from
		// getRemoveActionAccess applies to it.
		getViewPanel().getActionHandler().add(removeAction, 4, getRemoveActionAccess());
		final JButton removeButton = new XJButton(removeAction);
		
		Stream.of(
				buildXdeImportButton(),
				buildDocumentImportButton(),
				removeButton
			).forEach(buttonPanel::add);

		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns an access that allow (editable mode) or disallows (only browsable
	 * mode) per default removal of data associated with PERLA data import.
	 *
	 * @return The access.
	 */
	protected ActionHandler.Access getRemoveActionAccess() {
		// Subclasses may override this to allow removal in browse-only mode.
		return ActionHandler.Access.EDITABLE;
	}

	/**
	 * Builds the PERLA data import button.
	 *
	 * @return The button.
	 */
	private final JButton buildXdeImportButton() {
		final XJButton importButton = new XJButton("Importieren (XDE)");
		importButton.addActionListener(e -> doImport());
		return importButton;
	}

	/**
	 * Builds the PERLA XDE document import button.
	 *
	 * @return The button.
	 */
	private final JButton buildDocumentImportButton() {
		final XJButton importButton = new XJButton("Importieren (Bilddateien)");
		importButton.addActionListener(e -> doDocumentImport());
		return importButton;
	}

	/**
	 * Returns the {@link Variants.Variant} associated with this command panel.
	 *
	 * @return The variant.
	 */
	protected abstract Variants.Variant getVariant();

	/**
	 * Lets the user select a ZIP file that contains PERLA XDE documents,
	 * whereas the file names of the entries are used as document IDs. If
	 * successful, the PERLA XDE documents are imported.
	 */
	private void doDocumentImport() {
		final String pathToImportFile = FileTools.retrieveImportFileName(
				getViewContext(),
				"",
				new ExportFileDialog.ExtensionFileFilter[]{ExportFileDialog.ZIP_FILE_FILTER});

		// Null means the user left the file dialog without choosing a file.
		if (pathToImportFile == null)
			return;

		try {
			SwingWorkers.doInBackgroundVerboseCancellable(
					newDocumentImportFunction(pathToImportFile),
					JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Bilddateien importieren"));
		} catch (final CancellationException e) {
			// A cancelled import is expected and is only logged.
			Loggers.logIgnoredThrowable(logger, e);
		} catch (final ExecutionException e) {
			// Handled in the VerboseCancellableProgressDialog.
			Loggers.logMaskedThrowable(logger, e);
		}
	}

	/**
	 * Creates a new {@link FunctionThatThrows} that imports the document zipped
	 * file.
	 *
	 * @param pathToImportFile
	 *          The file path to use.
	 * @return A new function.
	 */
	private FunctionThatThrows<ProgressTracker, Void, IOException> newDocumentImportFunction(final String pathToImportFile) {
		return new DocumentImportFunction(pathToImportFile);
	}

	/**
	 * A {@link FunctionThatThrows} that imports PERLA XDE documents from a ZIP
	 * file.
	 */
	final class DocumentImportFunction implements FunctionThatThrows<ProgressTracker, Void, IOException> {
		private final String pathToImportFile;
		private DocumentImportFunction(String pathToImportFile) {
			this.pathToImportFile = pathToImportFile;
		}
		@Override
		public Void applyThrows(ProgressTracker tracker) throws IOException {
			try (final ZipFile zipFile = new ZipFile(pathToImportFile)) {
				final String zipFileComment = zipFile.getComment();
				
				// The archive comment is reported only when it is non-empty.
				if (!Strings.isNullOrEmpty(zipFileComment)) {
					tracker.issue(String.format("Bilddatei-Archiv Kommentar: %s.", zipFileComment));
				}
				
				importDocumentsFrom(zipFile, tracker);
				
				final String message = "Fertiggestellt.";
				// The message goes to both tracker channels, so it shows up in the status and in
				// the issue list alike.
				tracker.info(message);
				tracker.issue(message);
			}
			// Void allows only null as a return value.
			return null;
		}
		private void importDocumentsFrom(
				final ZipFile zipFile,
				final ProgressTracker tracker)
						throws IOException {
			final List<FileHeader> zippedEntries = zipFile.getFileHeaders();

			// The maximum counts every entry, directories included, and the value is set before
			// directories are skipped, so the bar reaches the maximum. With 3 files and 1 folder
			// it runs 1 to 4.
			tracker.setMinimum(0);
			tracker.setMaximum(zippedEntries.size());
			tracker.setIndeterminate(false);
			tracker.setPercentPainted(true);

			final PerlaDocumentImporter importer = newPerlaDocumentImporter(getViewContext(), tracker);

			int count = 0;
			int fileCount = 0;
			int importCount = 0;

			for (final FileHeader fileHeader : zippedEntries) {
				++count;
				tracker.setValue(count);

				if (fileHeader.isDirectory()) {
					continue;
				}

				++fileCount;
				// Only the last path component becomes the ID, so "a/b/x.tif" yields "x.tif".
				// Files with the same name in different folders get the same ID.
				final String documentId = Path.of(fileHeader.getFileName())
						.getFileName()
						.toString();
				tracker.issue(String.format("Prüfe Bilddatei mit ID %s.", documentId));

				if (importer.importDocument(documentId, () -> zipFile.getInputStream(fileHeader))) {
					++importCount;
				}
			}

			// Directories are excluded from both numbers here, unlike the progress maximum.
			tracker.info(String.format(
					"%s von insgesamt %s Bilddatein wurden übernommen.",
					importCount,
					fileCount));
		}
	}

	/**
	 * Creates a new PERLA document importer.
	 *
	 * @param viewContext
	 *          The {@link ViewContext} to use.
	 * @param tracker
	 *          The {@link ProgressTracker} to use.
	 * @return The new importer.
	 * @throws IOException
	 *           if an I/O error occurs.
	 */
	protected abstract PerlaDocumentImporter newPerlaDocumentImporter(final ViewContext viewContext, final ProgressTracker tracker)
			throws IOException;

	/**
	 * Opens a nested view.
	 */
	private void doImport() {
		openViewFrame("PERLA_EXPORT", false, (viewContext, viewDesc) -> {
			viewDesc.setCmdPanelType(CmdPanelPerlaDataImport.class.getCanonicalName());
			// The nested import panel receives the variant through its string form.
			viewDesc.setCmdPanelParams(getVariant().toString());
			viewDesc.setRefreshButton(true);
		});
	}

	/**
	 * Opens a nested view frame.
	 *
	 * @param viewName
	 *          The name of the view to use.
	 * @param noData
	 *          Whether no data ({@code true}) should be queried at start up.
	 * @param viewDescModifier
	 *          A {@link ViewDescModifier} to configure additional view
	 *          features, or {@code null} to leave the default settings.
	 *          Additional configurations might be overwritten through the
	 *          settings managed by this method.
	 */
	private void openViewFrame(String viewName, boolean noData, ViewDescModifier viewDescModifier) {
		final ViewFrame viewFrame = ViewFrameGenerator.generator(getViewContext())
				.viewName(viewName)
				.noData(noData)
				.viewModifier(viewDescModifier)
				.generateViewFrame();
		viewFrame.getViewPanel().setMaster(getViewPanel());
		viewFrame.setVisible(true);
	}

	/**
	 * Removes all data that is directly or indirectly associated with this
	 * import, after the user has confirmed the removal.
	 */
	protected void doRemove() {
		final int answer = JOptionPane.showConfirmDialog(this,
				"<html>"
				+ "<p align=\"center\">"
				+ "Wollen Sie wirklich alle dem Import<br>"
				+ "zugeordneten Daten löschen?"
				+ "</p></html>",
				"Löschen",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// Closing the dialog counts as declining, so nothing gets deleted.
		if (answer != JOptionPane.YES_OPTION)
			return;

		remove();
	}

	private void remove() {
		try {
			final int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
			final ViewModel model = getViewPanel().getViewModel();

			final int refCol = model.findColumn("IMPORT_REF");
			final Object importRef = model.getValueAt(row, refCol);

			// The order matters: physiography and probe rows must be gone before checkDeletePn
			// looks for remaining references, otherwise every Probenahme of this import would
			// still count as used. Any failure skips the remaining steps and is reported to the
			// user.
			deletePhys(importRef);
			deleteProben(importRef);
			checkDeletePn();
			model.deleteRow(row);
			model.save(true);
		} catch (Exception exc) {
			Global.err(getViewContext(), "delete failed", exc);
		}
	}

	private void deletePhys(final Object importRef) throws SQLException {
		String sql = "delete from ofw_physiografie_fl where import_ref=?";
		SqlExecutor.executeCmd(getViewContext(), sql, importRef);
		sql = "delete from ofw_physiografie_st where import_ref=?";
		SqlExecutor.executeCmd(getViewContext(), sql, importRef);
	}

	private void deleteProben(final Object importRef) throws IOException, SQLException {
		// The probe and Probenahme panels are built once and reused on later removals;
		// checkDeletePn relies on pnPanel having been set here.
		if (probenPanel == null) {
			probenPanel = ViewPanelGenerator.generator(getViewContext())
					.viewName("OFW_PROBE")
					.noData()
					.generateViewPanel();
			probenPanel.init();
			final LinkDesc[] lds = probenPanel.getLinkDescs();
			final LinkDesc probenahmeLinkDesc = LinkDesc.getByName(lds, "Probenahme");
			pnPanel = probenPanel.makeDetailPanel(probenahmeLinkDesc, true);
			pnPanel.init();
		}

		// Quotes are doubled so the reference stays a single SQL string literal.
		probenPanel.getViewModel().refresh("P.IMPORT_REF='" + String.valueOf(importRef).replace("'", "''") + "'");
		probenPanel.getJTable().selectAll();

		final ViewModel pnModel = pnPanel.getViewModel();
		// With every probe row selected, the detail model takes all of them as master rows, so
		// pnModel ends up holding every Probenahme linked to this import.
		pnModel.setMasterRows();
		pnModel.refresh(null);

		// Dependent tables are cleared first because each subquery finds its probe numbers in
		// ofw_probe, which would return nothing once ofw_probe itself had been emptied.
		String sql = "delete from ofw_messwert where prob_nr in "
				+ "(select prob_nr from ofw_probe where import_ref=?)";
		SqlExecutor.executeCmd(getViewContext(), sql, importRef);
		sql = "delete from ofw_zt_probe_ausw_gruppe where prob_nr in "
				+ "(select prob_nr from ofw_probe where import_ref=?)";
		SqlExecutor.executeCmd(getViewContext(), sql, importRef);
		sql = "delete from ofw_probe_ausw where prob_nr in "
				+ "(select prob_nr from ofw_probe where import_ref=?)";
		SqlExecutor.executeCmd(getViewContext(), sql, importRef);
		sql = "delete from ofw_probe where import_ref=?";
		SqlExecutor.executeCmd(getViewContext(), sql, importRef);
	}

	private void checkDeletePn() throws Exception {
		final ViewModel pnModel = pnPanel.getViewModel();

		final int pnNrIndex = pnModel.findColumn("PN_NR");

		// Rows are visited from last to first so deleting row i does not shift the indices of rows
		// still to be checked.
		for (int rows = pnModel.getRowCount(), i = rows - 1; i >= 0; --i) {
			final Object pnNr = pnModel.getValueAt(i, pnNrIndex);
			// A Probenahme is kept while any physiography, chemistry or biology row still refers
			// to it. Chemistry is not consulted on FISGEW systems.
			if (existPhys(pnNr)
					|| (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FISGEW && existChemie(pnNr))
					|| existBio(pnNr)) {
				continue;
			}

			pnModel.deleteRow(i);
		}

		pnModel.save(false);
	}

	private boolean existPhys(final Object pnNr) throws SQLException {
		// Both physiography tables count; the second query runs only if the first finds nothing.
		String sql = "select pn_nr from ofw_physiografie_fl where pn_nr=?";
		if (!SqlExecutor.selectList(getViewContext(), sql, Object.class, pnNr).isEmpty())
			return true;
		sql = "select pn_nr from ofw_physiografie_st where pn_nr=?";
		return !SqlExecutor.selectList(getViewContext(), sql, Object.class, pnNr).isEmpty();
	}

	private boolean existChemie(final Object pnNr) throws SQLException {
		final String sql = "select pn_nr from gew_probe where pn_nr=?";
		return !SqlExecutor.selectList(getViewContext(), sql, Object.class, pnNr).isEmpty();
	}

	private boolean existBio(final Object pnNr) throws SQLException {
		final String sql = "select pn_nr from ofw_probe where pn_nr=?";
		return !SqlExecutor.selectList(getViewContext(), sql, Object.class, pnNr).isEmpty();
	}

}
