package ofw.importPackage.raltanor;

/**
 * Right operand of an INCLUDED_IN condition. Its own operator stays NONE, so it is evaluated only
 * through isIncluded and never through calculate.
 */
public final class CalcIntervalNode extends CalcNode
{
	private final CalcNode lowerBound;
	private final CalcNode upperBound;

	public CalcIntervalNode(CalcNode lowerBound, CalcNode upperBound)
	{
		super();
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	/**
	 * Checks whether the value of the given node lies in this interval. The lower
	 * bound is exclusive, the upper bound is inclusive.
	 */
	public boolean isIncluded(CalcNode node, double[] params) throws Exception
	{
		double calculatedValue = node.calculate(params);
		double left = lowerBound.calculate(params);
		double right = upperBound.calculate(params);

		return left < calculatedValue && calculatedValue <= right;
	}

	public CalcNode getLowerBound()
	{
		return lowerBound;
	}

	public CalcNode getUpperBound()
	{
		return upperBound;
	}

}
