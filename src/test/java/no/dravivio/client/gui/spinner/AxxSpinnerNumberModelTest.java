package no.dravivio.client.gui.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A decimal spinner steps on the grid of its minimum and step.
 */
public class AxxSpinnerNumberModelTest {

    @Test
    public void aValueOnTheGridIsValidAndStepsStayOnIt() {
        // 2.01 is 201 steps of 0.01 above the minimum 0. The next value must be exactly Double
        // 2.02, with no rounding drift.
        AxxSpinnerNumberModel model = new AxxSpinnerNumberModel(new Double(2.01), new Double(0), new Double(10),
                new Double(0.01));

        assertTrue(model.isValid());
        assertEquals(new Double(2.02), model.getNextValue());
    }
}
