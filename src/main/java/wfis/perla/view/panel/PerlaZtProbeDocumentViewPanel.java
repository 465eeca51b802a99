/*
 * Panel whose table accepts dropped files. Each file is copied under a random UUID name into the
 * directory named by the perla.documents system property. A new row then records that id, a file
 * URL to the copy, and the source folder and file name. init puts the table in insert-row drop
 * mode and makes it fill the viewport, so drops below the last row still reach it. The transfer
 * handler checks the flavor and the model's insert permission, then calls importDocument for each
 * file in list order.
 */
package wfis.perla.view.panel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.Serial;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

public final class PerlaZtProbeDocumentViewPanel extends BasePerlaViewPanel {

	@Serial
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(PerlaZtProbeDocumentViewPanel.class);

	@Override
	public void init() {
		super.init();
		final JTable viewTable = getJTable();
		viewTable.setDropMode(DropMode.INSERT_ROWS);
		viewTable.setOpaque(false);
		viewTable.setFillsViewportHeight(true);
	}

	protected TransferHandler newViewTransferHandler() {
		return new TransferHandler() {

			@Serial
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(final TransferSupport support) {
				// Accepts only file lists, and only while the view model allows inserting.
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && getViewModel().canInsert(true);
			}

			@Override
			public boolean importData(final TransferSupport support) {
				// importData can be reached without a prior canImport call, so the check is
				// repeated here.
				if (canImport(support)) {
					try {
						doImportData(support);
						return true;
					} catch (UnsupportedFlavorException | IOException exc) {
						// Returns false on failure, but rows already imported for earlier files of
						// the same drop remain.
						Loggers.logMaskedThrowable(logger, exc);
						return false;
					}
				} else {
					return false;
				}
			}

			private void doImportData(final TransferSupport support) throws UnsupportedFlavorException, IOException {
				final var transferable = support.getTransferable();
				// The cast is unchecked; data of javaFileListFlavor is a List of File by that
				// flavor's definition.
				@SuppressWarnings("unchecked")
				final var transfererdFiles = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
				for (final File fileToImport : transfererdFiles) {
					importDocument(fileToImport);
				}
			}

		};
	}

	public void importDocument(final File fileToImport) throws IOException {
		// The file is copied before a row is inserted, so a failed copy leaves the table
		// unchanged.
		final var newDocuemntId = copyDocument(fileToImport);

		final int row = doInsert();
		final var viewModel = getViewModel();

		final int documentIdColumn = viewModel.findColumn("DOCUMENT_ID");
		viewModel.setValueAt(newDocuemntId, row, documentIdColumn);

		final int documentUrl = viewModel.findColumn("DOCUMENT_URL");
		viewModel.setValueAt(getDocuemntUrlOf(newDocuemntId), row, documentUrl);

		final int importPathColumn = viewModel.findColumn("IMPORT_PATH");
		// Stores the parent folder, which is null for a file given without one.
		viewModel.setValueAt(fileToImport.getParent(), row, importPathColumn);

		final int importFilenameColumn = viewModel.findColumn("IMPORT_FILENAME");
		viewModel.setValueAt(fileToImport.getName(), row, importFilenameColumn);
	}

	private static String copyDocument(final File fileToCopy) throws IOException {
		// A fresh random UUID names the copy, so dropped files with equal names get distinct
		// targets; Files.copy without options fails if the target already exists.
		final var documentUUID = UUID.randomUUID();
		final var documentId = documentUUID.toString();

		final var imageDirectory = getPathToDocumentDirectory();
		// Creates the directory and any missing parents, and does nothing if they exist.
		Files.createDirectories(imageDirectory);
		Files.copy(fileToCopy.toPath(), imageDirectory.resolve(documentId));

		return documentId;
	}

	/**
	 * @return {@link Path} to the directory where all perla documents will be
	 *         stored in.
	 * @throws NullPointerException if the system property
	 *                              {@code perla.documents} is not set.
	 */
	public static Path getPathToDocumentDirectory() {
		final var perlaPictures = Objects.requireNonNull(System.getProperty("perla.documents"), "perla.documents must be set");
		return Path.of(perlaPictures);
	}

	private static String getDocuemntUrlOf(final String documentId) {
		return "file:///" + getPathToDocumentDirectory().resolve(documentId);
	}

}
