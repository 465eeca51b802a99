package gew.cp.utils;

import xcnf.core.context.ViewContext;

/**
 * Source of options for the plugin. Either from the ViewModel or the 
 * underlying database.
 * 
 */
public interface OptionSource {
    
    <T> T getOption( Class<T> valueClass, int id );
    <T> T getOption( Class<T> valueClass, String name );
    
    /**
     * This looks up an option by name only; the value comes back as a Comparable of unspecified
     * type.
     */
    Comparable<?> getOption( String name );
    
    ViewContext getViewContext();
}
