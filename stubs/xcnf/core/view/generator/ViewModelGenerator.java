// Stand-in for the xcnf host framework's ViewModelGenerator (not the maker's code): loads a view's desc and builds and fills its model.
package xcnf.core.view.generator;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

@SuppressWarnings("unchecked")
public class ViewModelGenerator<G extends ViewModelGenerator<G>> {
    protected final ViewContext ctx;
    protected String viewName;
    protected final List<String> wheres = new ArrayList<>();
    protected boolean noData;
    protected final List<ViewDescModifier> viewModifiers = new ArrayList<>();
    protected ColumnDescModifier columnModifier;
    protected ViewModel masterModel;
    protected LinkDesc masterLink;
    protected ViewModel viewModel;
    protected ViewDesc viewDesc;
    protected String layoutContext;
    private char escape;
    private String replace;

    protected ViewModelGenerator(ViewContext ctx) {
        this.ctx = ctx;
    }

    public static ViewModelGenerator<?> generator(ViewContext ctx) {
        return new ViewFrameGenerator(ctx);
    }

    public G viewName(String name) {
        viewName = name;
        return (G) this;
    }

    /** Replaces all conditions given so far. */
    public G where(String where) {
        wheres.clear();
        return andWhere(where);
    }

    public G andWhere(String where) {
        if (where != null && !where.isBlank()) {
            wheres.add(where);
        }
        return (G) this;
    }

    public G noData() {
        return noData(true);
    }

    public G noData(boolean noData) {
        this.noData = noData;
        return (G) this;
    }

    public G viewModifier(ViewDescModifier modifier) {
        if (modifier != null) {
            viewModifiers.add(modifier);
        }
        return (G) this;
    }

    public G columnModifier(ColumnDescModifier modifier) {
        columnModifier = modifier;
        return (G) this;
    }

    /** The model becomes a detail of master through link. */
    public G masterModel(ViewModel master, LinkDesc link) {
        masterModel = master;
        masterLink = link;
        if (viewName == null && link != null) {
            viewName = link.detailView;
        }
        return (G) this;
    }

    public G setMasterModel(ViewModel master, LinkDesc link) {
        return masterModel(master, link);
    }

    public G layoutContext(String context) {
        layoutContext = context;
        return (G) this;
    }

    /** Replaces each escape character in the query by replace. */
    public G resolveQuery(char escape, String replace) {
        this.escape = escape;
        this.replace = replace;
        return (G) this;
    }

    /** Use this model (and desc) instead of generating one. */
    public G setViewModel(ViewModel model) {
        return setViewModel(model, model.getViewDesc());
    }

    public G setViewModel(ViewModel model, ViewDesc desc) {
        viewModel = model;
        viewDesc = desc;
        return (G) this;
    }

    public ViewDesc makeViewDesc() {
        if (viewDesc != null) {
            return viewDesc;
        }
        ViewDesc desc = ViewDesc.load(ctx, viewName);
        desc.layoutContext = layoutContext;
        if (desc.getViewModifierType() != null) { // the view's own modifier (VIEW_MODIFIER_TYPE) first
            ClassLoaderUtils.<ViewDescModifier>newInstance(desc.getViewModifierType(), ctx, null).modifyViewDesc(ctx, desc);
        }
        for (ViewDescModifier m : viewModifiers) {
            m.modifyViewDesc(ctx, desc);
        }
        if (escape != 0 && replace != null) {
            desc.setQuery(desc.getQuery().replace(String.valueOf(escape), replace));
        }
        viewDesc = desc;
        return desc;
    }

    /**
     * SELECTOR_TYPE: ';'-separated classes, SELECTOR_PARAMS likewise; pane name "start" unless the class sets one.
     * Params starting with "pane=<class>" name the search form (ViewDesc.getSelPanelType()), then "name=<column>" the
     * selector's column in the select model; the rest is the selector's.
     */
    private SelectorDesc[] makeSelectorDescs(ViewDesc desc, ViewModel model) {
        if (desc.getSelectorType() == null || desc.getSelectorType().isBlank()) {
            return new SelectorDesc[0];
        }
        String[] types = desc.getSelectorType().split(";");
        String[] params = desc.getSelectorParams() == null ? new String[0] : desc.getSelectorParams().split(";", -1);
        SelectorDesc[] sds = new SelectorDesc[types.length];
        for (int i = 0; i < types.length; i++) {
            String p = i < params.length && !params[i].isBlank() ? params[i].trim() : null;
            if (p != null && p.startsWith("pane=")) {
                String[] pp = p.split("\\s+", 2);
                desc.setSelPanelType(pp[0].substring(5));
                p = pp.length > 1 ? pp[1] : null;
            }
            String name = null;
            if (p != null && p.startsWith("name=")) { // the selector's column name in the select model
                String[] pp = p.split("\\s+", 2);
                name = pp[0].substring(5);
                p = pp.length > 1 ? pp[1] : null;
            }
            sds[i] = ClassLoaderUtils.newInstance(types[i].trim(), ctx, p);
            sds[i].setViewModel(model);
            if (name != null) {
                sds[i].columnName = name;
            }
            if (sds[i].columnName == null) {
                sds[i].columnName = "start";
            }
        }
        return sds;
    }

    protected String getWhere() {
        return wheres.isEmpty() ? null : "(" + String.join(") AND (", wheres) + ")";
    }

    /** desc, model (MODEL_TYPE or SimpleViewModel), init, column modifier, master link, configure, refresh unless noData. */
    public ViewModel generateViewModel() {
        if (viewModel != null) {
            return viewModel;
        }
        ViewDesc desc = makeViewDesc();
        String type = desc.getModelType() == null || desc.getModelType().isBlank()
                ? SimpleViewModel.class.getName() : desc.getModelType();
        ViewModel model = ClassLoaderUtils.newInstance(type, ctx, desc.getModelParams());
        model.init(ctx, desc);
        desc.sd = makeSelectorDescs(desc, model);
        model.setSelectorDescs(desc.sd);
        if (columnModifier != null) {
            columnModifier.modify(viewName, model.getAllColumnDescs());
        }
        if (masterModel != null) {
            model.setMasterModel(masterModel, masterLink);
            ViewPanel mp = masterModel.getViewPanel();
            if (mp != null && mp.getJTable() != null) {
                int[] rows = mp.getJTable().getSelectedRows();
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = mp.getJTable().convertRowIndexToModel(rows[i]);
                }
                model.setMasterRows(rows);
            }
        }
        model.setBaseWhere(getWhere());
        model.configure();
        if (!noData) {
            readRows(model);
        }
        viewModel = model;
        return model;
    }

    /** Reads the model's rows (its refresh). */
    protected void readRows(ViewModel model) {
        try {
            model.refresh(null);
        } catch (Exception e) {
            throw new IllegalStateException("Sicht " + viewName + ": " + e.getMessage(), e);
        }
    }
}
