// Stand-in for the xcnf host framework's ViewDataImports (not the maker's code): ready-made XDE imports.
package xcnf.core.view.xde.imports;

import java.util.Map;

import xcnf.core.context.ViewContext;

public final class ViewDataImports {
    private ViewDataImports() {
    }

    /** Inserts the file's rows, the key column's values replaced through keyMap (unmapped rows are skipped). */
    public static ViewDataImport buildMappingImport(ViewContext ctx, Map<String, String> keyMap, String keyColumn) {
        return new ViewDataImport(new MappingImporter(ctx, keyMap, keyColumn));
    }
}
