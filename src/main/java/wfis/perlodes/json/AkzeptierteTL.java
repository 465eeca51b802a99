/*
 * Immutable triple of name, wert and istBerechnet, set once by the constructor and returned
 * unchanged by the getters; wert is an untyped Object and any part may be null.
 */
package wfis.perlodes.json;

public final class AkzeptierteTL
{
	private final String name;
	private final Object wert;
	private final Boolean istBerechnet;

	public AkzeptierteTL(
		final String name,
		final Object wert,
		final Boolean istBerechnet)
	{
		this.name = name;
		this.wert = wert;
		this.istBerechnet = istBerechnet;
	}

	public String getName()
	{
		return this.name;
	}

	public Object getWert()
	{
		return this.wert;
	}

	public Boolean getIstBerechnet()
	{
		return this.istBerechnet;
	}

}
