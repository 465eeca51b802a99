/*
 * Gson target for the Modul_VS result holding only qualitaetsklasseIndex, ergebnisGesichert and
 * zusatzinformationen; the list getter needs a non-null list for List.copyOf.
 */
package wfis.perlodes.json;

import java.util.List;

public final class ModulVS
{

	private Integer qualitaetsklasseIndex;

	private Boolean ergebnisGesichert;

	private List<Zusatzinformationen> zusatzinformationen;

	public Integer getQualitaetsklasseIndex()
	{
		return this.qualitaetsklasseIndex;
	}

	public Boolean getErgebnisGesichert()
	{
		return this.ergebnisGesichert;
	}

	public List<Zusatzinformationen> getZusatzinformationen()
	{
		return List.copyOf(this.zusatzinformationen);
	}
}
