package garvenor.dt.ui;

import java.awt.Component;

import wfis.dt.WFISErrorHandler;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.workspace.UICreator;

/**
 * Erzeugt bzw. ermittelt ein ViewPanel bei Bedarf und gibt es zurück 
 *
 */
public final class ViewPanelUICreator implements UICreator {

//  ------------------------------------------------------------------------------------------------
//  DatenElemente
//  ------------------------------------------------------------------------------------------------

	/** Datenelement viewName des ViewPanel. */
	private final String viewName;

    /** Datenelement ob ein bestehendes ViewPanel selektiert werden soll. */
	private final boolean selectExisting;
    
    /** ViewPanel. */
    private ViewPanel viewPanel;
    
    /** ViewContext. */
    private final ViewContext viewContext;
    
//	------------------------------------------------------------------------------------------------
//	Methoden
//	------------------------------------------------------------------------------------------------
		
	/**
     * Konstruktor.
     * @param sViewName
     * @param sSelectExisting
     */
	public ViewPanelUICreator(final ViewContext viewContext, final String sViewName, final boolean sSelectExisting) {
		
		viewName = sViewName;
		selectExisting = sSelectExisting;
        this.viewContext = viewContext;
    }
    
    /**
     * Liefert das Viewpanel.
     * @return ViewPanel
     */
    private final ViewPanel getViewPanel() {
        // Created lazily on first use and then kept. selectExisting chooses between the shared
        // cached panel and a fresh, uncached one.
        if (null == viewPanel) {
            viewPanel = selectExisting
                ? ViewCreator.getSingleton().makeOrFindViewPanel(viewContext, viewName)
                : ViewCreator.getSingleton().createViewPanel(viewContext, new ViewParameter(viewName));
        }
            
        return viewPanel;
    }

    /* (non-Javadoc)
	 * @see xcnf.core.workspace.UICreator#createUI(java.lang.Object)
	 */
	@Override
	public Component createUI(final Object model) {

    	// The order is refresh data, start the panel, then clear the selection. Any exception is
    	// reported and the panel is still returned.
    	try {
    		// Daten holen
    		getViewPanel().getViewModel().refresh(null);
    		// ViewPanel starten
    		getViewPanel().start();
    		// Selektion loeschen
    		getViewPanel().getJTable().clearSelection();
    		
        } catch (final Exception exc) {
                
            WFISErrorHandler.handle(
                "Es ist ein Fehler aufgetreten.",
                exc);                
        }
        
        // Reads the field directly. If creation failed and left it null, the method returns null.
        return (Component) viewPanel;
	}

}
