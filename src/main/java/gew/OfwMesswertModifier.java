/*
 * Appends a condition to the view query requiring m.original to be non-null.
 */
package gew;

import xcnf.core.view.SimpleViewDescModifier;

public class OfwMesswertModifier extends SimpleViewDescModifier
{
    public OfwMesswertModifier() {super("query + \"and m.original is not null\"");} // nur originale anzeigen
}
