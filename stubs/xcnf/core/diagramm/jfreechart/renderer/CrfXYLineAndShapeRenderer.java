// Stand-in for the xcnf host framework's CrfXYLineAndShapeRenderer (not the maker's code): a configurable factory of
// line-and-shape renderers; its @ConfigurableField fields (and those of subclasses) come from JSON parameters.
package xcnf.core.diagramm.jfreechart.renderer;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.ContentConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import xcnf.core.context.ViewContext;

public abstract class CrfXYLineAndShapeRenderer implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Linien")
    @EditorBoolean.EdOptsBool(dflt = true)
    private boolean linesVisible = true;

    @ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Symbole")
    @EditorBoolean.EdOptsBool(dflt = true)
    private boolean shapesVisible = true;

    private ContentConfigEditor<?> editor;

    /** Applies the JSON parameters (may be null) to the fields. */
    public void configure(ViewContext ctx, String json) {
        try {
            editor = ConfigurableFactory.configureFields(this, ctx, ConfigurableFactory.parse(json));
        } catch (ConfigurationException exc) {
            throw new IllegalArgumentException(exc.getMessage(), exc);
        }
    }

    /** The applied configuration. */
    public ContentConfigEditor<?> getEditor() {
        if (editor == null) {
            configure(null, null);
        }
        return editor;
    }

    public abstract XYLineAndShapeRenderer createRenderer(int series);

    protected void configureRenderer(XYLineAndShapeRenderer renderer, int series) throws ConfigurationException {
        renderer.setSeriesLinesVisible(series, linesVisible);
        renderer.setSeriesShapesVisible(series, shapesVisible);
    }
}
