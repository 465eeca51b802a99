// Stand-in for the xcnf host framework's TemplatingModel (not the maker's code): model for SQL with ${name} placeholders (filled in ViewModel.getSelectQuery).
package xcnf.core.view.model;

import java.util.Date;

import xcnf.core.jdbc.SqlTools;

public class TemplatingModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /** An SQL comment carrying name=value (a literal) for the ${name} placeholders of the view's SQL. */
    public static String generateVariableAssignmentString(String name, String value) {
        return " /*${" + name + "}=" + SqlTools.literal(value) + "*/ ";
    }

    public static String generateVariableAssignmentString(String name, Date value) {
        return " /*${" + name + "}=" + SqlTools.literal(value) + "*/ ";
    }
}
