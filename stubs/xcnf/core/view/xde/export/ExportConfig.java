// Stand-in for the xcnf host framework's XDE ExportConfig (not the maker's code): a view to export and the linked views exported with it.
package xcnf.core.view.xde.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportConfig {
    private final String name;
    private final String[] linkColumns;
    private final List<ExportConfig> links = new ArrayList<>();

    /** linkColumns: the columns (same name in master and detail) that link this view to its master; empty: XCNF_LINK or the master's keys. */
    public ExportConfig(String name, String[] linkColumns) {
        this.name = name;
        this.linkColumns = linkColumns;
    }

    public String getName() {
        return name;
    }

    public String[] getLinkColumns() {
        return linkColumns;
    }

    public void addLinks(ExportConfig... configs) {
        links.addAll(Arrays.asList(configs));
    }

    public List<ExportConfig> getLinks() {
        return links;
    }
}
