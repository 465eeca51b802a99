/*
 * Wraps a name-to-integer map; getMetrics returns an unmodifiable copy, which requires non-null
 * keys and values.
 */
package wfis.perlodes.json;

import java.util.Map;

public final class Metrics
{
	private final Map<String, Integer> metrics;

	public Metrics(
		final Map<String, Integer> metrics)
	{
		this.metrics = metrics;
	}

	public Map<String, Integer> getMetrics()
	{
		return Map.copyOf(this.metrics);
	}
}
