/*
 * Gson target whose metrics field is read through MetricsDeserializer instead of Gson's default
 * reflective mapping.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.JsonAdapter;

import wfis.perlodes.deserializer.MetricsDeserializer;

public final class BasisDaten
{

	@JsonAdapter(MetricsDeserializer.class)
	private Metrics metrics;

	public Metrics getMetrics()
	{
		return this.metrics;
	}

}
