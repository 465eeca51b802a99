/*
 * Terminal node holding a fixed number: calculate ignores params, and toSQL reads the value
 * through getConstant.
 */
package ofw.importPackage.raltanor;

public final class CalcConstantNode extends CalcNode
{
	private final double constant;

	public CalcConstantNode(double constant)
	{
		this.constant = constant;
	}

	@Override
	public double calculate(double[] params)
	{
		return constant;
	}

	public double getConstant()
	{
		return constant;
	}
}
