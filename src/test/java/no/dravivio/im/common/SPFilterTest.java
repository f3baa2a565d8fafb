/*
 * Builds SPFilter from text and checks how it normalises whitespace, which slot and port pairs it
 * matches, that the order of terms does not affect equality, and that malformed text throws
 * ParseException.
 */
package no.dravivio.im.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import no.dravivio.common.javacc.ParseException;

import org.junit.Test;

/**
 * Termination points of cross connects chosen by a slot/port filter typed as text.
 */
public class SPFilterTest {

    @Test
    public void slotsAndPortsOfTheText() throws ParseException {
        SPFilter filter = new SPFilter(" 6/5 1/2-4\t2/3- */7 ");
        assertEquals("6/5 1/2-4 2/3- */7", filter.toString());
        assertTrue(filter.match(6, 5));
        assertFalse(filter.match(6, 4));
        assertTrue(filter.match(1, 4));
        assertFalse(filter.match(1, 5));
        assertTrue(filter.match(2, 99));
        assertTrue(filter.match(9, 7));
        assertEquals(new SPFilter("*/7 2/3- 6/5 1/2-4"), filter);
        // The result is sorted slot.port text: under these bounds the open range 2/3- gives only
        // 2.3 and 2.4, and the single term 6/5 is listed as 6.5.
        assertEquals(Arrays.asList("1.2", "1.3", "1.4", "2.3", "2.4", "6.5"),
                Arrays.asList(new SPFilter("6/5 1/2-4 2/3-").createFilterArray(1, 8, 1, 4)));
    }

    @Test
    public void badTextIsRefused() {
        // Refused are a range with no slash, a slot or port that is not a number, a comma between
        // terms, and a term with no port.
        String[] bad = {"6-5", "6/x", "a/1", "6/5,7/1", "6/5 7"};
        for (String text : bad) {
            try {
                new SPFilter(text);
                fail("Parsed: " + text);
            } catch (ParseException e) {
                // refused
            }
        }
    }
}
