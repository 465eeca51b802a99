/*
 * Terminal node whose value is params[index], where the index is the slot addVariable assigned to
 * one Q number.
 */
package ofw.importPackage.raltanor;

public final class CalcVariableNode extends CalcNode
{
	private final int index;

	public CalcVariableNode(int index)
	{
		this.index = index;
	}

	@Override
	public double calculate(double[] params)
	{
		return params[index];
	}

	public int getIndex()
	{
		return index;
	}
}
