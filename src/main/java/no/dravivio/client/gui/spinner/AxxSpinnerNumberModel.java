/*
 * Keeps min, max, step and value both as SpinnerNumberModel does and as ints scaled by 1000, so
 * stepping and grid checks use integer arithmetic. Every setter and getValue refresh the scaled
 * copies. Double values step on that int grid and stop at the bounds, while other number types use
 * the superclass stepping. isValid and getNearestValidNumber test and snap values against the
 * grid, and parseValue turns editor text into a Double or Long matching the current value.
 */
package no.dravivio.client.gui.spinner;

import javax.swing.SpinnerNumberModel;

public class AxxSpinnerNumberModel extends SpinnerNumberModel
{
    // values are tracked internally as integers scaled by this factor
    private static final double SCALE = 1000;

    private int intMin;
    private int intMax;
    private int intValue;
    private int intStep;
    /**
     * Set to true once any Double value is set and never cleared here; it lets parseValue return a
     * Double for text with a decimal mark while the value is a Long.
     */
    private boolean doubleValue;

    public AxxSpinnerNumberModel()
    {
        this(new Long(0), new Long(0), new Long(100), new Long(1));
    }

    public AxxSpinnerNumberModel(Number value, Comparable minimum,
                                 Comparable maximum, Number stepSize)
    {
        // The setters run again after super so the scaled copies are filled; scaled values must
        // fit in an int, so magnitudes up to about 2,147,483.
        super(value, minimum, maximum, stepSize);
        setMinimum(minimum);
        setMaximum(maximum);
        setStepSize(stepSize);
        setValue(value);
    }

    @Override
    public Object getNextValue()
    {
        // getValue also refreshes intValue, so the step starts from the current value.
        Number value = (Number) getValue();
        if(value instanceof Double)
        {
            // Example: value 1.5, step 0.25 and max 1.6 give 1500 + 250 = 1750, clamped to 1600
            // and returned as 1.6.
            int next = intValue + intStep;
            if(next > intMax)
            {
                next = intMax;
            }
            intValue = next;
            return new Double(next / SCALE);
        }
        else
        {
            return super.getNextValue();
        }
    }

    @Override
    public Object getPreviousValue()
    {
        Number value = (Number) getValue();
        if(value instanceof Double)
        {
            int next = intValue - intStep;
            if(next < intMin)
            {
                next = intMin;
            }
            intValue = next;
            return new Double(next / SCALE);
        }
        else
        {
            return super.getPreviousValue();
        }
    }

    public boolean isValid()
    {
        return isValid(((Number)getValue()).doubleValue());
    }

    /**
     * A value is valid when it lies within the bounds and is either a bound or minimum plus a
     * whole number of steps; the value is rounded to the nearest 0.001 before the check.
     */
    public boolean isValid(double val)
    {
        int value = scale(val);
        if(value >= intMin && value <= intMax)
        {
            if(value == intMax || value == intMin)
            {
                return true;
            }
            else
            {
                // Integer division counts whole steps, and a zero step throws ArithmeticException
                // here. Example: min 0, max 1 and step 0.3 give 1000 / 300 = 3. So 0, 0.3, 0.6 and
                // 0.9 are valid, 0.5 is not, and 1 is valid as a bound.
                double range = (intMax - intMin) / intStep;
                int tmp = 0;
                for(int i = 0; i <= range; i++)
                {
                    tmp = intMin + i * intStep;
                    if(tmp == value)
                    {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public Object getNearestValidNumber(int dir)
    {
        Number val = (Number) getValue();
        intValue = scale(val.doubleValue());
        int newVal = intMin;
        // Values outside the bounds snap to the nearer bound, whatever dir is.
        if(intValue > intMax)
        {
            newVal = intMax;
        }
        else if(intValue < intMin)
        {
            newVal = intMin;
        }
        else
        {
            // Walks up from the minimum to the largest grid point strictly below the value.
            // Example: with a range of 0 to 100 and step 10, a value of 23 stops at 20, and dir +1
            // then gives 30. A value of 20, already on the grid, stops at 10, so a dir of 0 or
            // less moves one step down.
            for(int i = 0; ; i++)
            {
                if(newVal + intStep < intValue)
                {
                    if(newVal + intStep > intMax)
                    {
                        break;
                    }
                    newVal += intStep;
                }
                else
                {
                    break;
                }
            }
            if(dir > 0 && newVal + intStep <= intMax)
            {
                newVal += intStep;
            }
        }

        intValue = newVal;
        double unscaled = newVal / SCALE;
        if(val instanceof Double)
        {
            return new Double(unscaled);
        }
        else if(val instanceof Long)
        {
            return new Long((long)unscaled);
        }
        else
        {
            return val;
        }
    }

    public Object parseValue(String value)
    {
        Object val = getValue();
        // A comma counts as a decimal mark, so "2,5" parses as 2.5.
        if(val instanceof Double || (doubleValue && (value.indexOf('.') != -1
                                                     || value.indexOf(',') != -1)))
        {
            return new Double(value.replace(',', '.'));
        }
        else if(val instanceof Long)
        {
            // Text that is not a whole number throws NumberFormatException, which the spinner's
            // listeners catch.
            return new Long(value);
        }
        else
        {
            return val;
        }
    }

    @Override
    public Object getValue()
    {
        Object val = super.getValue();
        // Keeps intValue in step with whatever value the superclass holds.
        intValue = scale(((Number)val).doubleValue());
        return val;
    }

    @Override
    public void setStepSize(Number stepSize)
    {
        super.setStepSize(stepSize);
        intStep = scale(stepSize.doubleValue());
    }

    @Override
    public void setMinimum(Comparable minimum)
    {
        super.setMinimum(minimum);
        intMin = scale(((Number)minimum).doubleValue());
    }

    @Override
    public void setMaximum(Comparable maximum)
    {
        super.setMaximum(maximum);
        intMax = scale(((Number) maximum).doubleValue());
    }

    @Override
    public void setValue(Object value)
    {
        if(value instanceof Double)
        {
            doubleValue = true;
        }
        super.setValue(value);
        intValue = scale(((Number) value).doubleValue());
    }

    /**
     * The value as an int scaled by SCALE, rounded to the nearest 0.001.
     */
    private static int scale(double value)
    {
        return (int)Math.round(value * SCALE);
    }
}
