// Stand-in for the xcnf host framework's QueryPart (not the maker's code): SQL text with its bind values.
package xcnf.core.view.query;

import java.util.List;

public interface QueryPart {

    String getSQL();

    List<Object> getBindings();
}
