/*
 * Gson target pairing a bezeichnung with a version string, both returned unchanged.
 */
package wfis.perlodes.json;

public final class VersionTaxaDB
{

	private String bezeichnung;

	private String version;

	public String getBezeichnung()
	{
		return this.bezeichnung;
	}

	public String getVersion()
	{
		return this.version;
	}

}
