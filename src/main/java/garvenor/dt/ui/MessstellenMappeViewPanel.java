package garvenor.dt.ui;

import de.fhg.iitb.imt.c4x.BusinessObjectViewPanelGISHelper;

import javax.swing.Action;

public final class MessstellenMappeViewPanel extends BdoViewPanel {

    private static final long serialVersionUID = 1L;

    /**
     * A helper for adding GIS features.
     */
    private final BusinessObjectViewPanelGISHelper boViewPanelGISHelper = new BusinessObjectViewPanelGISHelper(this);


    @Override
    public void init() {
        super.init();

        // Columns are looked up after super.init(). MST_NR is the key, RW4/HW4 give east/north,
        // and NAME is the label.
        boViewPanelGISHelper.setKeyColumns(new int[] {getViewModel().findColumn("MST_NR")});
        boViewPanelGISHelper.setEastColumn(getViewModel().findColumn("RW4"));
        boViewPanelGISHelper.setNorthColumn(getViewModel().findColumn("HW4"));
        boViewPanelGISHelper.setLabelColumn(getViewModel().findColumn("NAME"));

        getContextMenu().addSeparator();
        getContextMenu().add(getShowAllInGISAction());
        getContextMenu().add(getShowSelectionInGISAction());
    }


    /**
     * Provides an action which shows all (visible) records in a GIS component.
     */
    public Action getShowAllInGISAction() {
        return boViewPanelGISHelper.getShowAllInGISAction();
    }


    /**
     * Provides an action which shows the selected records in a GIS component.
     */
    private Action getShowSelectionInGISAction() {
        return boViewPanelGISHelper.getShowSelectionInGISAction();
    }

}
