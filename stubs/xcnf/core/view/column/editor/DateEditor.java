// Stand-in for the xcnf host framework's DateEditor (not the maker's code): date editor named in config.
package xcnf.core.view.column.editor;

public class DateEditor extends LegacyDateEditor {
    private static final long serialVersionUID = 1L;
}
