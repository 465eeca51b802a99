// Stand-in for the xcnf host framework's SelectorDesc (not the maker's code): a select criterion (value, enabled, negated, modifier).
package xcnf.core.view.column;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.VoidCondition;

public abstract class SelectorDesc extends EditDesc {
    private static final long serialVersionUID = 1L;
    public Object selectValue;
    public boolean selectEnabled;
    public boolean selectNegated;
    public String selectModifier = "=";
    private transient ViewModel viewModel;

    public Object getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(Object value) {
        selectValue = value;
    }

    public boolean isEnabled() {
        return selectEnabled;
    }

    public void setEnabled(boolean enabled) {
        selectEnabled = enabled;
    }

    public boolean isNegated() {
        return selectNegated;
    }

    public String getModifier() {
        return selectModifier;
    }

    /** This criterion as a where condition (void when not enabled). */
    public Condition getCondition() {
        return VoidCondition.get();
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(ViewModel model) {
        viewModel = model;
        if (model != null && model.getViewContext() != null) {
            setViewContext(model.getViewContext());
        }
    }

    public static SelectorDesc getByName(SelectorDesc[] descs, String name) {
        int i = getIndexByName(descs, name);
        return i == -1 ? null : descs[i];
    }
}
