// Stand-in for the xcnf host framework's ViewQuery (not the maker's code): a whole query (SQL + bind values).
package xcnf.core.view.query;

public interface ViewQuery extends QueryPart {
}
