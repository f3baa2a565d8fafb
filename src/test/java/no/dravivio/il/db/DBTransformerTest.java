package no.dravivio.il.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBTransformerTest {

    /** No object identifier equals a text that is not one, so the clause is written as false. */
    @Test
    public void clauseOnAnIdentifierWithATextThatIsNoIdentifierIsFalse() {
        assertEquals("(1=0 OR Severity=1)", new DBTransformer("Source='Port 1' OR Severity=1").toString());
    }
}
