// Stand-in for the xcnf host framework's ViewDataImport (not the maker's code): reads an XDE file `<view>.xml` and hands metadata and rows to its importer.
package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.xde.Xde;
import xcnf.core.xml.XMLElementHandler;

public class ViewDataImport {
    private final AbstractRowImporter importer;

    public ViewDataImport(AbstractRowImporter importer) {
        this.importer = importer;
    }

    /** Reads `<directory>/<viewName>.xml`; a row importer then also the files of the linked detail views (XCNF_LINK). */
    public void read(Path directory, String viewName) throws ImportException {
        Path file = directory.resolve(viewName + ".xml");
        if (!Files.exists(file)) {
            throw new ImportException("XDE-Datei fehlt: " + file);
        }
        read(new PathResource(file), viewName);
        if (importer instanceof ColumnValuesRowImporter) {
            try {
                for (String detail : SqlExecutor.selectList(importer.getViewContext(),
                        "select DETAIL_VIEW from XCNF_LINK where MASTER_VIEW=? order by LINK_NAME", String.class, viewName)) {
                    if (Files.exists(directory.resolve(detail + ".xml"))) {
                        new ViewDataImport(new ColumnValuesRowImporter(importer.getViewContext())).read(directory, detail);
                    }
                }
            } catch (SQLException exc) {
                throw new ImportException(exc);
            }
        }
    }

    /** Reads the file at location (relative to the loader); the view name comes from the file. */
    public void read(ResourceLoader loader, String location) throws ImportException {
        String name = location.replaceFirst("^.*/", "").replaceFirst("\\.xml$", "");
        read(loader.getResource(location), name);
    }

    private void read(Resource resource, String defaultViewName) throws ImportException {
        try (InputStream in = resource.getInputStream()) {
            XMLStreamReader xr = XMLInputFactory.newFactory().createXMLStreamReader(in);
            Unmarshaller u = Xde.context().createUnmarshaller();
            String viewName = defaultViewName;
            while (xr.hasNext()) {
                if (xr.isStartElement()) {
                    String element = xr.getLocalName();
                    if (Xde.ROOT.equals(element) && xr.getAttributeValue(null, "view") != null) {
                        viewName = xr.getAttributeValue(null, "view");
                    } else if (Xde.METADATA.equals(element)) {
                        JAXBElement<ViewMetadataType> md = u.unmarshal(xr, ViewMetadataType.class);
                        importer.startNewView(viewName, md, resource);
                        continue;
                    } else if (Xde.DATA.equals(element)) {
                        JAXBElement<DataType> data = u.unmarshal(xr, DataType.class);
                        importer.handleElement(data);
                        continue;
                    }
                }
                xr.next();
            }
            xr.close();
            importer.finish();
        } catch (XMLElementHandler.XMLHandlingException exc) {
            throw new ImportException(defaultViewName + ": " + exc.getMessage(), exc);
        } catch (IOException | XMLStreamException | JAXBException exc) {
            throw new ImportException("XDE-Datei " + resource.getDescription() + " nicht lesbar", exc);
        }
    }

    public static class ImportException extends IOException {
        private static final long serialVersionUID = 1L;

        public ImportException(String message) {
            super(message);
        }

        public ImportException(Throwable cause) {
            super(cause);
        }

        public ImportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
