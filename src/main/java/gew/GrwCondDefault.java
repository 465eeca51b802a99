/*
 * The condition for a default limit-value row. Parsing only requires the next symbol to be of type
 * 38, and every value passes the check.
 */
package gew;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Utilities;

public final class GrwCondDefault implements IGrwCond {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returns null on success, or the ParseException message that err raised, so callers can tell
     * a syntax error by a non-null result.
     */
    @Override
    public String parseCondition(Stream stream) {
        try {
            Symbol sym = stream.nextSymbol();
            if (sym.getType() != 38) {
                err(stream, sym, "ungültiges Symbol");
            }
            return null;
        } catch (ParseException exc) {
            logger.debug("", exc);
            return exc.getMessage();
        }
    }

    /**
     * Never returns normally; it always throws the built ParseException.
     */
    public static void err(Stream stream, Symbol sym, String msg) throws ParseException {
        throw Utilities.newParseException(stream, sym, msg);
    }

    /**
     * Every value is accepted; GrwConditions also answers true for DEFAULT without calling this.
     */
    @Override
    public boolean checkCondition(Object value) {
        return true;
    }

    @Override
    public IGrwCond.Type getType() {
        return IGrwCond.Type.DEFAULT;
    }
}
