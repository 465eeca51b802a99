/*
 * Gson target pairing the metricListen block with the Bewertung block of the results.
 */
package wfis.perlodes.json;

public final class ErgebnisListen
{

	private MetricListen metricListen;
	private Bewertung bewertung;

	public MetricListen getMetricListen()
	{
		return this.metricListen;
	}

	public Bewertung getBewertung()
	{
		return this.bewertung;
	}
}
