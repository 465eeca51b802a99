/*
 * Table model for document annotations whose behaviour depends on the annotation type in
 * DOCUMENT_ANNOTATION_NR. The taxon columns DV_NR and TAXON_NAME are editable and required only
 * for the taxon type. BEMERKUNG is coloured as a required field when the type is "Sonstiges" and
 * the text is empty. Changing the type away from taxon clears DV_NR. Before each reload, files
 * named by DOCUMENT_ID for rows in the pending insert range are deleted from the document
 * directory.
 */
package wfis.perla.view.model;

import com.google.common.base.Strings;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;

public final class PerlaZtProbeDocumentModel extends SimpleViewModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Annotation type numbers, compared with equals against the Integer read from
	 * DOCUMENT_ANNOTATION_NR.
	 */
	private static final Integer DOCUMENT_ANNOTATION_TAXON = 6;
	private static final Integer DOCUMENT_ANNOTATION_SONSTIGES = 7;

	@Override
	public boolean canInsert(final boolean acl) {
		final ViewModel taxaParent = getMasterModel();
		// When there is a master, exactly one row must be selected in its table, so a new
		// annotation belongs to a single parent row. The cast requires the master's panel to be a
		// SimpleViewPanel.
		if (taxaParent != null && ((SimpleViewPanel) taxaParent.getViewPanel()).getJTable().getSelectedRowCount() != 1) {
			return false;
		}
		return super.canInsert(acl);
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		if (!super.isCellEditable(row, column)) {
			return false;
		}
		// Taxon columns become editable only for type 6. A row of type 7 or with no type keeps
		// them read-only.
		if (ViewModels.isColumnIndexAnyOf(this, column, "DV_NR", "TAXON_NAME")) {
			final Integer documentAnnotationNr = (Integer) ViewModels.getValueAt(this, row, "DOCUMENT_ANNOTATION_NR", Integer.class);
			return DOCUMENT_ANNOTATION_TAXON.equals(documentAnnotationNr);
		}
		return true;
	}

	@Override
	public Color getMaskColor(final int row, final int column) {
		// Only BEMERKUNG of a type 7 row is coloured, and only while its text is null or empty.
		// Every other cell uses the inherited colour.
		if (ViewModels.isColumnIndexAnyOf(this, column, "BEMERKUNG")) {
			final Integer documentAnnotationNr = (Integer) ViewModels.getValueAt(this, row, "DOCUMENT_ANNOTATION_NR", Integer.class);
			if (DOCUMENT_ANNOTATION_SONSTIGES.equals(documentAnnotationNr)) {
				final String bemerkung = (String) ViewModels.getValueAt(this, row, "BEMERKUNG", String.class);
				if (Strings.isNullOrEmpty(bemerkung)) {
					return XCNFSettings.getInstance().getNotNullColor();
				}
			}
		}
		return super.getMaskColor(row, column);
	}

	@Override
	public boolean isNotNull(final int row, final int column) {
		final Integer documentAnnotationNr = (Integer) ViewModels.getValueAt(this, row, "DOCUMENT_ANNOTATION_NR", Integer.class);
		// Matches the editability rule: the taxon columns are mandatory exactly when they are
		// editable.
		if (ViewModels.isColumnIndexAnyOf(this, column, "DV_NR", "TAXON_NAME")) {
			return DOCUMENT_ANNOTATION_TAXON.equals(documentAnnotationNr);
		}
		return super.isNotNull(row, column);
	}

	@Override
	public void setValueAt(final Object newValue, final int row, final int columnIndex) {
		// The new value is stored first, so the type check below reacts to a change that has
		// already taken effect.
		super.setValueAt(newValue, row, columnIndex);
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "DOCUMENT_ANNOTATION_NR")) { // when changing DOCUMENT_ANNOTATION_NR, reset taxon
			// Any value other than Integer 6, null included, clears the taxon reference in the
			// same row.
			if (!DOCUMENT_ANNOTATION_TAXON.equals(newValue)) {
				resetTaxon(row);
			}
		}
	}

	private void resetTaxon(final int row) {
		ViewModels.setValueAt(this, null, row, "DV_NR");
	}

	// ======================
	// REFRESHING
	// ======================

	@Override
	public void refresh(final String whereTerm) throws IOException {
		// Runs before the reload while the rows in the insert range are still in the data array.
		// Any IOException from deleting propagates and stops the refresh.
		deleteDiscardedDocumentsFromFileStore(this);
		super.refresh(whereTerm);
	}

	// /////////////////
	// STATIC HELPERS //
	// /////////////////
	private static void deleteDiscardedDocumentsFromFileStore(final IViewModelX model) throws IOException {
		// Rows from insertBase up to but not including insertIndex are visited. With 10 and 12,
		// the files for rows 10 and 11 are deleted.
		final int insertBase = model.getInsertBase();
		final int rows = model.getInsertIndex();
		final int documentIdColumnIndex = model.findColumn("DOCUMENT_ID");
		final Object[][] internalData = model.getData();
		for (int internalRowIndex = insertBase; internalRowIndex < rows; internalRowIndex++) {
			final String documentId = (String) internalData[internalRowIndex][documentIdColumnIndex];
			// DOCUMENT_ID is resolved as a name inside the document directory. deleteIfExists
			// ignores files that are already gone.
			final Path pathToDocument = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(documentId);
			Files.deleteIfExists(pathToDocument);
		}
	}

}
