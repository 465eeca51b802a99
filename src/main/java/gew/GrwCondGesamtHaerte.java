/*
 * Parses a bracketed range condition on a double value, such as "[ 2 < x < 5 ]", where either
 * bound may be left out. The two bound parsers store a number and a BoundType, and checkCondition
 * reads them back. A symbol of type 42 directly after "<" makes that bound inclusive (EQUAL).
 * Otherwise the bound is strict (LOWER_GREATER), or NONE when it is absent. parseCondition has to
 * succeed before checkCondition is used, because the bound types are only set while parsing.
 */
package gew;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Utilities;

public final class GrwCondGesamtHaerte implements IGrwCond {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    private enum BoundType {
        NONE, EQUAL, LOWER_GREATER;
    }

    private double lowerBound;
    private BoundType lowerType;
    private double upperBound;
    private BoundType upperType;

    @Override
    public String parseCondition(Stream stream) {
        try {
            Symbol sym = stream.nextSymbol();
            if (sym.getType() != 14) {
                err(stream, sym, "[ erwartet");
            }
            parseLowerBound(stream);
            parseX(stream);
            parseUpperBound(stream);
            sym = stream.nextSymbol();
            if (sym.getType() != 15) {
                err(stream, sym, "] erwartet");
            }
            return null;
        } catch (ParseException exc) {
            logger.debug("", exc);
            return exc.getMessage();
        }
    }

    /**
     * A lower bound has the form number "<" with an optional type-42 symbol; without a leading
     * number the bound is NONE and the symbol is pushed back for parseX.
     */
    private void parseLowerBound(Stream stream) throws ParseException {
        Symbol sym = stream.nextSymbol();
        if (sym.getType() == 4) {
            lowerBound = parseDouble(stream, sym);
            sym = stream.nextSymbol();
            if (sym.getType() != 17) {
                err(stream, sym, "< erwartet");
            }
            sym = stream.nextSymbol();
            if (sym.getType() == 42) {
                lowerType = BoundType.EQUAL;
            } else {
                lowerType = BoundType.LOWER_GREATER;
                // The symbol after "<" does not belong to this bound and is left for parseX.
                stream.pushbSym();
            }
        } else {
            lowerType = BoundType.NONE;
            stream.pushbSym();
        }
    }

    /**
     * An upper bound has the form "<", an optional type-42 symbol, then a number; if no "<"
     * follows x, the symbol is pushed back so that parseCondition can check it is "]".
     */
    private void parseUpperBound(Stream stream) throws ParseException {
        Symbol sym = stream.nextSymbol();
        if (sym.getType() == 17) {
            sym = stream.nextSymbol();
            if (sym.getType() == 42) {
                upperType = BoundType.EQUAL;
            } else {
                upperType = BoundType.LOWER_GREATER;
                stream.pushbSym();
            }
            sym = stream.nextSymbol();
            if (sym.getType() != 4) {
                err(stream, sym, "Zahl erwartet");
            }
            upperBound = parseDouble(stream, sym);
        } else {
            upperType = BoundType.NONE;
            stream.pushbSym();
        }
    }

    private static void parseX(Stream stream) throws ParseException {
        Symbol sym = stream.nextSymbol();
        // The variable has to be the identifier spelled exactly "x"; any other name is rejected.
        if (sym.getType() != 3 || !"x".equals(sym.getValue())) {
            err(stream, sym, "x erwartet");
        }
    }

    private static void err(Stream stream, Symbol sym, String msg) throws ParseException {
        throw Utilities.newParseException(stream, sym, msg);
    }

    @Override
    public boolean checkCondition(Object value) {
        // Values that are not Double, null included, never match, so a row without a hardness
        // value fails the range.
        if (!(value instanceof Double)) {
            return false;
        }
        double doubleValue = (Double) value;
        // For "[ 2 < x < 5 ]", 2.0 fails here because 2 >= 2 under a strict lower bound, while 2.5
        // passes on to the upper check.
        switch (lowerType) {
            case EQUAL:
                if (lowerBound > doubleValue) {
                    return false;
                }
                break;
            case LOWER_GREATER:
                if (lowerBound >= doubleValue) {
                    return false;
                }
                break;
            default:
                break;
        }
        // With the same strict upper bound 5, the value 5.0 fails because 5 >= 5, while an EQUAL
        // bound would let it through.
        switch (upperType) {
            case EQUAL:
                if (doubleValue > upperBound) {
                    return false;
                }
                break;
            case LOWER_GREATER:
                if (doubleValue >= upperBound) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public IGrwCond.Type getType() {
        return IGrwCond.Type.GESAMT_HAERTE;
    }

    /**
     * Builds the number as text, so the whole and fractional symbols are joined exactly as
     * written: "7", separator, "05" gives "7.05".
     */
    private static double parseDouble(Stream stream, Symbol sym) throws ParseException {
        if (sym.getType() != 4) {
            throw Utilities.newParseException(stream, sym, "Zahl erwartet");
        }
        StringBuilder num = new StringBuilder(sym.getValue());
        sym = stream.nextSymbol();
        // either of two separator symbols introduces the fractional part
        if (sym.getType() == 19 || sym.getType() == 16) {
            num.append('.');
            sym = stream.nextSymbol();
            if (sym.getType() != 4) {
                throw Utilities.newParseException(stream, sym, "Zahl erwartet");
            }
            num.append(sym.getValue());
        } else {
            // No separator follows, so the value is a whole number and the look-ahead symbol is
            // returned to the stream.
            stream.pushbSym();
        }
        return Double.parseDouble(num.toString());
    }
}
