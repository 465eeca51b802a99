package wfis.taxa;

import de.fraunhofer.iosb.xcnf.viewexport.ColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.util.FileTools;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewnameMappingImporter;
import xcnf.core.xml.XMLElementHandler;

/**
 * <p>
 * Imports for Taxa schema, reading the files of the taxa subdirectory.
 * </p>
 */
public final class TaxaImports {
    private TaxaImports() {
    }

    /**
     * Imports the given import ZIP file using the given view context and view name
     * mapping.
     * 
     * @param viewContext       The view context to use.
     * @param importFile        The import ZIP file to read the import data from.
     * @param viewnameMapping   The view name mapping to use.
     * 
     * @return Returns {@code null}
     * 
     * @throws IOException
     *                 Thrown, in case reading fails.
     */
    public static Void importTaxaXde(ViewContext viewContext, File importFile, Map<String, String> viewnameMapping) throws IOException {
        return doImportTaxaXde(viewContext, importFile, viewnameMapping);
    }

    /**
     * Imports the given import ZIP file using the given view context and no view
     * name mapping.
     * 
     * @param viewContext       The view context to use.
     * @param importFile        The import ZIP file to read the import data from.
     * 
     * @return Returns {@code null}
     * 
     * @throws IOException
     *                 Thrown, in case reading fails.
     */
    public static Void importTaxaXde(ViewContext viewContext, File importFile) throws IOException {
        return doImportTaxaXde(viewContext, importFile, Map.of());
    }

    private static Void doImportTaxaXde(ViewContext viewContext, File importFile, Map<String, String> viewnameMapping) throws IOException {
        Path importPath = importFile.toPath();
        // The ZIP file system stays open until every file has been read, and it is closed even
        // when an import fails.
        try (FileSystem zipFS = FileTools.newZipFileSystem(importPath);) {
            Path inDirectory = zipFS.getPath("/", "taxa");
            doFileImports(viewContext, inDirectory, viewnameMapping);
        }
        return null;
    }

    private static void doFileImports(ViewContext viewContext, Path inDirectory, Map<String, String> viewnameMapping) throws IOException {
        // Depth 1 limits the search to entries directly inside the taxa directory, so
        // subdirectories and their files are not read. A missing taxa directory makes this throw
        // an IOException.
        try (Stream<Path> files = Files.find(inDirectory, 1, (path, fileAttributes) -> Files.isRegularFile(path));) {
            for (Path fileToRead : files.toArray(Path[]::new)) {
                // A new importer is created for each file, so the column list of one file's last
                // view never pads the rows of the next file.
                ViewDataImport viewDataImport = new ViewDataImport(new TaxaImporter(viewContext, viewnameMapping));
                viewDataImport.read(new FileSystemResourceLoader() {
                    /**
                     * Gets the resource for the location.
                     * 
                     * @param location
                     *             The location to use. <b>Note:</b> This location is evaluated relative to the
                     *             given ZIP file directory.
                     * 
                     * @return Returns the resource to use.
                     */
                    @Override
                    public Resource getResource(String location) {
                        // Locations are resolved against the taxa directory inside the ZIP, so a
                        // relative name refers to another entry of the same archive. The string is
                        // rebuilt from the scheme and the raw scheme-specific part, which keeps
                        // escaped characters escaped and drops any fragment.
                        URI locationURI = inDirectory.resolve(location).toUri();
                        // For "file:/// <...>", rawSchemeSpecificPart == "/<...>"
                        String pathToLocation = locationURI.getScheme() + ":" + locationURI.getRawSchemeSpecificPart();
                        return super.getResource(pathToLocation); // This method already supports URLs
                    }
                }, fileToRead.getFileName().toString());
            }
        }
    }

    private static class TaxaImporter extends ViewnameMappingImporter {
        /** All column names of the currently handled taxa view. */
        private List<String> columnNames = List.of();

        public TaxaImporter(ViewContext viewContext, Map<String, String> viewnameMapping) {
            super(viewContext, viewnameMapping);
        }

        /**
         * Extends the map of values built for the {@link DataType} element by all
         * column names of the current view which have no value yet, mapping them to
         * {@code null}, so that {@code NULL} values are used for those columns.
         */
        @Override
        protected Map<String, Object> buildDataMap(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
            Map<String, Object> dataMap = super.buildDataMap(element);
            for (String columnName : columnNames) {
                // putIfAbsent keeps every value the superclass already set, and only columns
                // absent from the element get null.
                dataMap.putIfAbsent(columnName, null);
            }
            return dataMap;
        }

        @Override
        public void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
            super.startNewView(viewname, viewMetadata, importData);
            // The list is replaced for each view, so padding always follows the view being read.
            // Before the first view the list is empty and nothing is added.
            columnNames = viewMetadata.getValue().getColumnMetadata().getColumn().stream().map(ColumnType::getName).collect(Collectors.toList());
        }
    }
}
