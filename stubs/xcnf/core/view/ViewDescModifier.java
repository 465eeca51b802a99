// Stand-in for the xcnf host framework's ViewDescModifier (not the maker's code): changes a loaded ViewDesc before use.
package xcnf.core.view;

import xcnf.core.context.ViewContext;

@FunctionalInterface
public interface ViewDescModifier {
    void modifyViewDesc(ViewContext ctx, ViewDesc viewDesc);
}
