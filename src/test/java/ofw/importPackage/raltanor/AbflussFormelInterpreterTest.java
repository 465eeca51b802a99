/*
 * Parses discharge formulas and checks the parameters found, the computed values, the SQL form and
 * the rejected input. calculate takes its values in the order in which getFormalParams lists the
 * gauge numbers, so index 0 is Q[11].
 */
package ofw.importPackage.raltanor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The discharge formula: conditions in order (< is <=, interval a-b is a<x<=b), default, arithmetic, syntax errors. */
class AbflussFormelInterpreterTest {

    @Test
    void conditionsPickTheFirstMatchingBranch() throws Exception {
        AbflussFormelInterpreter afi = new AbflussFormelInterpreter();
        afi.parseFormel("Q[11] < 2: 1; Q[11] 2-5: (Q[11]-1)/2; Q[11] > 10: Q[12]*3; : Q[11]+Q[12]");
        assertArrayEquals(new long[] {11, 12}, afi.getFormalParams());
        // 2 is not below 2, but < means <=, so the first branch gives 1. 5 lies in 2-5 and gives
        // (5-1)/2 = 2, and 11 gives 7*3 = 21. 10 matches no condition and falls to the default,
        // 10+7 = 17.
        assertEquals(1, afi.calculate(new double[] {2, 7}));
        assertEquals(2, afi.calculate(new double[] {5, 7}));
        assertEquals(21, afi.calculate(new double[] {11, 7}));
        assertEquals(17, afi.calculate(new double[] {10, 7}));
    }

    @Test
    void chainedDivisionsGoFromLeftToRightAndSqlKeepsTheConstants() throws Exception {
        AbflussFormelInterpreter afi = new AbflussFormelInterpreter();
        afi.parseFormel(": Q[11]/4/2/2 + 0.0004");
        // Taken left to right, 32/4/2/2 is 2, and adding 0.0004 gives 2.0004.
        assertEquals(2.0004, afi.calculate(new double[] {32}), 1e-12);
        assertEquals("((((q11/4.0)/2.0)/2.0)+0.00040)", afi.toSQL());
    }

    @Test
    void syntaxErrorsAreReported() {
        AbflussFormelInterpreter afi = new AbflussFormelInterpreter();
        assertThrows(Exception.class, () -> afi.parseFormel("Q[11] > 2 Q[11]"));
        assertThrows(Exception.class, () -> afi.parseFormel("Q[11] 5-2: 1"));
        assertThrows(Exception.class, () -> afi.parseFormel(": Q[11] Q[12]"));
    }
}
