/*
 * Parses a formula text made of semicolon-separated branches into CalcNode trees, then either
 * evaluates them for a parameter array or renders them as an SQL expression. Each branch is either
 * 'condition : expression' or a default written as ': expression'. parseFormel must run first: it
 * fills the lists through a recursive-descent chain (condition, additive level, multiplicative
 * level, basic term, then constant or Q[n] variable), and then copies them into the arrays that
 * calculate, toSQL and getFormalParams read. Each distinct n in Q[n] gets one slot in the formal
 * parameter list. That slot index is also the position of its value in the array passed to
 * calculate.
 */
package ofw.importPackage.raltanor;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

public final class AbflussFormelInterpreter
{
	/**
	 * Symbol source shared by all parse methods. getResetSym looks at the upcoming symbol without
	 * consuming it, since the nextSymbol call that follows reads that same symbol. pushbSym
	 * returns the last consumed symbol to the stream.
	 */
	private Stream myStream;

	/**
	 * Conditions and their formulas are kept in parallel: the formula at index i in myCalculates
	 * belongs to the condition at index i here.
	 */
	private List<CalcNode> myConds;
	/**
	 * Branch written as ': expression' with no condition; a later default branch replaces an
	 * earlier one.
	 */
	private CalcNode myDefault;
	private List<CalcNode> myCalculates;
	/**
	 * Distinct n values from Q[n], in order of first appearance.
	 */
	private List<Long> myMstNr;

	/**
	 * Array copies of the lists, built at the end of parseFormel and read by calculate and toSQL.
	 */
	private CalcNode[] myNodes;
	private CalcNode[] myConditions;
	private long[] myFormalParams;

	public void parseFormel(String formel) throws Exception
	{
		myConds = new ArrayList<>();
		myCalculates = new ArrayList<>();
		myMstNr = new ArrayList<>();

		myStream = new Stream("");
		// 38: end of input
		myStream.parse(formel, 1, 1, 38);

		Symbol sym = myStream.getResetSym();
		// Each pass parses one branch, which must be followed by ';' or end of input, so
		// 'Q[1]<5:1;:0' yields one conditional branch and a default.
		while (sym.getType() != 38) {
			parseCondFormel();

			sym = myStream.nextSymbol();
			// 21: ';'
			if (sym.getType() != 21 && sym.getType() != 38) {
				throw parseError("; fehlt", sym);
			}
		}

		int size = myConds.size();
		myConditions = new CalcNode[size];
		for (int i = 0; i < size; i++) {
			myConditions[i] = myConds.get(i);
		}

		size = myCalculates.size();
		myNodes = new CalcNode[size];
		for (int i = 0; i < size; i++) {
			myNodes[i] = myCalculates.get(i);
		}

		size = myMstNr.size();
		myFormalParams = new long[size];
		for (int i = 0; i < size; i++) {
			myFormalParams[i] = myMstNr.get(i);
		}
	}

	private void parseCondFormel() throws Exception
	{
		Symbol sym = myStream.getResetSym();
		// 20: ':'
		if (sym.getType() == 20) {
			myStream.nextSymbol();

			myDefault = parseFormel();
		} else {
			CalcNode cond = parseCond();

			sym = myStream.nextSymbol();
			if (sym.getType() != 20) {
				throw parseError(": fehlt", sym);
			}

			// The condition is stored only after ':' has been checked, and its formula is added
			// right after, keeping both lists the same length.
			myConds.add(cond);

			CalcNode formel = parseFormel();
			myCalculates.add(formel);
		}
	}

	/**
	 * Reads the tested term (a single basic term, not a full expression) and one comparison. A
	 * number starts an interval such as '0-10', while '<' or '>' take one constant. A '<' builds
	 * LESS_THAN, which isTrue and toSQL treat as less-or-equal.
	 */
	private CalcNode parseCond() throws Exception
	{
		CalcNode term = parseBasicTerm();

		Symbol sym = myStream.nextSymbol();
		switch (sym.getType())
		{
		case 4: { // number
			// The number is pushed back because parseInterval reads the lower bound itself.
			myStream.pushbSym();
			CalcNode intervalNode = parseInterval();
			return new CalcNode(term, CalcNode.INCLUDED_IN, intervalNode);
		}
		case 17: // '<'
			CalcNode constant = parseConstant();
			return new CalcNode(term, CalcNode.LESS_THAN, constant);
		case 18: // '>'
			constant = parseConstant();
			return new CalcNode(term, CalcNode.GREATER_THAN, constant);
		default:
			throw parseError(">, Zahl oder < erwartet", sym);
		}
	}

	/**
	 * Bounds are constants only, so they can be evaluated here with no parameters to reject
	 * intervals like '10-10' or '10-5'. At evaluation the lower bound is exclusive and the upper
	 * bound inclusive.
	 */
	private CalcNode parseInterval() throws Exception
	{
		CalcNode left = parseConstant();

		Symbol sym = myStream.nextSymbol();
		// 25: '-'
		if (sym.getType() != 25) {
			throw parseError("- erwartet", sym);
		}

		CalcNode right = parseConstant();

		double leftHand = left.calculate(null);
		double rightHand = right.calculate(null);
		if (leftHand >= rightHand) {
			throw new Exception("Ungültiges Interval: Von >= Bis");
		}

		return new CalcIntervalNode(left, right);
	}

	/**
	 * Additive level. A '-' starts a loop that folds further terms to the left, e.g. 'a-b+c'
	 * becomes ((a-b)+c). A '+' instead recurses on the rest, so 'a+b-c' becomes a+(b-c), which
	 * gives the same value.
	 */
	private CalcNode parseFormel() throws ParseException
	{
		CalcNode innerTerm = parseInnerTerm(null);

		Symbol sym = myStream.nextSymbol();
		switch (sym.getType())
		{
		// ';' and ')' are pushed back so that the caller expecting them can consume them.
		case 21: // ';'
		case 13: // ')'
			myStream.pushbSym();
			break;
		case 38: // end of input
			break;
		case 25: // '-'
			int calcTyp = CalcNode.MINUS;
			CalcNode nextInner = parseInnerTerm(null);

			// 46: '+'
			while ((sym = myStream.nextSymbol()).getType() == 46 || sym.getType() == 25) {
				innerTerm = new CalcNode(innerTerm, calcTyp, nextInner);

				if (sym.getType() == 46) {
					calcTyp = CalcNode.PLUS;
				} else {
					calcTyp = CalcNode.MINUS;
				}

				nextInner = parseInnerTerm(null);
			}

			// The symbol that ended the chain belongs to the caller.
			myStream.pushbSym();

			// The last pending operand is joined here, because the loop joins only when it sees a
			// following operator.
			return new CalcNode(innerTerm, calcTyp, nextInner);
		case 46: // '+'
			CalcNode nextFormel = parseFormel();
			return new CalcNode(innerTerm, CalcNode.PLUS, nextFormel);
		default:
			throw parseError("+ oder - erwartet", sym);
		}

		return innerTerm;
	}

	/**
	 * Multiplicative level. Called with null, it reads a basic term and, if '*' or '/' follows,
	 * calls itself with that term to consume the operator. parseInnerNext then extends the chain
	 * to the left, so '8/2*3' becomes ((8/2)*3) = 12.
	 */
	private CalcNode parseInnerTerm(CalcNode calcNode) throws ParseException
	{
		if (calcNode != null) {
			Symbol sym = myStream.nextSymbol();
			switch (sym.getType())
			{
			case 33: { // '/'
				CalcNode leftDiv = new CalcNode(calcNode, CalcNode.DIV, parseBasicTerm());

				CalcNode result = parseInnerNext(leftDiv);
				return result == null ? leftDiv : result;
			}
			case 43: { // '*'
				CalcNode leftMult = new CalcNode(calcNode, CalcNode.MULT, parseBasicTerm());
				CalcNode result = parseInnerNext(leftMult);
				return result == null ? leftMult : result;
			}
			default:
				throw parseError("* oder / erwartet", sym);
			}
		}

		CalcNode basicTerm = parseBasicTerm();

		Symbol sym = myStream.getResetSym();
		switch (sym.getType())
		{
		case 43:
		case 33:
			return parseInnerTerm(basicTerm);
		// Only these symbols may follow a lone term at this level; anything else is a syntax
		// error.
		case 38:
		case 21:
		case 13:
		case 46:
		case 25:
			// basicTerm alleine
			return basicTerm;
		default:
			throw parseError("* oder / erwartet", sym);
		}
	}

	/**
	 * Returns null when no further '*' or '/' follows, after pushing that symbol back, so callers
	 * keep the node they passed in.
	 */
	private CalcNode parseInnerNext(CalcNode left) throws ParseException
	{
		Symbol sym = myStream.nextSymbol();

		switch (sym.getType())
		{
		case 33: { // '/'
			CalcNode div = new CalcNode(left, CalcNode.DIV, parseBasicTerm());
			CalcNode next = parseInnerNext(div);
			return next == null ? div : next;
		}
		case 43: { // '*'
			CalcNode mult = new CalcNode(left, CalcNode.MULT, parseBasicTerm());
			CalcNode next = parseInnerNext(mult);
			return next == null ? mult : next;
		}
		default:
			myStream.pushbSym();
			return null;
		}
	}

	/**
	 * Dispatches on the upcoming symbol without consuming it; the chosen method reads that symbol
	 * again.
	 */
	private CalcNode parseBasicTerm() throws ParseException
	{
		Symbol sym = myStream.getResetSym();
		switch (sym.getType())
		{
		case 3: // identifier
			return "Q".equalsIgnoreCase(sym.getValue()) ? parseVariable() : null;
		case 4: // number
			return parseConstant();
		case 12: // '('
			return parseParenthTerm();
		default:
			throw parseError("Basis-term erwartet", sym);
		}
	}

	private CalcNode parseParenthTerm() throws ParseException
	{
		Symbol sym = myStream.nextSymbol();
		if (sym.getType() != 12) {
			throw parseError("( erwartet", sym);
		}

		CalcNode clacNode = parseFormel();

		sym = myStream.nextSymbol();
		if (sym.getType() != 13) {
			throw parseError(") erwartet", sym);
		}

		return clacNode;
	}

	/**
	 * Expects Q[n] with an integer n, where Q may be upper or lower case. The node stores the slot
	 * index of n, not n itself.
	 */
	private CalcNode parseVariable() throws ParseException
	{
		Symbol sym = myStream.nextSymbol();
		if (!"Q".equalsIgnoreCase(sym.getValue())) {
			throw parseError("Q oder q erwartet", sym);
		}

		sym = myStream.nextSymbol();
		// 14: '['
		if (sym.getType() != 14) {
			throw parseError("[erwartet", sym);
		}

		sym = myStream.nextSymbol();
		if (sym.getType() != 4) {
			throw parseError("Zahl erwartet", sym);
		}

		Long mstNr = Long.valueOf(sym.getValue());

		int index = addVariable(mstNr);

		CalcNode calcNode = new CalcVariableNode(index);

		sym = myStream.nextSymbol();
		// 15: ']'
		if (sym.getType() != 15) {
			throw parseError("] erwartet", sym);
		}

		return calcNode;
	}

	/**
	 * A linear search keeps each number once: for 'Q[7]+Q[3]*Q[7]' the list becomes [7, 3] and
	 * both Q[7] get index 0.
	 */
	private int addVariable(Long mstNr)
	{
		int size = myMstNr.size();

		for (int i = 0; i < size; i++) {
			Long nr = myMstNr.get(i);
			if (nr.equals(mstNr)) {
				return i;
			}
		}

		myMstNr.add(mstNr);
		return myMstNr.size() - 1;
	}

	/**
	 * Joins the integer digits and the optional fraction digits with '.', whatever symbol
	 * separated them in the text, so the tokens 3, separator, 25 give 3.25 for Double.parseDouble.
	 */
	private CalcNode parseConstant() throws ParseException
	{
		Symbol sym = myStream.nextSymbol();
		if (sym.getType() != 4) {
			throw parseError("Vorkomma-Stellen erwartet", sym);
		}

		StringBuilder constantStr = new StringBuilder(sym.getValue());

		// Peeked, so a constant without a fraction leaves the next symbol for the caller.
		sym = myStream.getResetSym();
		// 16: decimal separator
		if (sym.getType() == 16) {
			myStream.nextSymbol();
			constantStr.append('.');

			sym = myStream.nextSymbol();
			if (sym.getType() != 4) {
				throw parseError("Nachkomma-Stellen erwartet", sym);
			}

			constantStr.append(sym.getValue());
		}

		double constant = Double.parseDouble(constantStr.toString());
		return new CalcConstantNode(constant);
	}

	/**
	 * Returns the internal array itself, which is null before the first parseFormel.
	 */
	public long[] getFormalParams()
	{
		return myFormalParams;
	}

	/**
	 * params[i] must hold the value for the number at myFormalParams[i]; extra entries are
	 * ignored. Branches are tried in written order, and the first true condition decides. The
	 * default applies only when no condition is true.
	 */
	double calculate(double[] params) throws Exception
	{
		if (myFormalParams != null && (params == null || params.length < myFormalParams.length)) {
			throw new IllegalArgumentException(
					"Insufficient number of parameters encountered: exepected at least " //
							+ myFormalParams.length + " parameters, got " //
							+ (params == null ? "null" : params.length));
		}

		for (int i = 0; i < myConditions.length; i++) {
			CalcNode cond = myConditions[i];
			if (cond.isTrue(params)) {
				CalcNode calcNode = myNodes[i];
				return calcNode.calculate(params);
			}
		}

		if (myDefault == null) {
			throw new Exception("keine Bedingung erfüllt");
		}

		return myDefault.calculate(params);
	}

	/**
	 * The symbol's position becomes the exception's error offset, while line and column go into
	 * the message.
	 */
	private static ParseException parseError(String msg, Symbol sym)
	{
		return new ParseException("*** " + Strings.nullToEmpty(msg) + "  symbol: " + sym.getValue() + "  at line: "
				+ sym.getLine() + " at column: " + sym.getColumn(), sym.getPos());
	}

	/**
	 * Produces a parenthesized CASE WHEN cond THEN expr ... ELSE default END. When there are no
	 * conditions it produces just the default expression. Variables appear as q followed by their
	 * number, e.g. Q[7] as q7.
	 */
	public String toSQL()
	{
		StringBuilder sb = new StringBuilder();

		sb.append('(');

		if (myConditions.length == 0) {
			append(sb, myDefault, false);
		} else {

			sb.append("CASE");

			for (int i = 0; i < myConditions.length; i++) {
				sb.append(' ').append("WHEN").append(' ');
				append(sb, myConditions[i], false);
				sb.append(' ').append("THEN").append(' ');
				append(sb, myNodes[i], false);
			}

			if (myDefault != null) {
				sb.append(' ').append("ELSE").append(' ');
				append(sb, myDefault, false);
			}

			sb.append(' ').append("END");
		}

		sb.append(')');

		return sb.toString();
	}

	/**
	 * Operator nodes wrap their operator children in parentheses, but terminals and the top-level
	 * node are not wrapped, so (Q[7]-Q[3])*2 renders as (q7-q3)*2.0.
	 */
	private void append(final StringBuilder sb, CalcNode node, boolean parenthesize)
	{
		boolean mustparenthesize = node.operator != CalcNode.NONE && parenthesize;
		if (mustparenthesize) {
			sb.append('(');
		}

		final String op;
		switch (node.operator)
		{
		case CalcNode.PLUS:
			op = "+";
			break;
		case CalcNode.MINUS:
			op = "-";
			break;
		case CalcNode.MULT:
			op = "*";
			break;
		case CalcNode.DIV:
			op = "/";
			break;
		case CalcNode.LESS_THAN:
			op = "<=";
			break;
		case CalcNode.GREATER_THAN:
			op = ">";
			break;
		default:
			op = null;
		}

		if (op != null) {
			append(sb, node.left, true);
			sb.append(op);
			append(sb, node.right, true);
			// end operator node
		} else {

			switch (node.operator)
			{
			case CalcNode.NONE:
				if (node instanceof CalcConstantNode) {
					CalcConstantNode calcConstantNode = (CalcConstantNode) node;
					double constant = calcConstantNode.getConstant();
					// toPlainString avoids exponent notation; for example, 1.0E7 is written as
					// 10000000.
					sb.append(BigDecimal.valueOf(constant).toPlainString());
				} else if (node instanceof CalcVariableNode) {
					CalcVariableNode calcVariableNode = (CalcVariableNode) node;
					final int index = calcVariableNode.getIndex();
					sb.append('q').append(myFormalParams[index]);
				} else {
					throw new IllegalArgumentException("Unexpected node type " + node.getClass() + " encountered.");
				}
				break;
			// Written as 'lower<x AND x<=upper', matching the exclusive lower and inclusive upper
			// bound of isIncluded; the tested term appears twice.
			case CalcNode.INCLUDED_IN:
				CalcIntervalNode interval = (CalcIntervalNode) node.right;

				append(sb, interval.getLowerBound(), true);
				sb.append('<');
				append(sb, node.left, true);

				sb.append(' ').append("AND").append(' ');

				append(sb, node.left, true);
				sb.append("<=");
				append(sb, interval.getUpperBound(), true);
				break;
			case CalcNode.POWER: {
				sb.append("POWER").append('(');
				append(sb, node.left, false);
				sb.append(',');
				append(sb, node.right, false);
				sb.append(')');
				break;
			}
			default:
				throw new IllegalArgumentException("CalcNode with unknown or unsupported operator "
						+ node.operator + " encountered.");
			}
		}

		if (mustparenthesize) {
			sb.append(')');
		}
	}
}
