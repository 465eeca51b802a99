/*
 * Adds nothing to SimpleViewPanel; it only exists as its own final panel type.
 */
package gew;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * Untermessstelle in Auftragserfassung anlegen.
 */
public final class
AuftragMstPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;
}
