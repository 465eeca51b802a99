/*
 * Lets the user pick a file and imports it as a document into the probe document view panel. The
 * create method accepts only that panel type, shows an open dialog from a chooser that is built on
 * first use and kept in a field, and passes the chosen file to the panel's importDocument. If the
 * dialog is not approved, nothing is imported. A read failure is reported through Global.err and
 * is not rethrown.
 */
package wfis.perla.view.creator;

import com.google.common.base.Preconditions;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;

import xcnf.core.Global;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.panel.ViewPanel;

public final class PerlaZtProbeDocumentCreator extends DefaultCreator {
	/**
	 * Created on first use and kept, so every later call reuses the same chooser instance.
	 */
	private JFileChooser fileChooser;
	private File path;

	@Override
	public void create(final ViewPanel viewPanel) {
		// Any other panel type raises IllegalArgumentException before a dialog appears, which
		// makes the cast further down valid.
		Preconditions.checkArgument(viewPanel instanceof PerlaZtProbeDocumentViewPanel);
		myExtern = false;
		final JFileChooser fileChooser = getFileChooser();
		final int result = fileChooser.showOpenDialog(viewPanel.getComponent());
		// Cancelling or closing the dialog ends the call without touching the panel.
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final PerlaZtProbeDocumentViewPanel ztProbeDocumentViewPanel = (PerlaZtProbeDocumentViewPanel) viewPanel;
		final File selectedFile = fileChooser.getSelectedFile();
		try {
			ztProbeDocumentViewPanel.importDocument(selectedFile);
		} catch (final IOException exc) {
			// The user gets a message naming the file, and the exception goes with it; create
			// itself then returns normally.
			Global.err(viewPanel.getViewContext(), selectedFile.getName() + " konnte nicht eingelesen werden.", exc);
		}
	}

	private final JFileChooser getFileChooser() {
		if (null == fileChooser) {
			fileChooser = new JFileChooser();
		}
		// The size is set again on every call from the main frame's current size, so a 1600 by 900
		// frame gives an 800 by 450 chooser.
		fileChooser.setPreferredSize(new Dimension((int) (Global.getMainFrame().getSize().getWidth() / 2), (int) (Global.getMainFrame().getSize().getHeight() / 2)));
		if (null != path) {
			fileChooser.setCurrentDirectory(path);
		}
		return fileChooser;
	}

}
