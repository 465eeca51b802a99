/*
 * Deprecated subclass of XUsrPanelUpdater with an empty body.
 */
package gew;

import xcnf.core.app.XUsrPanelUpdater;

@Deprecated
public final class GewUsrPanelUpdater extends XUsrPanelUpdater {}
