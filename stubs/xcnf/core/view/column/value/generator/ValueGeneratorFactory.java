// Stand-in for the xcnf host framework's ValueGeneratorFactory (not the maker's code): makes the ValueGenerator named in XCNF_COLUMN.
package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;

public interface ValueGeneratorFactory {
    ValueGenerator newGenerator(ViewContext ctx, String params);
}
