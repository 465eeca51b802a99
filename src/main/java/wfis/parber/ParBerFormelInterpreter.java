/*
 * Parses a formula of the form [n] = expression into a calculation tree, which calculate then
 * evaluates for given source values. parseFormel(String, int) drives the steps. It tokenizes into
 * myStream, reads the destination parameter and looks up its default dimension in
 * gew_default_dimension. It then checks for '=' and descends through parseFormel(),
 * parseInnerTerm, parseInnerNext and parseBasicTerm, which share the stream and collect each
 * distinct source parameter in myParameterNr. The getters and calculate only have values after a
 * successful parseFormel(String, int); the static calculateVk and calculatePv fold an Integer
 * array into one value and use no parser state.
 */
package wfis.parber;

import java.util.ArrayList;
import java.util.List;

import ofw.importPackage.raltanor.CalcConstantNode;
import ofw.importPackage.raltanor.CalcNode;
import ofw.importPackage.raltanor.CalcVariableNode;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

/**
 * Klasse zur Interpretation einer Formel fuer die nachtraegliche
 * Parameter-Berechnung.
 *
 */

final class ParBerFormelInterpreter {
    /**
     * Boxed constants so calculatePv can compare Integer values with equals and swap 0 and 1 in
     * place.
     */
    private static final Integer ZERO_VALUE = 0;
    private static final Integer ONE_VALUE = 1;
    private final ViewContext context;
    private Stream myStream;
    /**
     * Distinct source parameter numbers in order of first appearance; a variable node stores its
     * position in this list, not the parameter number.
     */
    private List<Integer> myParameterNr;
    private CalcNode myNode;
    /**
     * mySrcParams and myDefaultSrcDim are parallel arrays filled at the end of parseFormel(String,
     * int): index i holds the i-th source parameter and its default dimension for the medium.
     */
    private int[] mySrcParams;
    private int[] myDefaultSrcDim;
    private int myDstParam;
    private int myDstDim;
    /**
     * Created lazily by getParameterText and used only to build error messages.
     */
    private ParFormelRenderer myRend;

    public ParBerFormelInterpreter(ViewContext ctx) {
        this.context = ctx;
    }

    /**
     * Parsen einer Formel zur Berechnung von Parameterwerten.
     */
    public void parseFormel(String formel, int mediumNr) throws Exception {
        // Reset on each call, so a second parse starts with an empty source list; the destination
        // dimension is looked up before the expression is parsed, so a missing default dimension
        // is reported ahead of any syntax error after '='.
        myParameterNr = new ArrayList<>();

        myStream = new Stream("");
        // 38: Symboltyp fuer das Ende der Formel
        myStream.parse(formel, 1, 1, 38);

        parseDstParam();

        getDefaultDstDim(mediumNr);

        Symbol sym = myStream.nextSymbol();
        if (sym.getType() != 42) { // '='
            throw parseError("= fehlt", sym);
        }
        // The top-level call consumes the end-of-formula symbol 38 when it returns normally.
        myNode = parseFormel();

        // The numbers must be copied into mySrcParams before getDefaultSrcDims runs, because that
        // method iterates over mySrcParams.
        int size = myParameterNr.size();
        mySrcParams = new int[size];
        for (int i = 0; i < size; ++i) {
            mySrcParams[i] = myParameterNr.get(i).intValue();
        }
        // Same length as mySrcParams so getDefaultSrcDims can fill it index by index.
        myDefaultSrcDim = new int[size];
        getDefaultSrcDims(mediumNr);
    }

    /**
     * Reads the leading [n] and stores n as the destination parameter; any other token sequence
     * raises a FormelInterpreterException, while a number too large for int makes Integer.parseInt
     * throw NumberFormatException instead.
     */
    private void parseDstParam()
            throws FormelInterpreterException {

        Symbol sym = myStream.nextSymbol();
        if (sym.getType() != 14) { // '['
            throw parseError("[ erwartet", sym);
        }
        sym = myStream.nextSymbol();
        if (sym.getType() != 4) { // Zahl
            throw parseError("Zahl erwartet", sym);
        }
        myDstParam = Integer.parseInt(sym.getValue());

        sym = myStream.nextSymbol();
        if (sym.getType() != 15) { // ']'
            throw parseError("] erwartet", sym);
        }
    }

    /**
     * Looks up the destination parameter's default dimension for the medium; without a row it
     * throws a plain Exception naming the parameter by its rendered short name.
     */
    private void getDefaultDstDim(int mediumNr)
            throws Exception {

        String cmd = "select dimension_nr from gew_default_dimension where medium_nr=? and parameter_nr=?";
        Integer dimNr = SqlExecutor.selectOptionalValue(context.getDataSource(), cmd, Integer.class,
                        Integer.valueOf(mediumNr), Integer.valueOf(myDstParam)).orElse(null);
        if (dimNr == null) {
            throw new Exception("*** keine Default-Dimension für Medium: " + mediumNr +
                    "  Parameter: " + getParameterText(myDstParam));

        }

        myDstDim = dimNr.intValue();
    }

    /**
     * Renders "[n]" through ParFormelRenderer, so error messages show the parameter's short name
     * in brackets, or the renderer's "ungültig" text for unknown numbers.
     */
    private String getParameterText(int parNr) {
        if (myRend == null) {
            myRend = new ParFormelRenderer();
        }

        return myRend.getRenderedText("[" + parNr + "]");
    }

    /**
     * Same lookup as getDefaultDstDim for each source parameter in order, stopping with an
     * Exception at the first one without a row.
     */
    private void getDefaultSrcDims(int mediumNr)
            throws Exception {

        String cmd = "select dimension_nr from gew_default_dimension where medium_nr=? and parameter_nr=?";
        for (int i = 0; i < mySrcParams.length; ++i) {
            Integer srcDimNr = SqlExecutor.selectOptionalValue(context.getDataSource(), cmd, Integer.class,
                            Integer.valueOf(mediumNr), Integer.valueOf(mySrcParams[i])).orElse(null);
            if (srcDimNr == null) {
                throw new Exception("*** keine Default-Dimension für Medium: " + mediumNr +
                        "  Parameter: " + getParameterText(mySrcParams[i]));

            }

            myDefaultSrcDim[i] = srcDimNr.intValue();
        }
    }

    /**
     * Parses a sum-level chain: inner terms joined by symbol 25 or 46, folded left to right, so
     * terms a, b, c give node(node(a, b), c). Symbols 13 and 21 are pushed back and end this level
     * so the caller, such as parseParenthTerm, can read them; 38 is consumed; anything else is a
     * syntax error.
     */
    private CalcNode parseFormel()
            throws FormelInterpreterException {

        CalcNode innerTerm = parseInnerTerm(null);
        while (true) {
            Symbol sym = myStream.nextSymbol();
            switch (sym.getType()) {
                case 25:
                    // naechster innerTerm
                    innerTerm = new CalcNode(innerTerm, 101, parseInnerTerm(null));
                    break;

                case 46:
// naechster innerTerm
                    innerTerm = new CalcNode(innerTerm, 100, parseInnerTerm(null));
                    break;

                case 13:
                case 21:
                    // No break: after the push back, control falls through to the return of case
                    // 38.
                    myStream.pushbSym();
                case 38:
// naechst hoehere ebene
                    return innerTerm;

                default:
                    throw parseError("+ oder - erwartet", sym);
            }
        }
    }

    /**
     * Parses a product-level chain. With node null it reads a basic term and peeks at the next
     * symbol; with a node it consumes an operator and joins node with the next basic term. Symbol
     * 33 builds operator 103, one 43 builds 102 and two 43 in a row build 104, all at one level
     * and chained left to right.
     */
    private CalcNode parseInnerTerm(CalcNode node)
            throws FormelInterpreterException {

        if (node != null) {
// ein Multiplikator/Divisor schon vorhanden
            Symbol sym = myStream.nextSymbol();
            switch (sym.getType()) {
                case 33:
                    // wieder inner_term
                {
                    CalcNode leftDiv = new CalcNode(node, 103, parseBasicTerm());
                    CalcNode result = parseInnerNext(leftDiv);
                    return ((result == null) ? leftDiv : result);
                }

                case 43: {
                    CalcNode leftNode;
                    sym = myStream.nextSymbol();
                    // A second 43 directly after the first selects 104; otherwise the look-ahead
                    // symbol is pushed back so parseBasicTerm sees it.
                    if (sym.getType() == 43) {
                        // ab hier wieder inner_term
                        leftNode = new CalcNode(node, 104, parseBasicTerm());
                    } else {
                        myStream.pushbSym();
                        // ab hier wieder inner_term
                        leftNode = new CalcNode(node, 102, parseBasicTerm());
                    }
                    CalcNode result = parseInnerNext(leftNode);
                    return ((result == null) ? leftNode : result);
                }

                default:
                    throw parseError("* oder / erwartet", sym);
            }

        }
// noch kein Multiplikator/Divisor vorhanden
        CalcNode basicTerm = parseBasicTerm();
        // getResetSym peeks: the symbol stays in the stream, so the recursive call or the calling
        // level reads it again.
        Symbol sym = myStream.getResetSym();
        switch (sym.getType()) {
            case 33:
                // hier wieder inner beginnen und div-Element bilden
            case 43:
                // hier wieder inner beginnen und mult- bzw pow-Element bilden
                return parseInnerTerm(basicTerm);

            case 13:
            case 21:
            case 25:
            case 38:
            case 46:
// naechst hoehere ebene
                return basicTerm;

            default:
                throw parseError("* oder / erwartet", sym);
        }
    }

    /**
     * Continues a product chain after left: each further operator wraps the tree built so far.
     * Returns null, with the symbol pushed back, when no operator follows, and callers then keep
     * their own node.
     */
    private CalcNode parseInnerNext(CalcNode left)
            throws FormelInterpreterException {

        Symbol sym = myStream.nextSymbol();
        switch (sym.getType()) {
            case 33: {
                // div-Element bilden und weiter verketten
                CalcNode divNode = new CalcNode(left, 103, parseBasicTerm());
                CalcNode result = parseInnerNext(divNode);
                return ((result == null) ? divNode : result);
            }

            case 43: {
                CalcNode nextNode;
                sym = myStream.nextSymbol();
                if (sym.getType() == 43) {
                    // pow-Element bilden und weiter verketten
                    nextNode = new CalcNode(left, 104, parseBasicTerm());
                }
                else {
                    myStream.pushbSym();
                    // mult-Element bilden und weiter verketten
                    nextNode = new CalcNode(left, 102, parseBasicTerm());
                }
                CalcNode result = parseInnerNext(nextNode);
                return ((result == null) ? nextNode : result);
            }

            default:
                myStream.pushbSym();
// naechst hoehere ebene
                return null;
        }
    }

    /**
     * Chooses by peeking: a number starts a constant, 12 a parenthesised formula, 14 a variable;
     * the chosen parser consumes that first symbol itself.
     */
    private CalcNode parseBasicTerm()
            throws FormelInterpreterException {

        Symbol sym = myStream.getResetSym();
        switch (sym.getType()) {
            case 4:
                return parseConstant();

            case 12:
                return parseParenthTerm();

            case 14:
                return parseVariable();

            default:
                throw parseError("Basis-term erwartet", sym);
        }
    }

    /**
     * The inner parseFormel returns on symbol 13 with it pushed back, and this method then
     * consumes it as the closing bracket.
     */
    private CalcNode parseParenthTerm()
            throws FormelInterpreterException {

        Symbol sym = myStream.nextSymbol();
        if (sym.getType() != 12) { // '('
            throw parseError("( erwartet", sym);
        }
        CalcNode node = parseFormel();

        sym = myStream.nextSymbol();
        if (sym.getType() != 13) { // ')'
            throw parseError(") erwartet", sym);
        }
        return node;
    }

    /**
     * Parses [n] inside the expression; repeated numbers map to the same index through
     * addVariable, so [5]*[5] yields a single source parameter.
     */
    private CalcNode parseVariable()
            throws FormelInterpreterException {

        Symbol sym = myStream.nextSymbol();
        if (sym.getType() != 14) {
            throw parseError("[erwartet", sym);
        }
        sym = myStream.nextSymbol();
        if (sym.getType() != 4) {
            throw parseError("Zahl erwartet", sym);
        }
        Integer parameterNr = Integer.valueOf(sym.getValue());
        int index = addVariable(parameterNr);

        CalcNode node = new CalcVariableNode(index);
        sym = myStream.nextSymbol();
        if (sym.getType() != 15) {
            throw parseError("] erwartet", sym);
        }
        return node;
    }

    /**
     * A linear search keeps the list free of duplicates and a new number is appended: with list
     * [7, 3], adding 9 returns 2 and adding 3 returns 1.
     */
    private int addVariable(Integer parameterNr) {
        int size = myParameterNr.size();
        for (int i = 0; i < size; ++i) {
            if (myParameterNr.get(i).equals(parameterNr)) {
                return i;
            }
        }
        myParameterNr.add(parameterNr);
        return myParameterNr.size() - 1;
    }

    /**
     * Builds a decimal constant from an integer part, an optional separator symbol 16 and a
     * fraction part; the separator is written as '.', so number 3, separator, number 25 parse as
     * 3.25 whatever the locale.
     */
    private CalcNode parseConstant()
            throws FormelInterpreterException {

        Symbol sym = myStream.nextSymbol();
        if (sym.getType() != 4) {
            throw parseError("Vorkomma-Stellen erwartet", sym);
        }
        StringBuilder constantStr = new StringBuilder(sym.getValue());

        // Peek, so that a constant without a fraction leaves the following symbol for the operator
        // checks.
        sym = myStream.getResetSym();
        if (sym.getType() == 16) { // Dezimaltrenner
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
     * Returns the internal array, which is null before parseFormel(String, int) has run.
     */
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

    /**
     * params goes to the parsed tree unchanged; variable nodes hold positions from getSrcParams,
     * so params must follow that order. Without a parsed formula myNode is null and this throws
     * NullPointerException.
     */
    public double calculate(double[] params)
            throws Exception {
        return myNode.calculate(params);
    }

    /**
     * Largest value, or null if the array is null or empty or holds a null.
     */
    public static Integer calculateVk(Integer[] vertrauensklassen) {
        return getMax(vertrauensklassen);
    }

    /**
     * Swaps 0 and 1 in the caller's array and leaves it swapped, then takes the maximum in which a
     * swapped 1 (an original 0) counts only as the first element, and swaps the result back. [1,
     * 3] becomes [0, 3], giving 3; [0, 2] becomes [1, 2], 2 > 1, giving 2; [0, 0] becomes [1, 1],
     * result 1, returned as 0. A null array, a null element or an empty array gives null.
     */
    static Integer calculatePv(Integer[] pvs) {
        if (pvs == null) {
            return null;
        }
        Integer res = null;
        for (int i = 0; i < pvs.length; ++i) {
            if (pvs[i] == null) {
                return null;
            }
            // Nicht existente PVs sind immer in Ordnung. -> sie zieht den
            // Gesamt-PV nicht herunter.
            if (ZERO_VALUE.equals(pvs[i])) {
                pvs[i] = ONE_VALUE;
            } else if (ONE_VALUE.equals(pvs[i])) {
                pvs[i] = ZERO_VALUE;
            }
            // Nur wenn noch kein Wert vorhanden ist, oder der PV Wert größer
            // als der bereits gespeicherte ist der neue eintragen.
            if ((res == null) || ((pvs[i].intValue() != 1) && (pvs[i].intValue() > res.intValue()))) {
                res = pvs[i];
            }
        }
        if (ZERO_VALUE.equals(res)) {
            return ONE_VALUE;
        } else if (ONE_VALUE.equals(res)) {
            return ZERO_VALUE;
        }
        return res;
    }

    /**
     * Null for a null or empty array, or at the first null element.
     */
    private static Integer getMax(Integer[] v) {
        if (v == null) {
            return null;
        }
        Integer res = null;
        for (Integer element : v) {
            if (element == null) {
                return null;
            }
            if ((res == null) || (element.intValue() > res.intValue())) {
                res = element;
            }
        }
        return res;
    }

    /**
     * Formats the message with the offending symbol's text, line and column.
     */
    private static FormelInterpreterException parseError(String msg, Symbol sym) {
        return new FormelInterpreterException("*** " + ((msg == null) ? "" : msg) + "  symbol: " + sym.getValue()
                    + "  at line: " + sym.getLine() + " at column: " + sym.getColumn());
    }

    /**
     * Checked exception for formula syntax errors; the database lookups throw plain Exception
     * instead.
     */
    public static final class FormelInterpreterException extends Exception {
        private static final long serialVersionUID = 1L;

        public FormelInterpreterException(String message) {
            super(message);
        }
    }
}
