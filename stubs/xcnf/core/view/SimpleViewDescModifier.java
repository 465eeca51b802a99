// Stand-in for the xcnf host framework's SimpleViewDescModifier (not the maker's code): a Groovy expression over `query` gives the new query.
package xcnf.core.view;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import xcnf.core.context.ViewContext;

public class SimpleViewDescModifier implements ViewDescModifier {
    private final String expression;

    public SimpleViewDescModifier(String expression) {
        this.expression = expression;
    }

    @Override
    public void modifyViewDesc(ViewContext ctx, ViewDesc viewDesc) {
        Binding binding = new Binding();
        binding.setVariable("query", viewDesc.getQuery() + " ");
        viewDesc.setQuery(String.valueOf(new GroovyShell(binding).evaluate(expression)));
    }
}
