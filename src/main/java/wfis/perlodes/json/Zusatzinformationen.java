/*
 * Holds a metric map keyed by integer, parsed by ValuesDeserializer from the values field;
 * getMetrics returns that stored map itself.
 */
package wfis.perlodes.json;

import com.google.gson.annotations.JsonAdapter;

import java.util.Map;

import wfis.perlodes.deserializer.ValuesDeserializer;

public final class Zusatzinformationen
{

	@JsonAdapter(ValuesDeserializer.class)
	private Map<Integer, Metric> values;

	public Map<Integer, Metric> getMetrics()
	{
		return this.values;
	}

}
