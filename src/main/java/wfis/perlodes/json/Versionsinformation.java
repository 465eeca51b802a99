/*
 * Gson target grouping the VersionApp, VersionMethode and VersionTaxaDB records, each a
 * bezeichnung/version pair and each null when its JSON key is absent.
 */
package wfis.perlodes.json;

public final class Versionsinformation
{

	private VersionApp versionApp;

	private VersionMethode versionMethode;

	private VersionTaxaDB versionTaxaDB;

	public VersionApp getVersionApp()
	{
		return this.versionApp;
	}

	public VersionMethode getVersionMethode()
	{
		return this.versionMethode;
	}

	public VersionTaxaDB getVersionTaxaDB()
	{
		return this.versionTaxaDB;
	}

}
