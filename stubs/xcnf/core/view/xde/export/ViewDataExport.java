// Stand-in for the xcnf host framework's ViewDataExport (not the maker's code): writes rows of a view model, and the linked detail views' rows, as XDE files `<view>.xml`.
package xcnf.core.view.xde.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import de.fraunhofer.iosb.xcnf.viewexport.ColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.Xde;

public final class ViewDataExport {
    private ViewDataExport() {
    }

    public static void export(ViewModel model, int[] rows, ExportConfig config, Path dstDir, Map<String, String> viewNameMap)
            throws IOException, ExportException {
        String fileView = viewNameMap.getOrDefault(config.getName(), config.getName());
        write(model, rows, fileView, dstDir.resolve(fileView + ".xml"));
        for (ExportConfig child : config.getLinks()) {
            String[][] link = linkColumns(model, config.getName(), child);
            List<String> ors = new ArrayList<>();
            for (int row : rows) {
                List<String> ands = new ArrayList<>();
                for (int i = 0; i < link[0].length; i++) {
                    Object v = model.getValueAt(row, model.findColumn(link[0][i]));
                    ands.add(v == null ? link[1][i] + " is null" : link[1][i] + "=" + literal(v));
                }
                ors.add("(" + String.join(" and ", ands) + ")");
            }
            String where = ors.isEmpty() ? "1=0" : String.join(" or ", ors);
            ViewModel detail;
            try {
                detail = ViewModelGenerators.generateViewModel(model.getViewContext(), child.getName(), where);
            } catch (RuntimeException exc) {
                throw new ExportException("View " + child.getName() + " nicht lesbar", exc);
            }
            export(detail, IntStream.range(0, detail.getRowCount()).toArray(), child, dstDir, viewNameMap);
        }
    }

    /** [master columns, detail columns] linking child to the master view. */
    private static String[][] linkColumns(ViewModel master, String masterView, ExportConfig child) throws ExportException {
        if (child.getLinkColumns().length > 0) {
            return new String[][] {child.getLinkColumns(), child.getLinkColumns()};
        }
        for (LinkDesc ld : LinkDesc.load(master.getViewContext(), masterView)) {
            if (child.getName().equals(ld.detailView)) {
                return new String[][] {ld.masterColumns, ld.detailColumns};
            }
        }
        String[] keys = master.getViewDesc().getKeyColumns();
        if (keys == null || keys.length == 0) {
            throw new ExportException("keine Verknüpfung " + masterView + " -> " + child.getName(), null);
        }
        return new String[][] {keys, keys};
    }

    private static String literal(Object v) {
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Date) {
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private static void write(ViewModel model, int[] rows, String viewName, Path file) throws IOException, ExportException {
        ViewMetadataType md = new ViewMetadataType();
        md.setViewName(viewName);
        for (int c = 0; c < model.getColumnCount(); c++) {
            ColumnType ct = new ColumnType();
            ct.setName(model.getColumnName(c));
            final int col = c;
            ct.setType(Xde.typeOf(IntStream.of(rows).mapToObj(r -> model.getValueAt(r, col))
                    .filter(v -> v != null).findFirst().orElse(null)));
            md.getColumnMetadata().getColumn().add(ct);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            XMLStreamWriter xw = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            Marshaller m = Xde.context().createMarshaller();
            m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            xw.writeStartDocument("UTF-8", "1.0");
            xw.writeStartElement(Xde.ROOT);
            xw.writeAttribute("view", viewName);
            m.marshal(new JAXBElement<>(new QName(Xde.METADATA), ViewMetadataType.class, md), xw);
            for (int r : rows) {
                DataType data = new DataType();
                for (int c = 0; c < model.getColumnCount(); c++) {
                    data.getValue().add(Xde.toText(model.getValueAt(r, c)));
                }
                m.marshal(new JAXBElement<>(new QName(Xde.DATA), DataType.class, data), xw);
            }
            xw.writeEndElement();
            xw.writeEndDocument();
            xw.close();
        } catch (XMLStreamException | JAXBException exc) {
            throw new ExportException("XDE-Datei " + file + " nicht geschrieben", exc);
        }
    }

    public static class ExportException extends Exception {
        private static final long serialVersionUID = 1L;

        public ExportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
