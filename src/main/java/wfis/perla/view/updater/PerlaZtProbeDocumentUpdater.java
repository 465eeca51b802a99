/*
 * Deletes the stored files of documents whose rows were removed, but only after the removal has
 * been committed. Before the store, the DOCUMENT_ID of each deleted, already saved row is
 * collected from the underlying model's raw arrays. After the commit, each collected id is
 * resolved against the document directory and the file is removed if present. Both steps share
 * documentIdsToDelete, so updateBeforeStore must run before updateAfterCommit on the same
 * instance.
 */
package wfis.perla.view.updater;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import wfis.perla.view.model.PerlaZtProbeDocumentModel;
import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.updater.RefreshMasterRowsUpdater;
import xcnf.core.view.updater.UpdaterException;

public final class PerlaZtProbeDocumentUpdater extends RefreshMasterRowsUpdater {

	/**
	 * Ids collected before the store and consumed after the commit.
	 */
	private final List<String> documentIdsToDelete = new ArrayList<>();

	public PerlaZtProbeDocumentUpdater() {
	}

	@Override
	public void updateBeforeStore(final ViewModel model) throws UpdaterException {
		// The casts require a SimpleFilterModel wrapping a PerlaZtProbeDocumentModel.
		onUpdateBeforeStore((SimpleFilterModel) model);
		super.updateBeforeStore(model);
	}

	private void onUpdateBeforeStore(final SimpleFilterModel filterModel) {
		PerlaZtProbeDocumentModel filteredModel = (PerlaZtProbeDocumentModel) filterModel.getModel();
		registerDocumentsToDelete(filteredModel);
	}

	/** Registriert zu löschende Dokumente */
	private void registerDocumentsToDelete(final IViewModelX model) {
		// Clearing drops ids left by an earlier store that never reached its commit.
		documentIdsToDelete.clear();
		final int documentIdColumnIndex = model.findColumn("DOCUMENT_ID");
		final int insertBase = model.getInsertBase();
		final boolean[] internalDeletedIndices = model.getDeleted();
		final Object[][] internalData = model.getData();
		// Nur bereits gespeicherte Zeilen (unterhalb der Insert-Basis) berücksichtigen
		for (int internalRowIndex = 0; internalRowIndex < insertBase; internalRowIndex++) {
			if (internalDeletedIndices[internalRowIndex]) {
				// DOCUMENT_ID values must be Strings, or the cast fails.
				documentIdsToDelete.add((String) internalData[internalRowIndex][documentIdColumnIndex]);
			}
		}
	}

	@Override
	public void updateAfterCommit(final ViewModel model) throws UpdaterException {
		onUpdateAfterCommit();
		super.updateAfterCommit(model);
	}

	private void onUpdateAfterCommit() throws UpdaterException {
		try {
			deleteDocumentsFromFileStore();
		} catch (IOException exc) {
			// A failed deletion surfaces as UpdaterException, and super.updateAfterCommit is then
			// not reached.
			throw new UpdaterException(exc);
		}
	}

	private void deleteDocumentsFromFileStore() throws IOException {
		if (documentIdsToDelete.isEmpty()) {
			return;
		}
		for (String documentId : documentIdsToDelete) {
			Path pathToDocument = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(documentId);
			Files.deleteIfExists(pathToDocument);
		}
		// Cleared only after every file was handled; after a failure the ids remain until the next
		// collection.
		documentIdsToDelete.clear();
	}
}
