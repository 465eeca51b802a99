// Stand-in for the xcnf host framework's ColumnValuesRowImporter (not the maker's code): inserts the rows and remembers the last row's values of some columns.
package xcnf.core.view.xde.imports;

import java.sql.SQLException;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import xcnf.core.context.ViewContext;
import xcnf.core.xml.XMLElementHandler;

public class ColumnValuesRowImporter extends ColumnValuesReader {
    public ColumnValuesRowImporter(ViewContext ctx, String... columns) {
        super(ctx, columns);
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        super.handleElement(element);
        Map<String, Object> dataMap = buildDataMap(element);
        try {
            insert(dataMap);
        } catch (SQLException exc) {
            throw new XMLElementHandler.XMLHandlingException(exc);
        }
    }
}
