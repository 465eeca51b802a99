/*
 * Immutable pairing of an xcnf column name with a primitive hmwb flag, both fixed at construction
 * and returned unchanged.
 */
package wfis.perlodes.view.panel.cmd;

public final class PerlodesColumnMapping
{
	private final String xcnfColumnName;

	private final boolean hmwb;

	public PerlodesColumnMapping(final String xcnfColumnName, final boolean hmwb)
	{
		this.xcnfColumnName = xcnfColumnName;
		this.hmwb = hmwb;
	}

	public String getXcnfColumnName()
	{
		return this.xcnfColumnName;
	}

	public boolean isHmwb()
	{
		return this.hmwb;
	}
}
