/*
 * Lets the spinner hold a value outside the bounds or off the step grid: the own field keeps what
 * was set, and only valid values reach the superclass. Each setValue fires a change event, and
 * stepping from an invalid value snaps to the nearest grid point in that direction.
 */
package no.dravivio.client.gui.spinner;

public class AxxSpinnerNumberOutOfRangeModel extends AxxSpinnerNumberModel
{
    private Number value;

    public AxxSpinnerNumberOutOfRangeModel(Number value, Comparable minimum,
                                           Comparable maximum, Number stepSize)
    {
        // The implicit super constructor first installs 0 to 100, step 1; these calls replace
        // that.
        setMinimum(minimum);
        setMaximum(maximum);
        setStepSize(stepSize);
        setValue(value);
    }

    @Override
    public Number getNumber()
    {
        return value;
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    @Override
    public void setValue(Object value)
    {
        this.value = (Number) value;
        if(isValid())
        {
            super.setValue(this.value);
        }
        // Fires even when super already fired, so AxxSpinner drops the repeat.
        fireStateChanged();
    }

    @Override
    public Object getNextValue()
    {
        if(isValid())
        {
            return super.getNextValue();
        }
        return getNearestValidNumber(+1);
    }
    
    @Override
    public Object getPreviousValue()
    {
        if(isValid())
        {
            return super.getPreviousValue();
        }
        return getNearestValidNumber(-1);
    }

    public void setInternalValue(Number value)
    {
        // No validity check and no change event.
        this.value = value;
    }
}
