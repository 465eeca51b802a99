// Stand-in for the xcnf host framework's MappingImporter (not the maker's code): replaces the key column's value through a map; unmapped or "DO_NOT_IMPORT" rows give an empty map (skipped).
package xcnf.core.view.xde.imports;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import xcnf.core.context.ViewContext;
import xcnf.core.view.xde.Xde;
import xcnf.core.xml.XMLElementHandler;

public class MappingImporter extends AbstractRowImporter {
    public static final String DO_NOT_IMPORT = "DO_NOT_IMPORT";
    private final Map<String, String> keyMap;
    private final String keyColumn;

    public MappingImporter(ViewContext ctx, Map<String, String> keyMap, String keyColumn) {
        super(ctx);
        this.keyMap = keyMap;
        this.keyColumn = keyColumn;
    }

    @Override
    protected Map<String, Object> buildDataMap(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        Map<String, Object> map = super.buildDataMap(element);
        Object key = map.get(keyColumn);
        String mapped = key == null ? null : keyMap.get(key.toString());
        if (mapped == null || DO_NOT_IMPORT.equals(mapped)) {
            return new HashMap<>();
        }
        map.put(keyColumn, mapped.matches("-?\\d+") ? Xde.fromText(mapped, "NUMBER") : mapped);
        return map;
    }
}
