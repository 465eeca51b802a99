/*
 * Acts as the single factory for view panels and view frames built through the framework's
 * generators. makeOrFindViewPanel caches panels by view name and returns the cached instance on
 * later calls. createViewPanel and createViewFrame build a fresh object on every call from a
 * ViewParameter, configured by the shared initalizeGenerator. In those two methods, a null
 * parameter throws IllegalArgumentException. Any other exception is passed to
 * WFISErrorHandler.fatal, and null is returned if the handler returns.
 */
package garvenor.dt.ui;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.dt.WFISErrorHandler;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.Functions;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * ViewCreator.
 *
 */
public final class ViewCreator implements xcnf.core.view.ViewCreator {
	
//   --------------------------------------------------------------------------------------------------------------------------------
//   Logger
//   --------------------------------------------------------------------------------------------------------------------------------
     
   	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	
//  --------------------------------------------------------------------------------------------------------------------------------
//  Konstanten
//  --------------------------------------------------------------------------------------------------------------------------------
	
	/** ViewDescription-Name. */
	public static final String MESSSTELLEN_MAPPE = "GEW_ZT_MST_MAPPE_MST";

	/** ViewDescription-Name. */
	public static final String MESSSTELLE = "GEW_MST";
	
	/** ViewDescription-Name. */
	public static final String BAUWERK = "GEW_BAUWERK";
    

	/** ViewDescription-Name. */
	public static final String MESSWERTE = "GEW_MESSWERT_GUETE";
	
	/** ViewDescription-Name. */
	public static final String SELEKTION_GUETE = "GEW_MESSWERT_GUETE";
		
//  --------------------------------------------------------------------------------------------------------------------------------
//  Datenelemente
//  --------------------------------------------------------------------------------------------------------------------------------
    
	/** eigene Referenz (Singleton). */
	private static final ViewCreator SINGLETON = new ViewCreator();
    
    /** Zuordnung ViewName nach View. */
    private final Map<String, ViewPanel> views = new HashMap<String, ViewPanel>();

//  --------------------------------------------------------------------------------------------------------------------------------
//  Methoden
//  --------------------------------------------------------------------------------------------------------------------------------
    
    /** 
     * Constructor.
     */
    private ViewCreator() { }
    
    /**
     * get singleton instance
     * @return ViewCreator
     */
    public static final ViewCreator getSingleton() { 
        // The instance is created when the class is initialized, and the constructor is private.
        return SINGLETON; 
    }
    
    /**
	 * add a new view panel 
	 * @param viewName
	 * @param sttView
	 */
	void addView(final String viewName, final ViewPanel sttView) {
		// put replaces any panel already stored under the same name.
		views.put(viewName, sttView);
	}
	
	/** 
     * Views nach Namen ermitteln.
     * @param viewName
     * @return ViewPanel
     */
    private ViewPanel getView(final String viewName) {
    	
        // A null name gives null without consulting the map, so makeOrFindViewPanel goes on to
        // generate a panel.
        return (null == viewName) ? null : views.get(viewName);
    }
    
    /** 
     * Views oder ViewPanel nach Namen ermitteln oder erzeugen.
     * Wenn die View bereits vorhanden ist, wird diese zurückgeliefert. Nicht vorhandene Views werden erzeugt und 
     * initialisiert.
     * @param viewName
     * @return ViewPanel
     */
    public ViewPanel makeOrFindViewPanel(final ViewContext viewContext, final String viewName) {
        
        // The cache is checked first; a hit skips generation, init and the wait cursor.
        ViewPanel viewPanel = getView(viewName);
        
        if (viewPanel == null) {
            
            try {
            	// The wait cursor shown here is reset in the finally block, even when generation
            	// or init throws.
            	Functions.mouseWait(Global.getMainFrame());

                // Only the view name is set, unlike initalizeGenerator, which also applies
                // modifiers, where clause, query resolution and noData.
                final ViewFrameGenerator viewFrameGenerator = ViewFrameGenerator.generator(viewContext);
                viewFrameGenerator.viewName(viewName);

                viewPanel = viewFrameGenerator.generateViewPanel();
                viewPanel.ignoreLayout();
                // init is called once, before caching, so later lookups receive an already
                // initialized panel.
                viewPanel.init();

                // The panel is cached only when every step succeeded; if a step throws, nothing is
                // stored and the exception propagates after the cursor reset.
                addView(viewName, viewPanel);
                
            } finally {
                Functions.mouseDefault(Global.getMainFrame());
            }
        }
        
        return viewPanel;
    }
    
    /* (non-Javadoc)
     * @see xcnf.core.view.ViewCreator#createViewPanel(xcnf.core.context.ViewContext, xcnf.core.view.ViewParameter)
     */
    public ViewPanel createViewPanel(final ViewContext viewContext, final ViewParameter parameterObject) {
        
        // This check sits outside the try, so a null parameter reaches the caller as
        // IllegalArgumentException instead of going to the fatal handler.
        if (parameterObject == null) {
            throw new IllegalArgumentException("ViewParameter must not be null.");
        }
        
        if (logger.isDebugEnabled()) {
        	logger.debug("About to create view panel {}.", parameterObject.getViewName());
        }

        try {

            // A new generator is built on every call, and the resulting panel is neither cached
            // nor initialized here.
            final ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(viewContext);
            initalizeGenerator(generator, parameterObject);

            final ViewPanel viewPanel = generator.generateViewPanel();
            viewPanel.ignoreLayout();

            return viewPanel;
            
        } catch (final Exception exc) {
            // Any generator failure goes to the fatal handler. If that handler returns, execution
            // falls through to return null.
            WFISErrorHandler.fatal(exc, exc);
        }        

        return null;
    }

    /**
     * Name and both modifiers are always applied, while the remaining settings are conditional.
     */
    private static void initalizeGenerator(final ViewPanelGenerator<?> viewGenerator, final ViewParameter parameterObject) {
        
        viewGenerator.viewName(parameterObject.getViewName());
        viewGenerator.viewModifier(parameterObject.getViewDescModifier());
        viewGenerator.columnModifier(parameterObject.getColumnDescModifier());
        
        // A null where clause leaves the generator's own where setting untouched.
        if (parameterObject.getWhereClause() != null) {
            viewGenerator.where(parameterObject.getWhereClause());
        }
        
        // resolveQuery is called only when both parts are present. An escape of 0 skips it even if
        // a replace value is set, and a null replace skips it even if escape is nonzero.
        if ((parameterObject.getEscape() != 0) && (parameterObject.getReplace() != null)) {
        	viewGenerator.resolveQuery(parameterObject.getEscape(), parameterObject.getReplace());
        }
        
        // Passes the parameter's delayLoadData flag to the generator's noData setting.
        viewGenerator.noData(parameterObject.delayLoadData());
    }

    /* (non-Javadoc)
     * @see xcnf.core.view.ViewCreator#createViewFrame(xcnf.core.context.ViewContext, xcnf.core.view.ViewParameter)
     */
    public ViewFrame createViewFrame(final ViewContext viewContext, final ViewParameter parameterObject) {
        
        // Same null rule as createViewPanel: the exception propagates to the caller.
        if (parameterObject == null) {
            throw new IllegalArgumentException("ViewParameter must not be null.");
        }

        if (logger.isDebugEnabled()) {
        	logger.debug("About to create view frame {}.", parameterObject.getViewName());
        }

        try {

            final ViewFrameGenerator viewFrameGenerator = ViewFrameGenerator.generator(viewContext);
            initalizeGenerator(viewFrameGenerator, parameterObject);

            // Returns a newly generated frame each call; frames are never cached.
            return viewFrameGenerator.generateViewFrame();
            
        } catch (final Exception exc) {
            // On failure the fatal handler is called and null is returned if it returns.
            WFISErrorHandler.fatal(exc, exc);
        }         
        
        return null;
    }
}
