// Stand-in for the xcnf host framework's ViewnameMappingImporter (not the maker's code): inserts the rows into the view the file's view name maps to.
package xcnf.core.view.xde.imports;

import java.util.Map;

import xcnf.core.context.ViewContext;

public class ViewnameMappingImporter extends AbstractRowImporter {
    private final Map<String, String> viewnameMapping;

    public ViewnameMappingImporter(ViewContext ctx, Map<String, String> viewnameMapping) {
        super(ctx);
        this.viewnameMapping = viewnameMapping;
    }

    @Override
    protected String getTargetViewName() {
        return viewnameMapping.getOrDefault(getViewName(), getViewName());
    }
}
