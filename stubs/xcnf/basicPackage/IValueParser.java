// Stand-in for the xcnf host framework's IValueParser (not the maker's code): turns a rendered value back into a model value.
package xcnf.basicPackage;

public interface IValueParser {
    Object parseValue(Object value, IDataModel model, int row, int column) throws Exception;
}
