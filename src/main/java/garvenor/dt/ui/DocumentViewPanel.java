/*
 * After a row is stored, copies the source row's TEMPURL and DOKUMENTTYP_NR into the destination
 * row. When ABLAGE_IN marks the source content as held in the database, it reads the source blob
 * and saves it under the destination row. SQL and I/O failures are rethrown as UpdaterException,
 * so the store step fails instead of leaving a row without its content.
 */
package garvenor.dt.ui;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.updater.UpdaterException;

public final class DocumentViewPanel extends SimpleViewPanel
{
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(DocumentViewPanel.class);

	@Override
	protected void afterStore(int srcRow, int dstRow)
		throws UpdaterException
	{
		super.afterStore(srcRow, dstRow);

		// A destination of -1 means there is no target row, so nothing is copied.
		if (dstRow != -1)
		{
			// Werte und Dokumentinhalt in die Zielzeile uebernehmen
			Object tempURL = ViewModels.getValueAt(getViewModel(), srcRow, "TEMPURL");
			ViewModels.setValueAt(getViewModel(), tempURL, dstRow, "TEMPURL");
			Object mimeType = ViewModels.getValueAt(getViewModel(), srcRow, "DOKUMENTTYP_NR");
			ViewModels.setValueAt(getViewModel(), mimeType, dstRow, "DOKUMENTTYP_NR");

			Object hasBlob = ViewModels.getValueAtQuietly(getViewModel(), srcRow, "ABLAGE_IN");
			// Only a Boolean true triggers the blob copy; null or any other type skips it.
			if (hasBlob instanceof Boolean && (Boolean) hasBlob)
			{
				// The cast expects this panel's model to be a DocumentViewModel; any other model
				// type fails with ClassCastException.
				DocumentViewModel dvm = (DocumentViewModel) getViewModel();
				try
				{
					Optional<Blob> content = Documents.readFromDB(dvm, srcRow);
					if (content.isPresent())
					{
						// try-with-resources closes the blob stream once saveToDB returns, even if
						// saving throws.
						try (InputStream contentInputStream = new BufferedInputStream(content.get().getBinaryStream()))
						{
							DocumentViewModel.saveToDB(getViewModel(), dstRow, contentInputStream);
						}
						catch (IOException exc)
						{
							throw new UpdaterException(exc);
						}
					}
				}
				catch (SQLException exc)
				{
					throw new UpdaterException(exc);
				}
			}
		}
	}
}
