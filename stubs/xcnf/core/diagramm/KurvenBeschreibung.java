// Stand-in for the xcnf host framework's KurvenBeschreibung (not the maker's code): a curve description. Its
// settings come from one row of the curve view (XD_KURVE; columns read where present: X_SPALTE (default DATUM),
// Y_SPALTE (default MESSWERT), NAME, LINIEN_BREITE, LINIEN_STIL, SYMBOL_GROESSE, RENDERER_TYP, RENDERER_PARAMS);
// its data come from the data view model.
package xcnf.core.diagramm;

import java.io.IOException;
import java.util.List;

import org.jfree.chart.renderer.AbstractRenderer;

import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.renderer.CrfXYLineAndShapeRenderer;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.model.ViewModel;

public final class KurvenBeschreibung {

    private final Diagramm diagramm;
    private final Kurve kurve = new Kurve(this);
    private ViewModel descModel;
    private int descRow = -1;
    private ViewModel dataViewModel;
    private AbstractRenderer renderer;

    public KurvenBeschreibung(Diagramm diagramm) {
        this.diagramm = diagramm;
    }

    /** Takes the settings from row nr of the curve view model. */
    public void setKurvenBeschreibungsModel(ViewModel model, int nr) {
        this.descModel = model;
        this.descRow = nr;
    }

    private Object setting(String column) {
        if (descModel == null || descRow < 0 || descRow >= descModel.getRowCount()) {
            return null;
        }
        int col = descModel.findColumn(column);
        return col < 0 ? null : descModel.getValueAt(descRow, col);
    }

    private String text(String column, String dflt) {
        Object v = setting(column);
        return v == null || v.toString().isBlank() ? dflt : v.toString().trim();
    }

    public String getName() {
        return text("NAME", "Kurve " + descRow);
    }

    public String getXColumn() {
        return text("X_SPALTE", "DATUM");
    }

    public String getYColumn() {
        return text("Y_SPALTE", "MESSWERT");
    }

    public Number getLineWidth() {
        return (Number) setting("LINIEN_BREITE");
    }

    public Number getLineStyle() {
        return (Number) setting("LINIEN_STIL");
    }

    public Number getShapeSize() {
        return (Number) setting("SYMBOL_GROESSE");
    }

    public ViewModel getDataViewModel() {
        return dataViewModel;
    }

    public void setDataViewModel(ViewModel model) {
        this.dataViewModel = model;
    }

    public List<Kurve> getKurven() {
        return List.of(kurve);
    }

    /** The curves' data sources become instances of className (constructor taking the Kurve). */
    public void setKurvenSourceClassName(String className) {
        try {
            kurve.setSource((KurvenSource) Class.forName(className).getConstructor(Kurve.class).newInstance(kurve));
        } catch (ReflectiveOperationException exc) {
            throw new IllegalArgumentException("Kurvenquelle " + className, exc);
        }
    }

    /** The configured renderer (RENDERER_TYP: a renderer or a CrfXYLineAndShapeRenderer factory), or null. */
    public AbstractRenderer getRenderer(int series) {
        if (renderer == null && setting("RENDERER_TYP") != null) {
            String params = text("RENDERER_PARAMS", null);
            Object o = ClassLoaderUtils.newInstance(text("RENDERER_TYP", null), diagramm.getViewContext(), null);
            if (o instanceof CrfXYLineAndShapeRenderer factory) {
                factory.configure(diagramm.getViewContext(), params);
                renderer = factory.createRenderer(series);
            } else {
                renderer = (AbstractRenderer) o;
            }
        }
        return renderer;
    }

    public void setRenderer(AbstractRenderer renderer) {
        this.renderer = renderer;
    }

    /** Reloads the data view model (where: extra condition) and redraws. */
    public void refresh(String where) throws IOException {
        try {
            dataViewModel.refresh(where);
        } catch (Exception exc) {
            throw new IOException("Kurvendaten nicht ladbar: " + exc.getMessage(), exc);
        }
        kurve.getSource().dataChanged();
    }

    public void destroy() {
        renderer = null;
        dataViewModel = null;
    }
}
