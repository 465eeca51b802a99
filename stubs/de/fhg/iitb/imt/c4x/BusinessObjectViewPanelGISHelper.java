// Stand-in for the GIS client's BusinessObjectViewPanelGISHelper (not the maker's code): plain; it knows the
// coordinate, label and key columns of a view panel, and its map actions only tell that no map is available.
package de.fhg.iitb.imt.c4x;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.core.view.panel.ViewPanel;

public class BusinessObjectViewPanelGISHelper {

    private final ViewPanel panel;
    private int eastColumn = -1;
    private int northColumn = -1;
    private int labelColumn = -1;
    private int[] keyColumns = new int[0];
    private Action[] postEditActions = new Action[0];

    public BusinessObjectViewPanelGISHelper(ViewPanel panel) {
        this.panel = panel;
    }

    public void setEastColumn(int column) {
        eastColumn = column;
    }

    public void setNorthColumn(int column) {
        northColumn = column;
    }

    public void setLabelColumn(int column) {
        labelColumn = column;
    }

    public void setKeyColumns(int[] columns) {
        keyColumns = columns.clone();
    }

    public void setPostEditActions(Action[] actions) {
        postEditActions = actions.clone();
    }

    public Action getShowAllInGISAction() {
        return noMap("Alle in Karte zeigen");
    }

    public Action getShowSelectionInGISAction() {
        return noMap("Auswahl in Karte zeigen");
    }

    public Action getEditSelectionInGISAction() {
        return noMap("Auswahl in Karte erfassen");
    }

    private Action noMap(String name) {
        return new AbstractAction(name) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                WFGClient.handleError(new WFGClient.NoMapException(name + ": keine Karte (GIS) verfügbar"));
            }
        };
    }
}
