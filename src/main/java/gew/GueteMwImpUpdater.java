/*
 * Deprecated subclass of GueteMwUpdater that adds nothing.
 */
package gew;

@Deprecated
public final class GueteMwImpUpdater extends GueteMwUpdater {}
