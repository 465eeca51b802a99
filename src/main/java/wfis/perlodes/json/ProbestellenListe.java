/*
 * Gson target for one entry of the probestellenListe array: five string fields mapped by their
 * Java names and a PTI object bound to the uppercase key PTI via @SerializedName; values are
 * returned as parsed and may be null.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.SerializedName;

public final class ProbestellenListe
{
	private String bezeichnung;

	private String fliessgewaessertyp;

	private String taxaliste;

	private String nutzung;

	private String bewertungNach;

	@SerializedName("PTI")
	private PTI pti;

	public String getBezeichnung()
	{
		return this.bezeichnung;
	}

	public String getFliessgewaessertyp()
	{
		return this.fliessgewaessertyp;
	}

	public String getTaxaliste()
	{
		return this.taxaliste;
	}

	public String getNutzung()
	{
		return this.nutzung;
	}

	public String getBewertungNach()
	{
		return this.bewertungNach;
	}

	public PTI getPti()
	{
		return this.pti;
	}

}
