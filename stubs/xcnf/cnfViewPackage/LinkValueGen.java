// Stand-in for the xcnf host framework's LinkValueGen (not the maker's code): computes a link value from the master model's row.
package xcnf.cnfViewPackage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.model.ViewModel;

public abstract class LinkValueGen {
    private static final Pattern GENERATED = Pattern.compile("@\\{([\\w.]+)\\}");

    protected ViewModel dataModel;
    protected int masterRow = -1;

    public abstract Object makeValue();

    /** A link's where template with each {@code @{class}} replaced by that generator's value for the master's row. */
    public static String fill(String whereTemplate, ViewModel master, int masterRow) {
        Matcher m = GENERATED.matcher(whereTemplate);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            LinkValueGen gen = ClassLoaderUtils.newInstance(m.group(1), master.getViewContext(), null);
            gen.dataModel = master;
            gen.masterRow = masterRow;
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(gen.makeValue())));
        }
        return m.appendTail(sb).toString();
    }
}
