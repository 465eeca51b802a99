/*
 * Wraps a metric map keyed by integer id; the getter hands out the stored map itself.
 */
package wfis.perlodes.json;

import java.util.Map;

public final class Coremetrics
{
	private final Map<Integer, Metric> metrics;

	public Coremetrics(
		final Map<Integer, Metric> metrics)
	{
		this.metrics = metrics;
	}

	public Map<Integer, Metric> getMetrics()
	{
		return this.metrics;
	}

}
