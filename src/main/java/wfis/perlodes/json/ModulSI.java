/*
 * Gson target for the Modul_SI result with qualitaetsklasseIndex, metric value, ergebnisGesichert
 * and zusatzinformationen; unlike ModulAD it has no qualitaetsklasse text or coremetrics.
 */
package wfis.perlodes.json;

import java.util.List;

public final class ModulSI
{

	private Integer qualitaetsklasseIndex;

	private Double qualitaetsklasseMetricwert;

	private Boolean ergebnisGesichert;

	private List<Zusatzinformationen> zusatzinformationen;

	public Integer getQualitaetsklasseIndex()
	{
		return this.qualitaetsklasseIndex;
	}

	public Double getQualitaetsklasseMetricwert()
	{
		return this.qualitaetsklasseMetricwert;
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
