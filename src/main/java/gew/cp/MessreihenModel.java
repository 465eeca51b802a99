/*
 * Wraps another view model, chosen from the definition parameters, and colors table rows by their
 * STATUS_NR value. parseParams creates the wrapped model by reflection, or a SimpleViewModel when
 * there are no parameters. getTableColor reads the status of the row and maps it to a fixed
 * background color.
 */
package gew.cp;

import java.awt.Color;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractWrappedFilterModel;

/**
 * Dieses Model wrappt ein Standardmodell und färbt die Tabelle
 * nach dem Status (STATUS_NR) ein.
 */
public final class MessreihenModel extends AbstractWrappedFilterModel {
    private static final Logger LOGGER=LoggerFactory.getLogger(MessreihenModel.class);
    private static final int PRUEFUNG_NORMAL=0;
    private static final int PRUEFUNG_AUFFAELIG=1;
    private static final int PRUEFUNG_FERTIG=2;

    private static final Color WHITE=Color.WHITE;
    /**
     * Rows with status 1 get this color, rows with status 2 get GREEN, and all other rows get
     * WHITE.
     */
    private static final Color YELLOW=new Color(224,196,31);
    private static final Color GREEN=new Color(215,255,215);
    /**
     * Parse Parameter und erzeuge ein anderes Model.
     *
     * @param params Parameter (aus der Definition)
     */
    @Override
    public void parseParams(final String params) {
        final IViewModelX impl;
        if (params!=null) try {
            final StringTokenizer tokenizer=new StringTokenizer(params);
            // The first whitespace-separated token is the class name; it must implement
            // IViewModelX.
            final String className=tokenizer.nextToken();
            impl=(IViewModelX) ViewContexts.newInstanceOf(getViewContext(),className,IViewModelX.class);
            impl.setViewContext(getViewContext());
            // Everything after the class name and one separator character is passed on. For "a.B x
            // y", end is 3 and the inner model receives "x y"; for "a.B" alone, end equals the
            // length and it receives "".
            final int end=params.indexOf(className)+className.length();
            impl.parseParams(end<params.length()?params.substring(end+1):"");
        } catch (final ClassNotFoundException|InstantiationException|IllegalAccessException exc) {
            // Reflection failures come back as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(exc);
        }
        else
            /* simpleViewModel als Standard */
            impl=new SimpleViewModel(getViewContext());

        /* gewrapptes Model speichern */
        setWrappedViewModel(impl);
    }

    @Override
    public Color getTableColor(final int rowIndex,final int columnIndex) {
        // The status is looked up by column name, so columnIndex is ignored and every cell of a
        // row gets the same color.
        final Object statObj=ViewModels.getValueAt(this,rowIndex,"STATUS_NR");
        final int status;
        if (statObj instanceof Integer) {
            status=(Integer) statObj;
        } else {
            LOGGER.error("Null or non-Integer status value!");
            // A null or non-Integer value, such as a Long, falls through to the default case and
            // the row is shown white.
            status=-1;
        }
        switch (status) {
            case 1:
                return YELLOW;
            case 2:
                return GREEN;
            default:
                return WHITE;
        }

    }
}
