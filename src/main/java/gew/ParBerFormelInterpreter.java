/*
 * Parses a formula that assigns an expression to one bracketed destination parameter, builds a
 * CalcNode tree from it and evaluates that tree. The expression is made of bracketed parameter
 * numbers and decimal constants. parseFormel(String, int) resets all parse state, reads the
 * destination, looks up its default dimension and requires the assignment symbol, then descends
 * recursively: parseFormel handles the additive level, parseInnerTerm and parseInnerNext the
 * multiplicative level, and parseBasicTerm constants, variables and parentheses. Each distinct
 * source parameter gets one index in first-seen order, and its default dimension for the medium is
 * fetched afterwards. The getters and calculate reflect only the last parsed formula.
 */
package gew;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringJoiner;

import ofw.importPackage.raltanor.CalcConstantNode;
import ofw.importPackage.raltanor.CalcNode;
import ofw.importPackage.raltanor.CalcVariableNode;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

final class ParBerFormelInterpreter {
	private static final Integer ZERO_VALUE = 0;
	private static final Integer ONE_VALUE = 1;

	private final ViewContext context;
	/**
	 * Replaced on every parse; the parser moves through the tokens with nextSymbol, the look-ahead
	 * getResetSym and pushbSym.
	 */
	private Stream myStream;
	/**
	 * Distinct source parameter numbers in order of first appearance; each CalcVariableNode holds
	 * its variable's index into this list.
	 */
	private List<Integer> myParameterNr;
	private CalcNode myNode;
	private int[] mySrcParams;
	/**
	 * Parallel to mySrcParams: entry i is the default dimension of parameter mySrcParams[i] for
	 * the parsed medium.
	 */
	private int[] myDefaultSrcDim;
	private int myDstParam;
	private int myDstDim;
	private ParFormelRenderer myRend;

	public ParBerFormelInterpreter(ViewContext ctx) {
		context = ctx;
	}

	public void parseFormel(String formel, int mediumNr) throws Exception {
		myParameterNr = new ArrayList<>();
		myStream = new Stream("");
		myStream.parse(formel, 1, 1, (int) '&');
		parseDstParam();
		getDefaultDstDim(mediumNr);
		Symbol sym = myStream.nextSymbol();
		// Symbol type 42 is the one this message reports as missing after the destination.
		if (sym.getType() != 42)
			throw parseError("= fehlt", sym);
		myNode = parseFormel();
		// Example: a formula for destination [5] that reads [3], [7] and [3] again leaves
		// myParameterNr as [3, 7], so mySrcParams is {3, 7} and both [3] terms refer to index 0.
		int size = myParameterNr.size();
		mySrcParams = new int[size];
		for (int i = 0; i < size; i++) {
			mySrcParams[i] = myParameterNr.get(i);
		}
		myDefaultSrcDim = new int[size];
		// Runs after mySrcParams is filled, because it looks up one dimension per entry and fails
		// on the first parameter without a default.
		getDefaultSrcDims(mediumNr);
	}

	private void parseDstParam() throws FormelInterpreterException {
		Symbol sym = myStream.nextSymbol();
		if (sym.getType() != 14)
			throw parseError("[ erwartet", sym);
		sym = myStream.nextSymbol();
		if (sym.getType() != 4) {
			throw parseError("Zahl erwartet", sym);
		}
		myDstParam = Integer.parseInt(sym.getValue());
		sym = myStream.nextSymbol();
		if (sym.getType() != 15)
			throw parseError("] erwartet", sym);
	}

	private void getDefaultDstDim(int mediumNr) throws Exception {
		String cmd = "select dimension_nr from gew_default_dimension where medium_nr=? and parameter_nr=?";
		Integer dimNr = SqlExecutor.selectOptionalValue(context.getDataSource(), cmd, Integer.class, mediumNr, myDstParam)
				.orElse(null);
		// A missing default row is fatal for the whole parse; the medium and parameter texts serve
		// only the error message.
		if (dimNr == null)
			throw new Exception("*** keine Default-Dimension für Medium: " + getMediumText(mediumNr) + "  Parameter: " + getParameterText(myDstParam));
		myDstDim = dimNr;
	}

	private String getMediumText(int mediumNr) {
		// The keylist of medium names depends on the system type. A missing keylist is logged and,
		// like a missing key, falls back to the 'ungültig' text.
		String klName = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW ? "GLB_MEDIUM" : "UIS_SL_MEDIUM";
		Object result = null;
		try {
			Keylist keylist = context.getInstance(KeylistManager.class).getKeylist(klName);
			result = keylist.getValue(mediumNr);
		}
		catch (NoSuchElementException exc) {
			Global.err(context, "can't get keylist " + klName, exc);
		}
		return Objects.toString(result, "ungültig: " + mediumNr);
	}

	private String getParameterText(int parNr) {
		if (myRend == null) {
			myRend = new ParFormelRenderer();
		}
		// Wraps the number in brackets so the renderer replaces it with the parameter's short
		// name.
		return myRend.getRenderedText('[' + Integer.toString(parNr) + ']');
	}

	private void getDefaultSrcDims(int mediumNr) throws Exception {
		String cmd = "select dimension_nr from gew_default_dimension where medium_nr=? and parameter_nr=?";
		for (int i = 0; i < mySrcParams.length; i++) {
			Integer srcDimNr = SqlExecutor.selectOptionalValue(context.getDataSource(), cmd, Integer.class, mediumNr, mySrcParams[i]).orElse(null);
			if (srcDimNr == null)
				throw new Exception("*** keine Default-Dimension für Medium: " + getMediumText(mediumNr) + "  Parameter: " + getParameterText(mySrcParams[i]));
			myDefaultSrcDim[i] = srcDimNr;
		}
	}

	/**
	 * Parses a left-associative chain of terms joined by symbol types 46 and 25 (node codes 100
	 * and 101). It stops at type 38 by consuming it, or at types 13 and 21 by pushing them back,
	 * so a caller such as parseParenthTerm can read the closing symbol.
	 */
	private CalcNode parseFormel() throws FormelInterpreterException {
		CalcNode result = parseInnerTerm(null);
		for (;;) {
			Symbol sym = myStream.nextSymbol();
			switch (sym.getType()) {
				case 46:
					result = new CalcNode(result, 100, parseInnerTerm(null));
					break;
				case 25:
					result = new CalcNode(result, 101, parseInnerTerm(null));
					break;
				case 13:
				case 21:
					myStream.pushbSym();
					return result;
				case 38:
					return result;
				default:
					throw parseError("+ oder - erwartet", sym);
			}
		}
	}

	/**
	 * With node null, parses a first basic term and peeks at the next symbol: an additive or
	 * closing symbol ends the term, while types 33 and 43 continue the product. With a node,
	 * consumes that operator and builds the node: 33 gives code 103, a doubled 43 gives 104, and a
	 * single 43 gives 102 after the second symbol is pushed back. parseInnerNext then folds any
	 * further operators onto the left.
	 */
	private CalcNode parseInnerTerm(CalcNode node) throws FormelInterpreterException {
		Symbol sym;
		CalcNode result;
		if (node == null) {
			node = parseBasicTerm();
			// Peek only: the nextSymbol in the chosen branch reads this same symbol again.
			sym = myStream.getResetSym();
			switch (sym.getType()) {
				case 13:
				case 21:
				case 25:
				case 38:
				case 46:
					result = node;
					break;
				case 33:
				case 43:
					result = parseInnerTerm(node);
					break;
				default:
					throw parseError("* oder / erwartet", sym);
			}
		}
		else {
			sym = myStream.nextSymbol();
			switch (sym.getType()) {
				case 33:
					result = new CalcNode(node, 103, parseBasicTerm());
					CalcNode cn = parseInnerNext(result);
					result = cn == null ? result : cn;
					break;
				case 43:
					sym = myStream.nextSymbol();
					if (sym.getType() == 43)
						result = new CalcNode(node, 104, parseBasicTerm());
					else {
						myStream.pushbSym();
						result = new CalcNode(node, 102, parseBasicTerm());
					}
					cn = parseInnerNext(result);
					result = cn == null ? result : cn;
					break;
				default:
					throw parseError("* oder / erwartet", sym);
			}
		}
		return result;
	}

	/**
	 * Returns null and pushes the symbol back when no multiplicative operator follows, so the
	 * caller keeps its own node; otherwise recurses, giving a left-nested tree such as ((a op b)
	 * op c).
	 */
	private CalcNode parseInnerNext(CalcNode left) throws FormelInterpreterException {
		Symbol sym = myStream.nextSymbol();
		CalcNode result;
		switch (sym.getType()) {
			case 43:
				sym = myStream.nextSymbol();
				if (sym.getType() == 43)
					result = new CalcNode(left, 104, parseBasicTerm());
				else {
					myStream.pushbSym();
					result = new CalcNode(left, 102, parseBasicTerm());
				}
				break;
			case 33:
				result = new CalcNode(left, 103, parseBasicTerm());
				break;
			default:
				myStream.pushbSym();
				return null;
		}
		CalcNode cn = parseInnerNext(result);
		return cn == null ? result : cn;
	}

	private CalcNode parseBasicTerm() throws FormelInterpreterException {
		CalcNode basicTerm;
		// The peeked symbol only selects the sub-parser; each sub-parser reads it again with
		// nextSymbol.
		Symbol sym = myStream.getResetSym();
		switch (sym.getType()) {
			case 4:
				basicTerm = parseConstant();
				break;
			case 14:
				basicTerm = parseVariable();
				break;
			case 12:
				basicTerm = parseParenthTerm();
				break;
			default:
				throw parseError("Basis-term erwartet", sym);
		}
		return basicTerm;
	}

	private CalcNode parseParenthTerm() throws FormelInterpreterException {
		Symbol sym = myStream.nextSymbol();
		if (sym.getType() != 12)
			throw parseError("( erwartet", sym);
		// Recurses into the full additive grammar, which pushes the closing symbol back for the
		// check below.
		CalcNode nclacNode = parseFormel();
		sym = myStream.nextSymbol();
		if (sym.getType() != 13)
			throw parseError(") erwartet", sym);
		return nclacNode;
	}

	private CalcNode parseVariable() throws FormelInterpreterException {
		Symbol sym = myStream.nextSymbol();
		if (sym.getType() != 14)
			throw parseError("[erwartet", sym);
		sym = myStream.nextSymbol();
		if (sym.getType() != 4)
			throw parseError("Zahl erwartet", sym);
		Integer parameterNr = Integer.valueOf(sym.getValue());
		// Repeated parameters share one index, so each source value is needed once in params.
		int index = addVariable(parameterNr);
		CalcNode calcNode = new CalcVariableNode(index);
		sym = myStream.nextSymbol();
		if (sym.getType() != 15)
			throw parseError("] erwartet", sym);
		return calcNode;
	}

	/**
	 * Add a parameter into list. If it is already in the list, return
	 * its existing index instead of adding it again.
	 *
	 * @param parameterNr The parameter to be added
	 * @return The index of the parameter in list after adding
	 */
	private int addVariable(Integer parameterNr) {
		int size = myParameterNr.size();
		for (int i = 0; i < size; i++) {
			Integer nr = myParameterNr.get(i);
			if (nr.equals(parameterNr))
				return i;
		}
		myParameterNr.add(parameterNr);
		return myParameterNr.size() - 1;
	}

	private CalcNode parseConstant() throws FormelInterpreterException {
		double constant;
		Symbol sym = myStream.nextSymbol();
		if (sym.getType() != 4)
			throw parseError("Vorkomma-Stellen erwartet", sym);
		// A constant is a group of integer digits, optionally followed by a type 16 symbol and a
		// second digit group, joined with '.' before parsing; digit groups 12 and 5 give 12.5.
		StringBuilder constantStr = new StringBuilder(sym.getValue());
		sym = myStream.getResetSym();
		if (sym.getType() == 16) {
			myStream.nextSymbol();
			constantStr.append('.');
			sym = myStream.nextSymbol();
			if (sym.getType() != 4)
				throw parseError("Nachkomma-Stellen erwartet", sym);
			constantStr.append(sym.getValue());
		}
		constant = Double.parseDouble(constantStr.toString());
		return new CalcConstantNode(constant);
	}

	public int[] getSrcParams() {
		return mySrcParams;
	}

	public int[] getDefaultSrcDims() {
		return myDefaultSrcDim;
	}

	public int getDstParam() {
		return myDstParam;
	}

	public int getDstDim() {
		return myDstDim;
	}

	public double calculate(double[] params) throws Exception {
		// params is indexed like getSrcParams, because the variable nodes hold indices into that
		// list; myNode is null until a parse succeeds.
		return myNode.calculate(params);
	}

	public static Integer calculateVk(Integer[] vk) {
		//*** TODO warum Maximum ?
		return getMax(vk);
	}

	/**
	 * Swaps 0 and 1 in the caller's array in place, keeps the largest swapped value but never lets
	 * a swapped 1 replace an existing result, then swaps the result back. Example {0, 2, 1}: the
	 * array becomes {1, 2, 0}, the result goes 1, 2, 2, and 2 is returned; {0, 0} ends with 1 and
	 * returns 0. A null array or element returns null, leaving earlier elements already swapped.
	 */
	static Integer calculatePv(Integer[] pvs) {
		if (pvs == null) return null;
		Integer res = null;
		for (int i = 0; i < pvs.length; i++) {
			if (pvs[i] == null) return null;
			if (ZERO_VALUE.equals(pvs[i])) pvs[i] = ONE_VALUE;
			else
				if (ONE_VALUE.equals(pvs[i])) pvs[i] = ZERO_VALUE;
			if (res == null || pvs[i] != 1 && pvs[i] > res)
				res = pvs[i];
		}
		if (ZERO_VALUE.equals(res)) res = ONE_VALUE;
		else
			if (ONE_VALUE.equals(res)) res = ZERO_VALUE;
		return res;
	}

	/**
	 * Null for a null array, an empty array or any null element; otherwise the largest value.
	 */
	private static Integer getMax(Integer[] v) {
		if (v == null) return null;
		Integer res = null;
		for (Integer i : v) {
			if (i == null) return null;
			if (res == null || i > res)
				res = i;
		}
		return res;
	}

	/**
	 * Formats '*** msg  symbol: value  at line: n at column: m', with a null message left empty.
	 */
	private static FormelInterpreterException parseError(String msg, Symbol sym) {
		StringJoiner sj = new StringJoiner("");
		sj.add("*** ");
		sj.add(msg == null ? "" : msg);
		sj.add("  symbol: ");
		sj.add(sym.getValue());
		sj.add("  at line: ");
		sj.add(String.valueOf(sym.getLine()));
		sj.add(" at column: ");
		sj.add(String.valueOf(sym.getColumn()));
		return new FormelInterpreterException(sj.toString());
	}

	public static final class FormelInterpreterException extends Exception {
		private static final long serialVersionUID = 1L;

		public FormelInterpreterException(String message) {
			super(message);
		}
	}
}
