/*
 * Immutable description of one metric: its Modul, an integer id and a column mapping per Spalte.
 */
package wfis.perlodes.view.panel.cmd;

import java.util.Map;

import wfis.perlodes.Helper.Modul;
import wfis.perlodes.Helper.Spalte;

public final class PerlodesMetric
{
	private final Modul modul;

	private final Integer idMetric;

	private final Map<Spalte, PerlodesColumnMapping> mapping;

	public PerlodesMetric(
		final Modul modul,
		final Integer idMetric,
		final Map<Spalte, PerlodesColumnMapping> mapping)
	{
		this.modul = modul;
		this.idMetric = idMetric;
		// Map.copyOf decouples the stored map from the caller's map and rejects a null map, null
		// keys or null values with NullPointerException.
		this.mapping = Map.copyOf(mapping);
	}

	public Modul getModul()
	{
		return this.modul;
	}

	public Integer getIdMetric()
	{
		return this.idMetric;
	}

	public Map<Spalte, PerlodesColumnMapping> getMapping()
	{
		return Map.copyOf(this.mapping);
	}
}
