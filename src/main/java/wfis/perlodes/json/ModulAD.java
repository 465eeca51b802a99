/*
 * Gson target for the Modul_AD result: qualitaetsklasse as text, its index and metric value, the
 * ergebnisGesichert flag, zusatzinformationen and coremetrics, the last read through
 * CoremetricsDeserializer.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

import wfis.perlodes.deserializer.CoremetricsDeserializer;

public final class ModulAD
{
	private String qualitaetsklasse;

	private Integer qualitaetsklasseIndex;

	private Double qualitaetsklasseMetricwert;

	private Boolean ergebnisGesichert;

	private List<Zusatzinformationen> zusatzinformationen;

	@JsonAdapter(CoremetricsDeserializer.class)
	private Coremetrics coremetrics;

	public String getQualitaetsklasse()
	{
		return this.qualitaetsklasse;
	}

	public Integer getQualitaetsklasseIndex()
	{
		return this.qualitaetsklasseIndex;
	}

	public Double getQualitaetsklasseMetricwert()
	{
		return this.qualitaetsklasseMetricwert;
	}

	public List<Zusatzinformationen> getZusatzinformationen()
	{
		// Requires zusatzinformationen present with no null elements, since List.copyOf throws
		// NullPointerException otherwise.
		return List.copyOf(this.zusatzinformationen);
	}

	public Coremetrics getCoremetrics()
	{
		return this.coremetrics;
	}

	public Boolean getErgebnisGesichert()
	{
		return this.ergebnisGesichert;
	}

}
