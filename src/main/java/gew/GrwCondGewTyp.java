/*
 * Parses a bracketed list of water-type numbers, or the word "default", and tests Integer values
 * against it. An explicit list matches only its own members. A default condition matches every
 * value except those in the sets merged in through addSet from the other rows of the same group.
 * For example, with rows "[ 1 2 ]" and "[ default ]", the default row ends up excluding {1, 2}.
 * The value 3 then matches only the default row, and 1 matches only the first row.
 */
package gew;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Utilities;

public final class GrwCondGewTyp implements IGrwCond {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Holds the explicitly listed types; it stays empty for a default condition.
     */
    private final Set<Integer> gewTyps = new HashSet<Integer>();
    /**
     * Stays null unless the word "default" was parsed; isDefault and addSet depend on this.
     */
    private Set<Integer> defaultSet;

    @Override
    public String parseCondition(Stream stream) {
        try {
            Symbol sym = stream.nextSymbol();
            if (sym.getType() != 14) {
                err(stream, sym, "[ erwartet");
            }
            sym = stream.nextSymbol();
            if (sym.getType() == 4) {
                parseNumbers(stream, sym);
            } else {
                parseDefault(sym);
            }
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
     * The list is cleared first, so parsing again replaces it. Symbols are read until type 15 or
     * 38, and that final symbol is pushed back so parseCondition can check for "]". A symbol that
     * is not an integer throws NumberFormatException, which parseCondition does not catch.
     */
    private void parseNumbers(Stream stream, Symbol sym) {
        gewTyps.clear();
        gewTyps.add(Integer.valueOf(sym.getValue()));
        Symbol currentSymbol = stream.nextSymbol();
        while (currentSymbol.getType() != 15 && currentSymbol.getType() != 38) {
            gewTyps.add(Integer.valueOf(currentSymbol.getValue()));
            currentSymbol = stream.nextSymbol();
        }
        stream.pushbSym();
    }

    /**
     * Any word other than "default" leaves both sets unset, so checkCondition then returns false
     * for every value.
     */
    private void parseDefault(Symbol sym) {
        if ("default".equals(sym.getValue())) {
            defaultSet = new HashSet<Integer>();
        }
    }

    private static void err(Stream stream, Symbol sym, String msg) throws ParseException {
        throw Utilities.newParseException(stream, sym, msg);
    }

    @Override
    public boolean checkCondition(Object value) {
        if (!(value instanceof Integer)) {
            return false;
        }
        Integer integerValue = (Integer) value;
        // An explicit list takes precedence over the default set.
        if (!gewTyps.isEmpty()) {
            return gewTyps.contains(integerValue);
        }
        if (defaultSet != null) {
            return !defaultSet.contains(integerValue);
        }
        return false;
    }

    @Override
    public IGrwCond.Type getType() {
        return IGrwCond.Type.GEW_TYP;
    }

    /**
     * Returns the internal set itself, so the default row in GrwConditions merges the live
     * contents.
     */
    Set<Integer> getSet() {
        return gewTyps;
    }

    /**
     * Ignored for rows that are not default and for a null set.
     */
    void addSet(Set<Integer> set) {
        if (defaultSet == null || set == null) {
            return;
        }
        defaultSet.addAll(set);
    }

    boolean isDefault() {
        return defaultSet != null;
    }
}
