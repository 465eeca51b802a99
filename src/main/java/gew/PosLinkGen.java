/*
 * Configures the inherited MstLinkGen behaviour with the column name SUBTYPE.
 */
package gew;

public final class PosLinkGen extends MstLinkGen {

	public PosLinkGen() {
		super("SUBTYPE");
	}
	
}
