/*
 * Table model for document rows. Through a Dbi modifier it copies document content into
 * GEW_DOKUMENTABLAGE as a blob when ABLAGE_IN is set, and it keeps the columns that depend on
 * TEMPURL, REFERENZ and ABLAGE_IN in step when they are edited. The modifier exists only after
 * configure has run.
 */
package garvenor.dt.ui;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Blob;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.dt.WFISErrorHandler;

import xcnf.core.Global;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Das View-Model realisiert eine Dokumentenablage.
 * 
 * In einer eigenen Tabelle werden die Bindewerte für das Dokument gehalten. Der
 * Inhalt selbst wird in der Datenbank oder als Referenz in einer Datei abgelegt.
 * 
 * In einem Modifier wird der Inhalt des Dokumentes ggf. in der Datenbank gespeichert.
 */
public class DocumentViewModel extends SimpleViewModel {
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DocumentViewModel.class);

	@Override
	public void configure() {
		super.configure();
		// Der Modifier legt den Inhalt des Dokuments beim Einfügen und Ändern
		// ggf. in der Datenbank ab
		getDbi().setModifier((type, model, row, modified) -> {
			if (model.getViewPanel() == null) {
				return;
			}
			
			if (type == Dbi.OperationType.UPDATE) {
				if (isBlobModified(modified)) {
					// The old blob row is deleted first because saveToDB inserts a new row under
					// the same DOKUMENT_NR. When ABLAGE_IN became false, the delete alone runs and
					// no content stays stored.
					deleteFromDB(model, row);
					saveToDB(model, row);
				}
			} else if (type == Dbi.OperationType.INSERT) {
				saveToDB(model, row);
			} else if (type == Dbi.OperationType.DELETE) {
				// nothing to do
			} else {
				final Exception exc = new Exception("This should never happen.");
				WFISErrorHandler.fatal(exc, exc);
			}
		});
		
	}

	/**
	 * The modified flags are indexed by model column, so the indexes come from this model's column
	 * lookup.
	 */
	private boolean isBlobModified(final boolean[] modified) {
		return (modified[ViewModels.findColumn(this, "ABLAGE_IN")] || modified[ViewModels.findColumn(this, "TEMPURL")]);
	}

	private static void deleteFromDB(
			final ViewModel model,
			final int row)
		throws SQLException {
		
		final Object dokumentNr = ViewModels.getValueAt(model, row, "DOKUMENT_NR");
		SqlExecutor.executeCmd(model.getViewContext(),
				"DELETE FROM GEW_DOKUMENTABLAGE WHERE DOKUMENT_NR=?", new Object[] {dokumentNr});
	}

	/**
	 * Stores content only when ABLAGE_IN is Boolean.TRUE and TEMPURL is not null. The TEMPURL
	 * string is parsed as a URI, opened through URLConnection and streamed into the blob, and
	 * try-with-resources closes the stream.
	 */
	private static void saveToDB(
			final ViewModel model,
			final int row)
		throws URISyntaxException, SQLException, IOException {
		
		final Object storeIt = ViewModels.getValueAt(model, row, "ABLAGE_IN");
		if (storeIt instanceof Boolean
				&& ((Boolean) storeIt).booleanValue()) {
			
			final Object val = ViewModels.getValueAt(model, row, "TEMPURL");
			if (val == null) {
				return;
			}
			final URL url = new URI(val.toString()).toURL();
			
			final URLConnection urlcon = url.openConnection();
			try (final InputStream urlInput = new BufferedInputStream(urlcon.getInputStream());) {
				saveToDB(model, row, urlInput);
			}
		}
	}
	
	/**
	 * Inserts a row holding EMPTY_BLOB(), then selects it FOR UPDATE, which locks it, and writes
	 * the stream into the blob. Errors from I/O and from Spring's DataAccessException are both
	 * rethrown as SQLException. The caller keeps ownership of input.
	 */
	static void saveToDB(
			final ViewModel model,
			final int row,
			final InputStream input)
		throws SQLException {
		
		final Object dokumentNr = ViewModels.getValueAt(model, row, "DOKUMENT_NR");
		SqlExecutor.executeCmd(model.getViewContext(),
				"INSERT INTO GEW_DOKUMENTABLAGE VALUES(?,EMPTY_BLOB())", new Object[] {dokumentNr});
		
		try {
			new JdbcTemplate(model.getViewContext().getDataSource()).queryForObject("SELECT DOKUMENT FROM GEW_DOKUMENTABLAGE WHERE DOKUMENT_NR=? FOR UPDATE",
					(resultSet, rowNum) -> {
						final Blob blob = resultSet.getBlob(1);
						// Blob positions in JDBC start at 1, so writing begins at the first byte.
						try (OutputStream output = new BufferedOutputStream(blob.setBinaryStream(1l))) {
							input.transferTo(output);
						} catch (final IOException ioex) {
							throw new SQLException(ioex);
						}
						return null;
					}, new Object[] {dokumentNr});
		} catch (final DataAccessException failure) {
			throw new SQLException(failure);
		}
	}

	/**
	 * A new TEMPURL value is copied to URL when REFERENZ is true, sets the matching document type,
	 * and fills LANGNAME from the file's base name when LANGNAME is null or still equals the
	 * column's initParams default. A REFERENZ change sets URL to TEMPURL when true and to null
	 * otherwise. All of these paths end by storing the value itself.
	 */
	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "TEMPURL")) {
			final Object ref = ViewModels.getValueAt(this, rowIndex, "REFERENZ");
			if (ref instanceof Boolean
					&& ((Boolean) ref).booleanValue()) {
				super.setValueAt(value, rowIndex, findColumn("URL"));
			}
			super.setValueAt(findDocumentTypeFor(value), rowIndex, findColumn("DOKUMENTTYP_NR"));
			
			final String name = (String) ViewModels.getValueAt(this, rowIndex, "LANGNAME", String.class);
			if (name == null || name.equals(ViewModels.findColumnDesc(this, "LANGNAME").initParams)) {
				super.setValueAt(basenameFrom(value), rowIndex, findColumn("LANGNAME"));
			}

		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "REFERENZ")) {
			final Object urlval = (value instanceof Boolean && ((Boolean) value).booleanValue()
					? ViewModels.getValueAt(this, rowIndex, "TEMPURL")
					: null);
			super.setValueAt(urlval, rowIndex, findColumn("URL"));
			
		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "ABLAGE_IN") && ! isNew(rowIndex)) {
			// On an existing row, changing ABLAGE_IN from true to false asks for confirmation. Any
			// answer other than yes returns before the value is stored, and yes also sets REFERENZ
			// to true.
			final Object oldValue = getValueAt(rowIndex, columnIndex);
			if (oldValue instanceof Boolean
					&& ((Boolean) oldValue).booleanValue()
					&& value instanceof Boolean && ! ((Boolean) value).booleanValue()) {
				// nach Eingabebestätigung umsetzen!
				final Frame mainFrame = Global.getMainFrame();
				final int opt = JOptionPane.showConfirmDialog(
						mainFrame,
						"Soll der in der Datenbank gespeicherte Inhalt des Dokuments wirklich gelöscht werden?",
						mainFrame.getTitle(),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (opt != JOptionPane.YES_OPTION) {
					return;
				}
				// REFERENZ setzen
				super.setValueAt(Boolean.TRUE, rowIndex, findColumn("REFERENZ"));
			}
		}
		super.setValueAt(value, rowIndex, columnIndex);
	}
	
	/**
	 * Uses the text after the last dot, in lower case, and returns the DOKUMENTTYP_NR of the first
	 * keylist row, from row 1 on, whose EXTENSION_LIST contains it. Matching is by substring, so
	 * "htm" also matches a list holding "html"; "…/plan.PDF" looks for "pdf".
	 */
	private Object findDocumentTypeFor(final Object url) {
		if (! (url instanceof String)) {
			return null;
		}
		String urlString = url.toString();
		final int index = urlString.lastIndexOf('.');
		if (index == -1) {
			return null;
		}
		final String suffix = urlString.substring(index + 1).toLowerCase();

		final ViewModel keylistModel = getViewContext().getInstance(KeylistManager.class).getKeylist("UIS_DOKUMENTTYP").getModel();
		for (int row = 1; row < keylistModel.getRowCount(); row++) {
			Object val = ViewModels.getValueAt(keylistModel, row, "EXTENSION_LIST");
			if (val != null) {
				final String extensions = val.toString().toLowerCase();
				if (extensions.indexOf(suffix) != -1) {
					val = ViewModels.getValueAt(keylistModel, row, "DOKUMENTTYP_NR");
					return val;
				}
			}
		}
		return null;
	}
	
	/**
	 * Normalises the URI and takes its path; if it cannot be parsed, the raw string is used. For
	 * example "file:/C:/docs/Plan.v2.pdf" gives "Plan.v2".
	 */
	private static String basenameFrom(final Object url) {
		if (! (url instanceof String)) {
			return null;
		}
		String urlString = url.toString();
		
		// DocumentPath normalisieren
		{
			try {
				final URI uri = new URI(urlString).normalize();
				urlString = uri.getPath();
			} catch (final URISyntaxException ignored) {
				Loggers.logIgnoredThrowable(LOGGER, ignored);
			}
		}
		
		// Der Basename ist alles zwischen letztem Schrägstrich und dem letzten Punkt im Dateinamen
		final int start = urlString.lastIndexOf('/');
		int end = urlString.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "/a.b/file" keeps the whole name
		// "file".
		if (end <= start) {
			end = -1;
		}
		return (end == -1 ? urlString.substring(start + 1) : urlString.substring(start + 1, end));
	}
}
