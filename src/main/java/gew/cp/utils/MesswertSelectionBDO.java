/*
 * Builds a fresh view panel for the GEW_MESSWERT_GUETE view, scoped to one BDO number, and reads
 * query parts from its view model. Both methods follow the same order: create the panel, set the
 * BDO as its context, init it, request the select dialog panel, then read the model. getSqlQuery
 * returns the full select query, and getWhereClause returns the user where clause. If init throws,
 * the exception is logged as a warning and null is returned.
 */
package gew.cp.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import garvenor.dt.ui.ViewCreator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQuery;

/**
 * Used to build Messwerte selection dialogs for different BDOs.
 *
 */
final class MesswertSelectionBDO {

    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    private final long bdoNr;
    private final ViewContext viewContext;

    MesswertSelectionBDO(ViewContext viewContext, long bdoNr) {
        this.bdoNr = bdoNr;
        this.viewContext = viewContext;
    }

    public ViewQuery getSqlQuery() {
        ViewPanel viewPanel = ViewCreator.getSingleton().createViewPanel(viewContext,
                new ViewParameter("GEW_MESSWERT_GUETE", null, null, null, true));
        // The context is set before init runs.
        viewPanel.setContext(bdoNr);
        try {
            viewPanel.init();
        } catch (Exception exc) {
            logger.warn("", exc);
            return null;
        }
        // The returned panel is discarded; the call is made before the model is read.
        viewPanel.getSelectDialogPanel(false, true, null);
        return viewPanel.getViewModel().getSelectQuery(null, false);
    }

    public Condition getWhereClause() {
        ViewPanel viewPanel = ViewCreator.getSingleton().createViewPanel(viewContext,
                new ViewParameter("GEW_MESSWERT_GUETE", null, null, null, true));
        viewPanel.setContext(bdoNr);
        try {
            viewPanel.init();
        } catch (Exception exc) {
            logger.warn("", exc);
            return null;
        }
        viewPanel.getSelectDialogPanel(false, true, null);
        return viewPanel.getViewModel().buildWhereUsr(null, false);
    }
}
