/*
 * Builds each expression with Expression.create and evaluates it against a map of variables, or
 * expects ParseException for text the grammar must reject. The eval helper turns alternating name
 * and value arguments into that map, so each case fits on one line.
 */
package no.dravivio.common.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.javacc.ParseException;

import org.junit.Test;

/**
 * Filter expressions: precedence of OR, AND and NOT, the not-equal operators, missing
 * variables and refused input (the comparisons themselves are covered by NotExprFilterTest).
 */
public class ExpressionTest {

    /**
     * nameValue must hold name and value pairs with String names; the loop steps by two and reads
     * nameValue[i + 1].
     */
    private static Object eval(String expr, Object... nameValue) throws ParseException {
        Map<String, Object> vars = new HashMap<String, Object>();
        for (int i = 0; i < nameValue.length; i += 2) {
            vars.put((String) nameValue[i], nameValue[i + 1]);
        }
        return Expression.create(expr).evaluate(vars);
    }

    @Test
    public void precedenceAndOperators() throws ParseException {
        // With A=1, B=0, C=0, AND binds tighter, so this is A = 1 OR (B = 2 AND C = 3), true OR
        // false, giving TRUE; the parentheses on the next line make it true AND false.
        assertEquals(Boolean.TRUE, eval("A = 1 OR B = 2 AND C = 3", "A", 1, "B", 0, "C", 0));
        assertEquals(Boolean.FALSE, eval("(A = 1 OR B = 2) AND C = 3", "A", 1, "B", 0, "C", 0));
        assertEquals(Boolean.FALSE, eval("NOT A = 1 AND B = 2", "A", 2, "B", 3));
        assertEquals(Boolean.TRUE, eval("not (A = 1 and B = 2)", "A", 2, "B", 3));
        assertEquals(Boolean.TRUE, eval("A != 1 AND A <> 3", "A", 2));
        assertEquals(Boolean.FALSE, eval("A != 2", "A", 2));
        assertEquals(Boolean.TRUE, eval("A > -1.5 AND A <= 0", "A", 0));
        // No variables are passed, so each comparison on Missing is false and the OR of all three
        // is FALSE.
        assertEquals(Boolean.FALSE, eval("Missing = 1 OR Missing < 1 OR Missing >= 1"));
    }

    @Test
    public void badInputIsRefused() {
        String[] bad = {"A =", "(A = 1", "A = 'x", "A = 1 B", "A ! 1", "A = 1 AND", "= 1", "A = 1.2.3", "A # 1"};
        for (String expr : bad) {
            try {
                Expression.create(expr);
                fail("Parsed: " + expr);
            } catch (ParseException e) {
                // refused
            }
        }
    }
}
