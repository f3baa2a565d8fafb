/*
 * A combo-box control whose editor is a spinner and whose popup holds a snapping slider, with the
 * two kept in step. The slider works on integer positions: value to position is (value - minimum)
 * / step, and position back to value goes through minimum and step scaled by DEC, so fractional
 * steps become whole numbers. The shared isAdjusting flag makes each change listener ignore events
 * that the other side caused, which prevents an endless update loop. minimum and step come from
 * setValues, and both directions of conversion depend on them. When the popup closes or is
 * cancelled, focus returns to the control.
 */
package no.dravivio.client.gui.spinner;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.combo.AbstractPopupComboBox;

public class SpinnerComboBox extends AbstractPopupComboBox 
{
	/**
	 * DEC is the scale factor for the slider mapping. Values are multiplied by it and cut to int,
	 * so only four decimal places survive, and the scaled range must fit in an int.
	 */
	private int DEC = 10000;
	private AxxSpinner spinner = new AxxSpinner();
	private JSlider slider = new JSlider(SwingConstants.HORIZONTAL);
	/**
	 * isAdjusting is true while one side pushes a value into the other, so the receiving listener
	 * skips the change event that results.
	 */
	private boolean isAdjusting;
	/**
	 * Both conversion directions read these fields, so they must be set before either listener
	 * runs.
	 */
	private Number minimum, maximum, step;

	/**
	 * Focus is requested through invokeLater so the request runs after the popup has finished
	 * hiding.
	 */
	PopupMenuListener pml = new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e) 
			{
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							SpinnerComboBox.this.requestFocus();
						}
					});
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							SpinnerComboBox.this.requestFocus();
						}
					});
			}
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
		};
	
	public SpinnerComboBox() 
	{
		// By default the value is a Long 0 in the range 0 to 100, with a step of 1.
		this(new Long(0), new Long(0), new Long(100), new Long(1));
	}
	
	public SpinnerComboBox(Number value, Comparable minimum, Comparable maximum, Number stepSize) 
	{
		setAdjustWidth(true);
		spinner.setBorder(null);
		
		AxxPopupMenu menu = new AxxPopupMenu();
		menu.addPopupMenuListener(pml);
		// This runs before the listeners are added, so the first slider and spinner setup triggers
		// no cross-updates.
		setValues(value, minimum, maximum, stepSize);
		slider.setSnapToTicks(true);
		slider.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					if (!isAdjusting)
					{
						isAdjusting = true;
						Number value = null;
						// Converts slider index back to a value: with min 1.5, step 0.5 and slider
						// at 3, v = 15000 + 3*5000 = 30000, giving 3.0.
						int min = (int)(SpinnerComboBox.this.minimum.doubleValue()*DEC);					
						int intStep = (int)(step.doubleValue()*DEC);
						int v = min + slider.getValue()*intStep; 
						double unscaled = (double)v/DEC;
							
						// The step's type decides the value type; a step that is neither Long,
						// Integer nor Double leaves value null, and value.doubleValue() below
						// would then throw.
						if (step instanceof Long) value = new Long((long) unscaled);
						else if (step instanceof Integer) value = new Integer((int) unscaled);
						else if (step instanceof Double) value = new Double(unscaled);
						
						// The spinner's own change listener sees isAdjusting set and ignores this
						// change.
						spinner.setValue(value);

						repaint();
						// This notifies the listeners registered through addActionListener, which
						// are held on the spinner.
						spinner.fireActionPerformed();

						// value is null here if step is not Long, Integer or Double, so step must
						// be one of those three types.
						boolean valid = ((AxxSpinnerNumberModel)spinner.getModel()).isValid(value.doubleValue());
						((FormattedSpinnerTextField)((JSpinner.DefaultEditor)spinner.getEditor()).getTextField()).setValid(valid);
						
						isAdjusting = false;
					}
				}
			});
			
		slider.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					// Releasing the mouse clears the menu selection, which closes the popup; pml
					// then gives focus back.
					MenuSelectionManager.defaultManager().clearSelectedPath();
				}
			});
			
		// A spinner change moves the slider through setValue with isAdjusting set, so the slider
		// listener does nothing in return. Validity is updated after the flag is cleared.
		spinner.addChangeListener(new ChangeListener()
			{
				public void stateChanged(javax.swing.event.ChangeEvent e)
				{
					if (!isAdjusting)
					{
						isAdjusting = true;

						Number val = (Number)spinner.getValue();
						setValue(val);
						isAdjusting = false;

						boolean valid = ((AxxSpinnerNumberModel)spinner.getModel()).isValid(val.doubleValue());
						((FormattedSpinnerTextField)((JSpinner.DefaultEditor)spinner.getEditor()).getTextField()).setValid(valid);
					}
				}
			});

		menu.add(slider);
		setPopupMenu(menu);
		setEditor(spinner);
		setEditable(true);

		((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					// keyTyped fires before the typed character reaches the field, so the text is
					// read later on the event queue.
					SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								SpinnerModel model = spinner.getModel();
								
								if (model instanceof AxxSpinnerNumberModel)
								{
									final JFormattedTextField field = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
									final int pos = field.getCaretPosition();
									
									try
									{
										Object val = ((AxxSpinnerNumberModel)model).parseValue(field.getText());
										
										isAdjusting = true;
										// Only the slider moves (setSpinner false), so the spinner
										// does not rewrite the text while the user types. Text
										// that cannot be parsed leaves the slider where it was.
										setValue((Number)val, false);
										isAdjusting = false;
									}
									catch (NumberFormatException t) { }
										
									// The caret is put back afterwards. If the text is now shorter
									// than the saved position, setCaretPosition throws
									// IllegalArgumentException, which is ignored here.
									SwingUtilities.invokeLater(new Runnable()
										{
											public void run()
											{
												try
												{
													field.setCaretPosition(pos);
												}
												catch (IllegalArgumentException e) { }
											}
										});
								}
							}
						});
				}
			});


		JFormattedTextField ftf = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
		// stepSize serves as the type sample, so parsed text becomes an object of the step's
		// class.
		ftf.setFormatterFactory(new SpinnerFormatterFactory(stepSize));
		
		getTextField().addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// selectAll is deferred so it runs after the default focus
								// handling has placed the caret.
								getTextField().selectAll();
							}
						});
				}
			});
		
		spinner.addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					getTextField().requestFocus();
				}
			});
	}

	public void setValue(Number value)
	{
		setValue(value, true);
	}
	
	public void setValue(Number value, boolean setSpinner)
	{
		// The slider position is truncated. For example, with minimum 1.5, step 0.5 and value 3.0,
		// the position is (3.0 - 1.5) / 0.5 = 3.
		int v = (int)((value.doubleValue() - this.minimum.doubleValue())/step.doubleValue());
		slider.setValue(v);
		
		if (setSpinner)
		{		
			spinner.setValue(value);
		}
	}

	public Number getValue()
	{
		return (Number)spinner.getValue();
	}
	
	public void setValues(Number value, Comparable minimum, Comparable maximum, Number stepSize)
	{
		// The flag stays set while the model is replaced, so neither listener reacts to the
		// intermediate states.
		isAdjusting = true;
		AxxSpinnerNumberOutOfRangeModel model = new AxxSpinnerNumberOutOfRangeModel(value, minimum, maximum, stepSize);
		spinner.setModel(model);
		// minimum and maximum must be Number instances, or these casts throw.
		this.minimum = (Number)minimum;
		this.maximum = (Number)maximum;
	
		double min = this.minimum.floatValue();
		double max = this.maximum.floatValue();
		
		double rangeScaled = (max-min)*DEC;
		double stepScaled = stepSize.floatValue()*DEC;
		step = stepSize;

		slider.setMinimum(0);
		// The slider maximum is the number of steps. For example, min 0, max 100 and step 1 give
		// 1000000 / 10000 = 100. floatValue can make scaled fractional steps slightly inexact.
		slider.setMaximum((int)(rangeScaled/stepScaled));
	
		setValue(value);
		isAdjusting = false;
	}

	public AxxSpinner getSpinner()
	{
		return spinner;
	}

	public void addActionListener(ActionListener l)
	{
		spinner.addActionListener(l);
	}

	public void removeActionListener(ActionListener l)
	{
		spinner.removeActionListener(l);
	}
	
	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		// spinner is null only when this is called from the superclass constructor, before the
		// field initialisers run.
		if (spinner != null) spinner.setForeground(fg);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}
	
	public JFormattedTextField getTextField()
	{
		return spinner.getTextField();
	}
}
