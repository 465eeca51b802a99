// Stand-in for the xcnf host framework's Condition (not the maker's code): a where-term with bind values.
package xcnf.core.view.query;

public interface Condition extends QueryPart {

    enum Operator {
        AND, OR
    }
}
