// Stand-in for the GIS client's GisViewPanel (not the maker's code): a plain view panel with a GIS helper; it draws
// no map.
package de.fhg.iitb.imt.c4x;

import xcnf.core.view.panel.SimpleViewPanel;

public class GisViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    protected final BusinessObjectViewPanelGISHelper boViewPanelGISHelper = new BusinessObjectViewPanelGISHelper(this);
}
