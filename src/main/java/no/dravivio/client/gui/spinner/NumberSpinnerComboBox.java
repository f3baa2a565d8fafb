/*
 * A popup combo box whose editor is an AxxNumberSpinner and whose popup holds a slider; slider
 * positions count steps from the model minimum. Spinner ActionEvents move the slider, and slider
 * changes set the spinner model's value. The shared inProgress flag stops each side from echoing
 * back into the other. Action listeners added to the combo go to the spinner, and closing the
 * popup hands focus back to the spinner's text.
 */
package no.dravivio.client.gui.spinner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSlider;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.combo.AbstractPopupComboBox;

public class NumberSpinnerComboBox extends AbstractPopupComboBox
{
    /**
     * Scale used to turn minimum and step into ints for the slider arithmetic.
     */
    private int DEC = 10000;
    private AxxNumberSpinner spinner = new AxxNumberSpinner();
    private JSlider slider = new JSlider(SwingConstants.HORIZONTAL);
    /**
     * True while one side is updating the other; both listeners do nothing while it is set.
     */
    private boolean inProgress;

    private PopupMenuListener popupListener = new PopupMenuListener()
    {
        public void popupMenuCanceled(PopupMenuEvent e)
        {
            // Deferred until the popup event has been handled, then focus returns to the spinner
            // text.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    spinner.getTextComponent().requestFocus();
                }
            });
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    spinner.getTextComponent().requestFocus();
                }
            });
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
        }
    };

    private ActionListener spinnerListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if(!inProgress)
            {
                // The spinner fires only when its value changes, so this follows each new value.
                Number value = (Number) spinner.getModel().getValue();
                setSliderValue(value);
            }
        }
    };

    public NumberSpinnerComboBox()
    {
        this(new AxxSpinnerNumberModel(new Long(0), new Long(0), new Long(100), new Long(1)));
    }

    public NumberSpinnerComboBox(SpinnerNumberModel model)
    {
        setAdjustWidth(true);
        spinner.setBorder(null);
        AxxPopupMenu menu = new AxxPopupMenu();
        menu.addPopupMenuListener(popupListener);
        // Runs before the slider and spinner listeners are attached, so the initial sync fires
        // neither.
        setNumberModel(model);
        slider.setSnapToTicks(true);
        slider.setFocusable(false);
        slider.setRequestFocusEnabled(false);
        menu.add(slider);
        setPopupMenu(menu);
        setEditor(spinner);
        setEditable(true);
        spinner.addActionListener(spinnerListener);
        slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if(!inProgress)
                {
                    inProgress = true;
                    int sliderValue = slider.getValue();
                    SpinnerNumberModel model = spinner.getModel();
                    Number currentValue = (Number) model.getValue();
                    Number stepSize = model.getStepSize();
                    Number value = null;
                    Number minimum = (Number) model.getMinimum();
                    // slider positions are step counts from the minimum
                    int min = (int) (minimum.doubleValue() * DEC);
                    int step = (int) (stepSize.doubleValue() * DEC);
                    int v = min + sliderValue * step;
                    double unscaled = (double) v / DEC;
                    // The new value keeps the current type: Long and Integer truncate toward zero,
                    // and Double keeps the fraction.
                    if(currentValue instanceof Long)
                    {
                        value = new Long((long) unscaled);
                    }
                    else if(currentValue instanceof Integer)
                    {
                        value = new Integer((int) unscaled);
                    }
                    else if(currentValue instanceof Double)
                    {
                        value = new Double(unscaled);
                    }
                    model.setValue(value);
                    inProgress = false;
                }
            }
        });
    }

    public void setSliderValue(Number value)
    {
        SpinnerNumberModel model = spinner.getModel();
        Number minimum = (Number) model.getMinimum();
        Number step = model.getStepSize();
        // Truncates: value 1.3, minimum 0.5 and step 0.25 give 3.2, so position 3.
        int v = (int) ((value.doubleValue() - minimum.doubleValue()) / step.doubleValue());
        // Set so the slider's change listener ignores this move instead of writing back to the
        // model.
        inProgress = true;
        slider.setValue(v);
        inProgress = false;
    }

    public Number getValue()
    {
        return (Number) spinner.getModel().getValue();
    }

    public void setNumberModel(SpinnerNumberModel model)
    {
        inProgress = true;
        // Read as float, so the bounds are rounded to float precision before scaling.
        double min = ((Number) model.getMinimum()).floatValue();
        double max = ((Number) model.getMaximum()).floatValue();
        double rangeScaled = (max - min) * DEC;
        Number stepSize = model.getStepSize();
        double stepScaled = stepSize.floatValue() * DEC;
        slider.setMinimum(0);
        // Example: 0 to 100 with step 1 gives 1,000,000 / 10,000 = 100, so the slider runs from 0
        // to 100.
        int sliderMax = (int) (rangeScaled / stepScaled);
        slider.setMaximum(sliderMax);
        // Events from the model swap reach spinnerListener while inProgress is set and are
        // ignored; the slider is then placed explicitly.
        spinner.setModel(model);
        setSliderValue((Number) model.getValue());
        inProgress = false;
    }

    public SpinnerNumberModel getNumberModel()
    {
        return spinner.getModel();
    }

    @Override
    public void addActionListener(ActionListener l)
    {
        // The combo keeps no action listeners of its own; they live on the spinner, which sends
        // ActionEvents only on value changes.
        spinner.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l)
    {
        spinner.removeActionListener(l);
    }

    @Override
    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        // spinner is null if this is called from the superclass constructor, before the field
        // initializers run.
        if(spinner != null)
        {
            spinner.setForeground(fg);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        Dimension size1 = spinner.getPreferredSize();
        // Tall enough for the spinner even when the combo's own preferred height is smaller.
        size.height = Math.max(size.height, size1.height);
        return size;
    }

    @Override
    public Dimension getMinimumSize()
    {
        // Same as preferred, so layouts never shrink the box below it.
        return getPreferredSize();
    }
}
