/*
 * Static helpers that find, read and display the document belonging to a view-model row. The
 * content is held either as a blob in GEW_DOKUMENTABLAGE keyed by DOKUMENT_NR, or behind the URL
 * in the TEMPURL column after property expansion; isStoredInDB decides which source applies.
 * getContentStream returns a buffered stream from either source. showFile copies the content to a
 * temporary file and hands that file to the desktop, using the UIS_DOKUMENTTYP keylist to choose
 * the file suffix.
 */
package garvenor.dt.ui;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ResourceUtils;

import wfis.dt.WFISErrorHandler;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.ChannelUtils;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class Documents
{
	/**
	 * Verbindungs-Timeout in Millisekunden beim Laden eines Dokuments ueber eine URL.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 1000;

	/**
	 * Only static helpers, so no instances.
	 */
	private Documents()
	{
	}

	/**
	 * Looks up DOKUMENTTYP_NR in the UIS_DOKUMENTTYP keylist and returns the first entry of its
	 * space-separated EXTENSION_LIST, e.g. "pdf xpdf" gives "pdf". It returns null when the type
	 * number is null, the key is unknown or the list is null, and returns a list with no space
	 * unchanged.
	 */
	public static String getMimeTypeSuffix(ViewModel viewModel, int row)
	{
		Object typnr = ViewModels.getValueAt(viewModel, row, "DOKUMENTTYP_NR");
		if (typnr == null)
		{
			return null;
		}
		Keylist keylist = viewModel.getViewContext().getInstance(KeylistManager.class).getKeylist("UIS_DOKUMENTTYP");
		int keyrow = keylist.getRow(typnr);
		if (keyrow == -1)
		{
			return null;
		}

		String suffix = ViewModels.getValueAt(keylist.getBaseModel(), keyrow, "EXTENSION_LIST", String.class);
		if (suffix != null)
		{
			int index = suffix.indexOf(' ');
			if (index != -1)
			{
				return suffix.substring(0, index);
			}
		}
		return suffix;
	}

	public static Optional<Path> getDocumentUrlAsPath(ViewModel viewModel, int row)
		throws MalformedURLException, FileNotFoundException, URISyntaxException
	{
		// Uses TEMPURL as the default URL column.
		return getDocumentUrlAsPath(viewModel, row, "TEMPURL");
	}

	public static Optional<Path> getDocumentUrlAsPath(ViewModel viewModel, int row, String urlColumnName)
		throws MalformedURLException, FileNotFoundException, URISyntaxException
	{
		// A null or blank value gives an empty Optional. Otherwise, placeholders are expanded
		// before the text is parsed as a URL.
		String tempUrl = Objects.toString(ViewModels.getValueAt(viewModel, row, urlColumnName), "").trim();
		if (tempUrl.length() == 0)
		{
			return Optional.empty();
		}
		// expand
		URL url = new URL(ViewContexts.expandProperty(viewModel.getViewContext(), tempUrl));

		// File URLs resolve through ResourceUtils. Any other scheme goes through Path.of(URI),
		// which needs an installed file system provider for that scheme.
		return Optional.of(ResourceUtils.isFileURL(url) ? ResourceUtils.getFile(url).toPath() : Path.of(url.toURI()));
	}

	/**
	 * The caller owns the returned stream and must close it. It is empty when a database row has
	 * no blob or the URL is blank. For remote URLs, only a connect timeout is set.
	 */
	public static Optional<InputStream> getContentStream(ViewModel viewModel, int row) throws IOException, SQLException
	{
		if (isStoredInDB(viewModel, row))
		{
			Optional<Blob> content = readFromDB(viewModel, row);
			if (content.isPresent())
			{
				return Optional.of(new BufferedInputStream(content.get().getBinaryStream()));
			}
		}
		else
		{
			String urlValue = ViewModels.getValueAt(viewModel, row, "TEMPURL", String.class);
			if (!StringUtils.isBlank(urlValue))
			{
				URL url = new URL(ViewContexts.expandProperty(viewModel.getViewContext(), urlValue));
				if (ResourceUtils.isFileURL(url))
				{
					return Optional.of(new BufferedInputStream(Files.newInputStream(ResourceUtils.getFile(url).toPath())));
				}
				else
				{
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
					return Optional.of(new BufferedInputStream(connection.getInputStream()));
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * New rows, and rows whose TEMPURL was changed, count as not stored even if ABLAGE_IN is true,
	 * so a freshly chosen file is read from its URL.
	 */
	public static boolean isStoredInDB(ViewModel viewModel, int row)
	{
		Object val = ViewModels.getValueAt(viewModel, row, "ABLAGE_IN");
		return !viewModel.isNew(row) && !ViewModels.isModified(viewModel, row, "TEMPURL")
				&& (val instanceof Boolean && ((Boolean) val).booleanValue());
	}

	/**
	 * Creates or overwrites the file. Closing the channel made from the input stream also closes
	 * that stream.
	 */
	public static void writeToFile(File file, InputStream inputStream) throws IOException
	{
		try (OutputStream fos = new FileOutputStream(file);
			ReadableByteChannel inputChannel = Channels.newChannel(inputStream);
			WritableByteChannel outputChannel = Channels.newChannel(fos);)
		{
			ChannelUtils.fastChannelCopy(inputChannel, outputChannel);
		}
	}

	/**
	 * The row's DOKUMENT_NR is the only query parameter. The result is whatever
	 * selectOptionalValue reports for that key.
	 */
	public static Optional<Blob> readFromDB(ViewModel viewModel, int row)
		throws SQLException
	{
		Object dokumentNr = ViewModels.getValueAt(viewModel, row, "DOKUMENT_NR");
		return SqlExecutor.selectOptionalValue(viewModel.getViewContext(),
			"select DOKUMENT from GEW_DOKUMENTABLAGE where DOKUMENT_NR=?", Blob.class, new Object[] {dokumentNr});
	}

	private static void showFileFromDB(ViewModel viewModel, int row) throws SQLException, IOException
	{
		String ext = getMimeTypeSuffix(viewModel, row);
		Optional<Blob> content = readFromDB(viewModel, row);
		if (content.isPresent())
		{
			try (InputStream inputStream = new BufferedInputStream(content.get().getBinaryStream()))
			{
				// The temp file is named with the application name and carries the document-type
				// extension when one is known, so the desktop can choose a viewer. deleteOnExit
				// keeps the file until the JVM ends.
				File tmpFile = File.createTempFile(Global.appName, (ext == null ? "" : ("." + ext)));
				tmpFile.deleteOnExit();

				writeToFile(tmpFile, inputStream);
				Desktop.getDesktop().open(tmpFile);
			}
		}
	}

	/**
	 * The URL text is turned into a URI with an encoded path, which must denote a local file for
	 * Path.of. The file is copied to a temp file with the same extension, and that copy is browsed
	 * rather than the original.
	 */
	private static void showFileFromUrl(String urlSpec) throws URISyntaxException, IOException
	{
		var uri = Utilities.createURIwithEncodedPathFrom(urlSpec);
		var fileToBrowse = Path.of(uri);

		var documentFileExtension = xcnf.core.file.Files.fileExtensionOf(fileToBrowse);
		var tempDocumentFile = Files.createTempFile(null, documentFileExtension.isEmpty() ? null : ("."
									+ documentFileExtension));

		Files.copy(fileToBrowse, tempDocumentFile, StandardCopyOption.REPLACE_EXISTING);

		Desktop.getDesktop().browse(tempDocumentFile.toUri());
	}

	/**
	 * Zeigt das gewaehlte Dokument an. <br>
	 *
	 * @param row die Zeile im ViewModel
	 */
	public static void showFile(ViewModel viewModel, int row, String urlSpec)
	{
		// Database content takes precedence over urlSpec. If the content is not in the database
		// and urlSpec is blank, nothing happens. Checked failures are reported through
		// WFISErrorHandler instead of being thrown.
		try
		{
			if (isStoredInDB(viewModel, row))
			{
				showFileFromDB(viewModel, row);
			}
			else if (StringUtils.isNotBlank(urlSpec))
			{
				showFileFromUrl(urlSpec);
			}
		}
		catch (IOException | SQLException | URISyntaxException failure)
		{
			WFISErrorHandler.handle("Beim Öffnen ist ein Fehler aufgetreten.", failure);
		}
	}
}
