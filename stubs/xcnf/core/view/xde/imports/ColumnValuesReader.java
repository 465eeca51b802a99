// Stand-in for the xcnf host framework's ColumnValuesReader (not the maker's code): only remembers the last row's values of some columns.
package xcnf.core.view.xde.imports;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.xml.bind.JAXBElement;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import xcnf.core.context.ViewContext;
import xcnf.core.xml.XMLElementHandler;

public class ColumnValuesReader extends AbstractRowImporter {
    private final String[] columns;
    private final Map<String, String> lastValues = new HashMap<>();

    public ColumnValuesReader(String... columns) {
        this(null, columns);
    }

    protected ColumnValuesReader(ViewContext ctx, String... columns) {
        super(ctx);
        this.columns = columns;
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        for (String column : columns) {
            lastValues.put(column, rawValueOf(element, column));
        }
    }

    public Optional<String> getLastColumnValueFor(String column) {
        return Optional.ofNullable(lastValues.get(column));
    }
}
