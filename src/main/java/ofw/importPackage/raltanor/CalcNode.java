package ofw.importPackage.raltanor;

/**
 * Node of the expression tree. Arithmetic nodes are evaluated with calculate and condition nodes
 * with isTrue; terminal subclasses override calculate.
 */
public class CalcNode
{
	/**
	 * Operator code for terminal nodes i.e. nodes representing a term (which cannot
	 * be combined with other terms by operators).
	 */
	public static final int NONE = 0;

	/**
	 * Comparison operator <code>&lt;=</code>.
	 */
	public static final int LESS_THAN = 1;

	/**
	 * Not used comparison operator <code>&lt;=</code>.
	 */
	public static final int LESS_EQUAL_THAN = 2;

	/**
	 * Comparison operator <code>&gt;</code>.
	 */
	public static final int GREATER_THAN = 3;

	/**
	 * Not used comparison operator <code>&gt;=</code>.
	 */
	public static final int GREATER_EQUAL_THAN = 4;

	/**
	 * Condition operator: right is a CalcIntervalNode, and the condition holds when lower < left
	 * <= upper.
	 */
	public static final int INCLUDED_IN = 5;

	/**
	 * Arithmetic operator <code>+</code>.
	 */
	public static final int PLUS = 100;

	/**
	 * Arithmetic operator <code>-</code>.
	 */
	public static final int MINUS = 101;

	/**
	 * Arithmetic operator <code>*</code>.
	 */
	public static final int MULT = 102;

	/**
	 * Arithmetic operator <code>/</code>.
	 */
	public static final int DIV = 103;

	/**
	 * Arithmetic operator <code>**</code>.
	 */
	public static final int POWER = 104;

	public int operator = NONE;

	/**
	 * The left child node of this unary or binary node; <code>null</code> if this is
	 * a terminal node.
	 */
	public CalcNode left;

	/**
	 * The right child node of a binary operator node; <code>null</code> if this is a
	 * unary operator or a terminal node.
	 */
	public CalcNode right;

	public CalcNode()
	{
		super();
	}

	public CalcNode(CalcNode left, int operator, CalcNode right)
	{
		super();
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	/**
	 * Both children must be non-null. Division follows IEEE rules: 1/0 gives Infinity and 0/0
	 * gives NaN, without an exception.
	 */
	public double calculate(double[] params) throws Exception
	{
		double leftHand = left.calculate(params);
		double rightHand = right.calculate(params);

		switch (operator)
		{
		case PLUS:
			return leftHand + rightHand;
		case MINUS:
			return leftHand - rightHand;
		case MULT:
			return leftHand * rightHand;
		case DIV:
			return leftHand / rightHand;
		case POWER:
			return Math.pow(leftHand, rightHand);
		default:
			throw new Exception("invalid operator: " + operator);
		}
	}

	/**
	 * Valid only on condition nodes; an arithmetic operator throws.
	 */
	public boolean isTrue(double[] params) throws Exception
	{
		switch (operator)
		{
		case LESS_THAN: {
			double leftHand = left.calculate(params);
			double rightHand = right.calculate(params);
			return leftHand <= rightHand;
		}
		case INCLUDED_IN: {
			CalcIntervalNode intervalNode = (CalcIntervalNode) right;
			return intervalNode.isIncluded(left, params);
		}
		case GREATER_THAN: {
			double leftHand = left.calculate(params);
			double rightHand = right.calculate(params);
			return leftHand > rightHand;
		}
		default:
			throw new Exception("invalid operator: " + operator);
		}
	}
}
