package no.dravivio.im.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.expr.Expression;

import org.junit.Test;

/**
 * The query expression of a filter's values, as the notification filter window makes it.
 */
public class ExprFilterTest {

    /**
     * A value with an apostrophe stays one value: it matches itself only, in the expression and
     * in its SQL.
     */
    @Test
    public void valueWithAnApostropheIsMatchedWhole() throws Exception {
        ArrayList<Object> values = new ArrayList<Object>();
        values.add("O'Brien");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("UserId", values);
        // The filter turns the list of values into expression text that Expression.create parses
        // back.
        Expression expr = Expression.create(new ExprFilter(map).getExprString());

        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("UserId", "O'Brien");
        assertEquals(Boolean.TRUE, expr.evaluate(vars));
        vars.put("UserId", "O");
        assertEquals(Boolean.FALSE, expr.evaluate(vars));
        // The apostrophe is doubled inside the quotes, so the value is not cut short at it and "O"
        // alone does not match.
        assertEquals("UserId='O''Brien'", expr.toString());
    }
}
