/*
 * Checks that AxxUnit.createUnit hands out one shared instance per unit string and distinct
 * instances for different strings. It also checks how getLabel turns a value into text for a
 * pattern-style unit and a plain unit.
 */
package no.dravivio.mgt;

import junit.framework.TestCase;

public class AxxUnitTest extends TestCase
{

    public void testCreateUnitMethod1() {
        AxxUnit u1 = AxxUnit.createUnit("s");
        AxxUnit u2 = AxxUnit.createUnit("s");
        // assertSame requires the factory to cache units by string, not merely build equal ones.
        assertSame(u1,u2);
    }

    public void testCreateUnitMethod2() {
        AxxUnit u1 = AxxUnit.createUnit("s");
        AxxUnit o1 = AxxUnit.createUnit("%");
        AxxUnit u2 = AxxUnit.createUnit("s");
        assertNotSame(u1,o1);
        assertSame(u1,u2);
    }

    public void testEqualsMetod() {
        AxxUnit u1 = AxxUnit.createUnit("s");
        AxxUnit u2 = AxxUnit.createUnit("s");
        AxxUnit o1 = AxxUnit.createUnit("%");
        assertTrue(u1.equals(u2));
        assertFalse(u1.equals(o1));
    }

    public void testGetLabel() {
        AxxUnit u1 = AxxUnit.createUnit("{0,number,integer}");
        AxxUnit u2 = AxxUnit.createUnit("%");
        // A null value produces the literal text "<null>" rather than an exception.
        assertEquals("<null>", u1.getLabel(null));
        // The unit string follows MessageFormat pattern syntax, and the expected "55" from 55.123
        // is what its integer style produces.
        assertEquals("55", u1.getLabel(new Double(55.123)));
        // A plain unit string is appended after the value with one space, giving "55 %".
        assertEquals("55 %", u2.getLabel(Integer.valueOf(55)));
    }

    public void testGetUnitString() {
        String unitStr = "{0,number,integer}";
        AxxUnit u1 = AxxUnit.createUnit(unitStr);
        assertEquals(unitStr, u1.getUnitString());
    }
}
