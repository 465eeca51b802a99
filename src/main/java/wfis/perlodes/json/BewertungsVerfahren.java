/*
 * Gson target grouping versionsinformation, ergebnisListen, basisDaten and probestellenListe of
 * one run; Gson fills the fields reflectively.
 */
package wfis.perlodes.json;

import java.util.List;

public final class BewertungsVerfahren
{
	private Versionsinformation versionsinformation;
	private ErgebnisListen ergebnisListen;
	private BasisDaten basisDaten;

	private List<ProbestellenListe> probestellenListe;

	public Versionsinformation getVersionsinformation()
	{
		return this.versionsinformation;
	}

	public BasisDaten getBasisDaten()
	{
		return this.basisDaten;
	}

	public List<ProbestellenListe> getProbestellenListe()
	{
		// List.copyOf needs the list present and free of null elements, otherwise it throws
		// NullPointerException.
		return List.copyOf(this.probestellenListe);
	}

	public ErgebnisListen getErgebnisListen()
	{
		return this.ergebnisListen;
	}

}
