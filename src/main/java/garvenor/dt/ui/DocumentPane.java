/*
 * Swing mask pane for the document columns of the row selected in a ViewPanel. It lets the user
 * pick a file whose URI goes into TEMPURL, save the row's content to a local file, open it, and
 * preview JPEG or GIF content beside the fields. build must run before fill or clear, because it
 * sets viewPanel, maskItems and previewPanel. fill loads the mask items and then calls update,
 * which chooses the preview MIME type and enables save and open only when a content stream exists.
 * A table listener reruns update whenever a single row's TEMPURL changes, and both file dialogs
 * share one chooser and the remembered directory in path.
 */
package garvenor.dt.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.dt.WFISErrorHandler;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.Global;
import xcnf.core.awt.LabeledPairLayout;
import xcnf.core.context.ViewContexts;
import xcnf.core.file.Files;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditBox;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

import xf.xt.MimeType;

import yaxub.app.ApplicationException;

public class DocumentPane extends AbstractMaskPane {

	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DocumentPane.class);
	
	/**
	 * Set by build; every later step reads the view model and the JTable through it.
	 */
	private ViewPanel viewPanel;
	private PreviewPanel previewPanel;
	
	private final JButton save = new XJButton("In Datei ablegen...");
	private final JButton load = new XJButton("Datei wählen...");
	private final JButton open = new XJButton("Ansicht...");
	
	/**
	 * Stays null until build runs, so fill and clear skip the field loop before then.
	 */
	private IMaskItem[] maskItems;
	
	/**
	 * Last directory chosen in either dialog; used as the chooser's start directory and as the
	 * parent of the suggested save name.
	 */
	private File path;
	/**
	 * Created on first use by createFileChooser and then reused, so the dialog keeps its state
	 * between calls.
	 */
	private JFileChooser fileChooser;

	// ---------------------------------
	// Construction
	// ---------------------------------
	
	public DocumentPane() {
		super(new BorderLayout());
		
		setPreferredSize(new Dimension(600, 200));
	}
	
	/**
	 * Only the load button depends on who created the row; fill sets it from
	 * isFileSelectionAllowed, while update sets save and open.
	 */
	private void enableLoad(final boolean enabled) {
		load.setEnabled(enabled);
	}
	
	private void enableButtons(final boolean enabled) {
		save.setEnabled(enabled);
		load.setEnabled(enabled);
		open.setEnabled(enabled);
	}
	
	/**
	 * Expects the model to define the columns ABLAGE_IN, REFERENZ, TEMPURL and DOKUMENTTYP_NR,
	 * because their column descriptors are used without a check.
	 */
	public void build(final String name, final int columns, final ViewPanel viewPanel) {
		myName = name;
		
		this.viewPanel = viewPanel;
		
		final ViewModel viewModel = viewPanel.getViewModel();
		
		// Auswahlelemente
		final AbstractColumnDesc blobColumnDesc = ViewModels.findColumnDesc(viewModel, "ABLAGE_IN");
		final AbstractColumnDesc referenceColumnDesc = ViewModels.findColumnDesc(viewModel, "REFERENZ");
		
		final IMaskItem blobMaskItem = new LabelMaskItem(blobColumnDesc.createDataField());
		blobMaskItem.setModel(viewModel, ViewModels.findColumn(viewModel, "ABLAGE_IN"));
		// The ABLAGE_IN field is cast to EditBox and shows the column's mask label as its own
		// text; only this box goes into choicePane, not the item's separate label.
		final EditBox blobBox = (EditBox) blobMaskItem.getField();
		blobBox.setText(blobColumnDesc.maskLabel);
		
		final IMaskItem referenceMaskItem = new LabelMaskItem(referenceColumnDesc.createDataField());
		referenceMaskItem.setModel(viewModel, ViewModels.findColumn(viewModel, "REFERENZ"));
		final EditBox refBox = (EditBox) referenceMaskItem.getField();
		refBox.setText(referenceColumnDesc.maskLabel);
		
		final JPanel choicePane = new JPanel();
		choicePane.setLayout(new BoxLayout(choicePane, BoxLayout.X_AXIS));
		choicePane.add(blobBox);
		choicePane.add(Box.createRigidArea(new Dimension(7, 0)));
		choicePane.add(refBox);
		choicePane.add(Box.createHorizontalGlue());
		
		// URL
		final AbstractColumnDesc tempUrlColumnDesc = ViewModels.findColumnDesc(viewModel, "TEMPURL");
		final IMaskItem tempUrlMaskItem = new LabelMaskItem(tempUrlColumnDesc.createDataField());
		tempUrlMaskItem.setModel(viewModel, ViewModels.findColumn(viewModel, "TEMPURL"));
		
		final AbstractColumnDesc documentTypeColumnDesc = ViewModels.findColumnDesc(viewModel, "DOKUMENTTYP_NR");
		final IMaskItem documentTypeColumnDescMaskItem = new LabelMaskItem(documentTypeColumnDesc.createDataField());
		documentTypeColumnDescMaskItem.setModel(viewModel, ViewModels.findColumn(viewModel, "DOKUMENTTYP_NR"));
		
		final JPanel urlPane = new JPanel(new LabeledPairLayout());
		urlPane.add(tempUrlMaskItem.getLabel(), "label");
		urlPane.add(tempUrlMaskItem.getField(), "field");
		urlPane.add(documentTypeColumnDescMaskItem.getLabel(), "label");
		urlPane.add(documentTypeColumnDescMaskItem.getField(), "field");
		
		// ---
		
		this.maskItems = new IMaskItem[] {blobMaskItem, referenceMaskItem, tempUrlMaskItem, documentTypeColumnDescMaskItem};
		
		// ---------------------------------
		
		final JPanel savePane = new JPanel();
		savePane.setLayout(new BoxLayout(savePane, BoxLayout.Y_AXIS));
		savePane.setBorder(BorderFactory.createTitledBorder(" Dokumentspeicherung "));
		
		choicePane.setAlignmentX(Component.LEFT_ALIGNMENT);
		savePane.add(choicePane);
		savePane.add(Box.createRigidArea(new Dimension(0, 5)));
		urlPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		savePane.add(urlPane);
		
		// ---------------------------------
		
		initalizeButton(save, event -> {
			// -1 means no row is selected; the handler then ends with an exception and saves
			// nothing.
			final int selectedRow = JTables.selectedModelRowOf(viewPanel.getJTable());
			if (selectedRow == -1) {
				throw new IllegalArgumentException();
			}
			DocumentPane.this.saveFile(selectedRow);
		}, "download.icon");
		
		initalizeButton(load, event -> loadFile(), "upload.icon");
		
		initalizeButton(open, event -> {
			final int selectedRow = JTables.selectedModelRowOf(viewPanel.getJTable());
			// The open handler does not check the selection; it reads the raw TEMPURL and expands
			// it through the view context before Documents.showFile gets it.
			final String urlSpec = (String) ViewModels.getValueAt(viewModel, selectedRow, "TEMPURL", String.class);
			Documents.showFile(viewModel, selectedRow, ViewContexts.expandProperty(viewModel.getViewContext(), urlSpec));
		}, "preview.icon");
		
		// ---------------------------------
		
		final JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		buttonPane.add(load);
		buttonPane.add(save);
		buttonPane.add(open);
		
		final JPanel leftPane = new JPanel();
		leftPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		final BoxLayout layout = new BoxLayout(leftPane, BoxLayout.Y_AXIS);
		leftPane.setLayout(layout);
		savePane.setAlignmentX(Component.LEFT_ALIGNMENT);
		leftPane.add(savePane);
		leftPane.add(Box.createRigidArea(new Dimension(0, 5)));
		buttonPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		leftPane.add(buttonPane);
		
		previewPanel = new PreviewPanel();
		
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(leftPane), previewPanel);
		splitPane.setOneTouchExpandable(true);
		// Places the divider 10 pixels past the button row's preferred width, so the left side
		// shows all three buttons at first.
		splitPane.setDividerLocation((int) buttonPane.getPreferredSize().getWidth() + 10);
		add(splitPane, BorderLayout.CENTER);
		
		// ---------------------------------
		
		viewModel.addTableModelListener(event -> {
			if (event.getColumn() == viewModel.findColumn("TEMPURL")) {
				final int row = event.getFirstRow();
				if (row != -1 && row == event.getLastRow()) {
					DocumentPane.this.update(row);
				}
			}
		});
		
		// All buttons start disabled; fill and update enable them once a row is loaded.
		enableButtons(false);
	}

	/**
	 * Sets an icon only when Global.app exists, and logs an icon that fails to load, leaving the
	 * button without one. The listener and margin are added in every case.
	 */
	private static void initalizeButton(final JButton button, final ActionListener listener, final String iconName) {
		if (Global.app != null) {
			try {
				button.setIcon(Global.app.createImageIcon(iconName));
			} catch (ApplicationException ignored) {
				Loggers.logIgnoredThrowable(LOGGER, ignored);
			}
		}
		button.addActionListener(listener);
		button.setMargin(new Insets(3, 5, 3, 5));
	}
	
	// ---------------------------------
	
	protected void fill(final int row, final boolean selectionChanged, final boolean refreshed) {
		if (maskItems != null) {
			for (final IMaskItem element : maskItems) {
				element.loadValue(row);
			}
		}
		update(row);
		
		enableLoad(isFileSelectionAllowed(viewPanel.getViewModel(), row));
		
		validate();
	}

	/**
	 * Allows a file choice when the row has no creator number, or when the number equals the view
	 * context's user id. For example, creator 42 with current user 42 gives true, and creator 17
	 * gives false.
	 */
	protected boolean isFileSelectionAllowed(final ViewModel viewModel, final int row) {
		final Integer benutzerNr = (Integer) ViewModels.getValueAtQuietly(viewModel, row, "ERZ_BENUTZER_NR", Integer.class);
		return (benutzerNr == null || benutzerNr.intValue() == ViewContexts.getUserIdFor(viewPanel.getViewContext()));
	}
	
	public void clear() {
		if (maskItems != null) {
			for (final IMaskItem element : maskItems) {
				element.clearValue();
			}
		}
		
		// previewPanel is created in build, so clear relies on build having run.
		previewPanel.clear();
		
		enableButtons(false);
	}

	public void setFocusAt(final int columnIndex) {
	}
	
	public IMaskField getFieldAt(final int columnIndex) {
		return null;
	}
	
	// ---------------------------------
	
	private void saveFile(final int row) {
		try {
			final Optional<InputStream> inputStream = Documents.getContentStream(viewPanel.getViewModel(), row);
			inputStream.ifPresent(stream -> writeFile(stream, row));
		} catch (final IOException | SQLException exc) {
			WFISErrorHandler.handle("Beim Lesen des Dokuments ist ein Fehler aufgetreten.", exc);
		}
	}
	
	/**
	 * Suggests a file name made of LANGNAME, or KURZNAME when LANGNAME is null, plus the MIME
	 * suffix. For example "Plan" with suffix "pdf" gives "Plan.pdf" inside path. With no name or
	 * no suffix, no name is suggested.
	 */
	private void writeFile(final InputStream inputStream, final int row) {
		createFileChooser();
		
		String fname = null;
		final ViewModel viewModel = viewPanel.getViewModel();
		Object val = ViewModels.getValueAt(viewModel, row, "LANGNAME");
		if (val == null) {
			val = ViewModels.getValueAt(viewModel, row, "KURZNAME");
		}
		if (val != null) {
			final String ext = Documents.getMimeTypeSuffix(viewModel, row);
			if (ext != null) {
				final StringBuilder builder = new StringBuilder();
				builder.append(val).append(".").append(ext);
				fname = builder.toString();
			}
		}
		if (fname != null) {
			final File selectedFile = (path == null ? new File(fname) : new File(path, fname));
			fileChooser.setSelectedFile(selectedFile);
		}
		
		// Cancelling the dialog writes nothing and leaves path unchanged.
		int result = fileChooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			// Remembers the chosen directory itself, or the parent of a chosen file, for the next
			// dialog.
			path = (fileChooser.getSelectedFile().isDirectory() ? fileChooser.getSelectedFile() : fileChooser.getSelectedFile().getParentFile());
			
			try {
				Documents.writeToFile(fileChooser.getSelectedFile(), inputStream);
			} catch (final IOException exc) {
				WFISErrorHandler.handle("Beim Schreiben des Dokuments ist ein Fehler aufgetreten.", exc);
			}
		}
	}
	
	/**
	 * Stores the chosen file as a URI string in TEMPURL of the selected row; on Windows
	 * C:\docs\a.pdf becomes "file:/C:/docs/a.pdf". The TEMPURL listener from build refreshes the
	 * preview.
	 */
	private void loadFile() {
		createFileChooser();
		
		final int result = fileChooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			final File file = fileChooser.getSelectedFile();
			final int row = JTables.selectedModelRowOf(viewPanel.getJTable());
			ViewModels.setValueAt(viewPanel.getViewModel(), file.toURI().toString(), row, "TEMPURL");
			
			path = (fileChooser.getSelectedFile().isDirectory() ? fileChooser.getSelectedFile() : fileChooser.getSelectedFile().getParentFile());
		}
	}
	
	/**
	 * Calling this resets the start directory to path each time, so both dialogs open where the
	 * user last went.
	 */
	private JFileChooser createFileChooser() {
		if (null == fileChooser) {
			fileChooser = new JFileChooser();
		}
		if (null != path) {
			fileChooser.setCurrentDirectory(path);
		}
		return fileChooser;
	}
	
	// ---------------------------------
	
	private void update(final int row) {
		boolean enableOpenSave = true;
		final ViewModel viewModel = viewPanel.getViewModel();
		try {
			MimeType mimetyp = null;
			if (Documents.isStoredInDB(viewModel, row)) {
				final String mime = getMimeType(row);
				if ("image/jpeg".equals(mime)) {
					mimetyp = MimeType.IMAGE_JPEG;
				} else if ("image/gif".equals(mime)) {
					mimetyp = MimeType.IMAGE_GIF;
				}
			} else {
				mimetyp = Documents.getDocumentUrlAsPath(viewModel, row)
						.map(Files::fileExtensionOf)
						.map(DocumentPane::forExtension).orElse(null);
			}
			final Optional<InputStream> optionalContentStream = Documents.getContentStream(viewModel, row);
			try {
				showContent(optionalContentStream.orElse(null), mimetyp);
			} finally {
				// PreviewPanel.setContent reads the image before it returns, so the stream can be
				// closed here once the preview has it.
				if (optionalContentStream.isPresent()) {
					optionalContentStream.get().close();
				}
			}
			enableOpenSave = optionalContentStream.isPresent();
		} catch(IOException | SQLException | URISyntaxException masked) {
			Loggers.logMaskedThrowable(LOGGER, masked);
			previewPanel.setContent(null, null);
			enableOpenSave = false;
		}
		save.setEnabled(enableOpenSave);
		open.setEnabled(enableOpenSave);
	}
	
	private void showContent(final InputStream dataStream, final MimeType mimetyp) {
		previewPanel.setContent(dataStream, mimetyp);
	}
	
	// ---------------------------------
	
	private String getMimeType(final int row) {
		final ViewModel viewModel = viewPanel.getViewModel();
		final Object typnr = ViewModels.getValueAt(viewModel, row, "DOKUMENTTYP_NR");
		if (typnr != null) {
			final Keylist keylist = viewModel.getViewContext().getInstance(KeylistManager.class).getKeylist("UIS_DOKUMENTTYP");
			final int keyrow = keylist.getRow(typnr);
			if (keyrow != -1) {
				final String val = (String) ViewModels.getValueAt(keylist.getBaseModel(), keyrow, "MIME_TYPE", String.class);
				return val;
			}
		}
		return null;
	}
	
	/**
	 * Matching ignores case, so "JPG" gives IMAGE_JPEG. An unknown extension gives
	 * MULTIPART_FORMDATA, which the preview treats as not an image and shows the alternative text.
	 */
	private static MimeType forExtension(final String fileExtension) {
		final MimeType mimetyp;
		switch (fileExtension.toLowerCase()) {
		case "jpg":
		case "jpeg":
			mimetyp = MimeType.IMAGE_JPEG;
			break;
		case "gif":
			mimetyp = MimeType.IMAGE_GIF;
			break;
		case "pdf":
			mimetyp = MimeType.APPLICATION_PDF;
			break;
		case "html":
		case "htm":
			mimetyp = MimeType.TEXT_HTML;
			break;
		case "txt":
			mimetyp = MimeType.TEXT_PLAIN;
			break;
		default:
			mimetyp = MimeType.MULTIPART_FORMDATA;
		}
		return mimetyp;
	}
	
	
	// ---------------------------------
	// PreviewPanel
	// ---------------------------------
	
	private static class PreviewPanel extends JPanel {
		
		private static final long serialVersionUID = 1L;
		
		private final transient Logger logger = LoggerFactory.getLogger(getClass());

		// ---------------------------------
		// Private Members
		// ---------------------------------
		
		private static final String ALTERNATIVE_TEXT = "Vorschau nicht möglich.";
		
		/**
		 * mime is set only when content is given; image is non-null only after a JPEG or GIF
		 * decodes, and paintComponent draws it only then.
		 */
		private MimeType mime;
		private BufferedImage image;
		
		// ---------------------------------
		// Life Cycle
		// ---------------------------------
		
		public PreviewPanel() {
			super(new BorderLayout());
		}
		
		// ---------------------------------
		// Public Methods
		// ---------------------------------
		
		public void clear() {
			setContent(null, null);
		}
		
		/**
		 * Removes the previous label and image first, so each call replaces the whole preview. A
		 * decode failure, a null result from ImageIO, or a type that is not an image leaves image
		 * null and shows the alternative text instead. The stream is not closed here.
		 */
		public void setContent(final InputStream content, final MimeType mimeTyp) {
			removeAll();
			image = null;
			if (content != null) {
				mime = mimeTyp;
				if ( MimeType.IMAGE_GIF.equals(mime)
						|| MimeType.IMAGE_JPEG.equals(mime)) {
					try {
						image = ImageIO.read(content);
					} catch(final IOException ignored) {
						logger.warn("ignored Exception", ignored);
					}
				}
			}
			// Alternativtext als Text darstellen
			if (image == null) {
				final JLabel label = new JLabel(ALTERNATIVE_TEXT, JLabel.CENTER);
				// A zero minimum size keeps the label from stopping the split pane's divider from
				// shrinking this panel.
				label.setMinimumSize(new Dimension());
				add(label, BorderLayout.CENTER);
			}
			
			validate();
			repaint();
		}
		
		// ---------------------------------
		
		@Override
		protected void paintComponent(final Graphics graphics) {
			super.paintComponent(graphics);
			if (image != null) {
				// An image that fits is drawn centred at full size. Otherwise the more negative
				// difference decides the scale, which keeps the aspect ratio. For example, a
				// 300x200 panel and a 600x300 image give differences of -300 and -100, so the
				// width is fitted: the factor is 0.5, the size 300x150, drawn at (0,25).
				final int widthDiff = getWidth() - image.getWidth();
				final int heightDiff = getHeight() - image.getHeight();
				// genug Platz?
				if (widthDiff >= 0 && heightDiff >= 0) {
					graphics.drawImage(image,
							(getWidth() - image.getWidth()) / 2,
							(getHeight() - image.getHeight()) / 2,
							null);
				} else { // nicht genug Platz, wir müssen dann etwas skallieren
					int width, height;
					// Breite war die Limitierung
					if (widthDiff <= heightDiff) {
						// passe an Breite an
						width = getWidth();
						final double tmp = (double) width / image.getWidth();
						// Passe Höhe dementsprechend an
						height = (int) (image.getHeight() * tmp);
					} else {
						// passe an Höhe an
						height = getHeight();
						final double tmp = (double) height / image.getHeight();
						width = (int) (image.getWidth() * tmp);
					}
					// paint
					graphics.drawImage(image,
							(getWidth() - width) / 2,
							(getHeight() - height) / 2,
							width, height,
							null);
				}
			}
		}
	}
}
