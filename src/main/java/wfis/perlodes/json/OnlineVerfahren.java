/*
 * Gson wrapper one level below Root, holding the bewertungsVerfahren object.
 */
package wfis.perlodes.json;

public final class OnlineVerfahren
{

	private BewertungsVerfahren bewertungsVerfahren;

	public BewertungsVerfahren getBewertungsVerfahren()
	{
		return this.bewertungsVerfahren;
	}

}
