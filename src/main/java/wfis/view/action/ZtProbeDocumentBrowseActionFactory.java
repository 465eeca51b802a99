package wfis.view.action;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.action.ViewPanelActionFactory;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * <p>
 * Factory for {@link Action}s which open the document of the selected table
 * row with the {@link Desktop} browser.
 * </p>
 */
public class ZtProbeDocumentBrowseActionFactory implements ViewPanelActionFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZtProbeDocumentBrowseActionFactory.class);

    @Override
    public Action createAction(ViewPanel viewPanel, String parameter) {

        // Memoized so the UIS_DOKUMENTTYP view model is generated once, on the first lookup, and
        // reused. Each later lookup only refreshes it with a new filter.
        Supplier<ViewModel> uisDokumenttypSupplier = Suppliers.memoize(() -> ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), "UIS_DOKUMENTTYP"));
        Action browseAction = new DocumemtBrowseAction(viewPanel, desiredDocumentType -> {
            try {
                ViewModel uisDokumenttyp = uisDokumenttypSupplier.get();
                // intValue keeps the filter to plain integer text.
                uisDokumenttyp.refresh("DOKUMENTTYP_NR=" + desiredDocumentType.intValue());
                if (uisDokumenttyp.getRowCount() == 0) {
                    return Optional.empty();
                }

                String extensionList = ViewModels.getValueAt(uisDokumenttyp, 0, "EXTENSION_LIST", String.class);
                if (Strings.isNullOrEmpty(extensionList)) {
                    return Optional.empty();
                }

                // Only the first blank-separated entry is used, e.g. "pdf doc" gives "pdf".
                int blankIndex = extensionList.indexOf(' ');
                String extension = (blankIndex < 0) ? extensionList : extensionList.substring(0, blankIndex);

                return Optional.of(extension);
            } catch (IOException exc) {
                LOGGER.error("", exc);
                return Optional.empty();
            }
        });
        browseAction.setEnabled(false); // The listener in the document browse action will enable or disable the component
        return browseAction;
    }

    /**
     * <p>
     * Action which is enabled as long as only a single table row is selected for
     * the table of the given {@link ViewPanel}, provided that the row has a
     * {@code DOCUMENT_URL} field and either an {@code IMPORT_FILENAME} or a
     * {@code DOKUMENTTYP_NR} field, and that {@link Desktop} browsing is
     * supported on the current system.
     * </p>
     */
    protected static final class DocumemtBrowseAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private final ViewPanel viewPanel;
        private final Function<Integer, Optional<String>> extensionSupplier;

        public DocumemtBrowseAction(ViewPanel viewPanel, Function<Integer, Optional<String>> extensionSupplier) {
            super("Ansicht...");
            this.viewPanel = viewPanel;
            this.extensionSupplier = extensionSupplier;

            viewPanel.getJTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    // Intermediate events while the selection is still changing are skipped, and
                    // the state is set once the selection settles.
                    if (evt.getValueIsAdjusting()) {
                        return;
                    } else if (!(evt.getSource() instanceof ListSelectionModel)) {
                        return;
                    }

                    ListSelectionModel selectionModel = (ListSelectionModel) evt.getSource();
                    setEnabled(shallEnable(selectionModel));
                }

                boolean shallEnable(ListSelectionModel selectionModel) {
                    // The minimum and maximum selection indices are compared below to tell none,
                    // one or several selected rows apart.
                    int selectedIndex = selectionModel.getMinSelectionIndex();

                    // None is selected.
                    if (selectedIndex == -1) {
                        return false;
                    }

                    // More than one is selected.
                    if (selectedIndex != selectionModel.getMaxSelectionIndex()) {
                        return false;
                    }

                    // None is selected.
                    if (!selectionModel.isSelectedIndex(selectedIndex)) {
                        return false;
                    }

                    return isDocumentBrowsable(viewPanel, selectedIndex);
                }

            });
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                Optional<URI> documentUrl = documentToBrowse(viewPanel);
                if (!documentUrl.isPresent()) {
                    return;
                }
                // Desktop browsing was checked when the action was enabled and is not checked
                // again here.
                Desktop.getDesktop().browse(documentUrl.get());
            } catch (IOException | URISyntaxException exc) {
                // Errors are reported through the view context instead of propagating out of the
                // Swing event handler.
                Global.err(viewPanel.getViewContext(), exc);
            }

        }

        private static Optional<String> getImportFilename(ViewModel viewModel, int selectedRow) {
            return Optional.ofNullable(ViewModels.getValueAt(viewModel, selectedRow, "IMPORT_FILENAME", String.class));
        }

        private static Optional<String> getDocumentUrl(ViewModel viewModel, int selectedRow) {
            return Optional.ofNullable(ViewModels.getValueAt(viewModel, selectedRow, "DOCUMENT_URL", String.class));
        }

        private static Optional<Integer> getDocumentType(ViewModel viewModel, int selectedRow) {
            return Optional.ofNullable(ViewModels.getValueAtQuietly(viewModel, selectedRow, "DOKUMENTTYP_NR", Integer.class));
        }

        private String getExpandedValue(String valueToExpand) {
            return ViewContexts.expandProperty(viewPanel.getViewContext(), valueToExpand);
        }

        /**
         * 
         * @param viewPanel     The {@link ViewPanel} to use.
         * @param selectedRow   Should be the currently selected row in the table.
         * @return Returns {@code true}, in case the document is browsable.
         */
        private boolean isDocumentBrowsable(ViewPanel viewPanel, int selectedRow) {
            try {
                LOGGER.debug("Start browsable check for row {} for {}", selectedRow, viewPanel);
                ViewModel viewModel = viewPanel.getViewModel();

                Optional<String> documentUrlSpec = getDocumentUrl(viewModel, selectedRow);
                LOGGER.debug("DocumentUrlSpec: {}", documentUrlSpec);
                if (!documentUrlSpec.isPresent()) {
                    return false;
                }

                Optional<String> importFilename = getImportFilename(viewModel, selectedRow);
                Optional<Integer> documentType = getDocumentType(viewModel, selectedRow);
                LOGGER.debug("Import file name: {} , documentType: {}", importFilename, documentType);

                // One source of a file extension is required, matching the rule in
                // documentToBrowse.
                if (!importFilename.isPresent() && !documentType.isPresent()) {
                    return false;
                }

                String expandedUrlSpec = getExpandedValue(documentUrlSpec.get());
                LOGGER.debug("Expanded URL Spec {}", expandedUrlSpec);

                if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    return false;
                }

                URL expandedUrl = new URL(expandedUrlSpec); // throws MalformedURLException
                // Only file URLs are checked for readability, since those are copied before
                // browsing, and a missing or unreadable file disables the action.
                if ("file".equals(expandedUrl.getProtocol())) {
                    Path path = Path.of(expandedUrl.toURI()); // Throws InvalidPathException or URISyntaxException
                    boolean isReadable = Files.isReadable(path);
                    LOGGER.debug("Document URL is readable: {}", isReadable);
                    return isReadable;
                }

                // We don't check if an HTTP, HTTPS, or other URL is readable
                return true;
            } catch (InvalidPathException | MalformedURLException | URISyntaxException exc) {
                LOGGER.debug("", exc); // Non-file URL specs could lead to InvalidPathExceptions or a URISyntaxException probably
            }
            return false;
        }

        /**
         * Determines the document to browse. For a file URL this is an URI to a
         * <b>copy</b> of the original document, stored in a temporary file which can be
         * opened using the default Desktop viewer of the OS. Other URLs are returned as
         * they are.
         * 
         * @param viewPanel The {@link ViewPanel} to use.
         * @return Returns the document to use.
         * 
         * @throws IOException
         *             May be thrown in case the document could not be retrieved.
         */
        private Optional<URI> documentToBrowse(ViewPanel viewPanel) throws IOException, URISyntaxException {
            // -1 means no row is selected, and nothing is opened then.
            int selectedRow = JTables.selectedModelRowOf(viewPanel.getJTable());
            if (selectedRow == -1) {
                return Optional.empty();
            }

            ViewModel viewModel = viewPanel.getViewModel();
            Optional<String> documentUrlSpec = getDocumentUrl(viewModel, selectedRow);
            if (!documentUrlSpec.isPresent()) {
                return Optional.empty();
            }

            Optional<String> importFileName = getImportFilename(viewModel, selectedRow);
            Optional<Integer> documentType = getDocumentType(viewModel, selectedRow);
            String documentFileExtension;
            // The import file name takes precedence over the document type, e.g. "bericht.pdf"
            // gives "pdf", while a name without a dot gives an empty extension.
            if (importFileName.isPresent()) {
                documentFileExtension = com.google.common.io.Files.getFileExtension(importFileName.get());
            }
            else if (documentType.isPresent()) {
                documentFileExtension = extensionSupplier.apply(documentType.get()).orElse("");
            } else {
                return Optional.empty();
            }

            URL sourceDocumentUrl = new URL(getExpandedValue(documentUrlSpec.get()));
            // Non-file URLs are handed to the browser directly, so the extension is not used for
            // them.
            if (!"file".equals(sourceDocumentUrl.getProtocol())) {
                return Optional.of(sourceDocumentUrl.toURI());
            }

            // The suffix lets the OS pick a viewer by extension, e.g. "pdf" gives a name ending in
            // ".pdf". With no extension, null is passed and the default ".tmp" suffix is used.
            Path tempDocumentFile = Files.createTempFile(null, documentFileExtension.isEmpty() ? null : ("." + documentFileExtension));
            Path sourceDocumentFile = Path.of(sourceDocumentUrl.toURI()); // Throws InvalidPathException or URISyntaxException

            // REPLACE_EXISTING is required because createTempFile already made an empty file at
            // this path, so a plain copy would fail with FileAlreadyExistsException.
            Files.copy(sourceDocumentFile, tempDocumentFile, StandardCopyOption.REPLACE_EXISTING);

            return Optional.of(tempDocumentFile.toUri());
        }
    }
}
