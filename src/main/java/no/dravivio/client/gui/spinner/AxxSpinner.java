/*
 * Shows a number from an AxxSpinnerNumberModel in a JSpinner that also serves as its own combo box
 * cell renderer and editor. The constructor installs SpinnerNumberEditor, which swaps the stock
 * text field for a FormattedSpinnerTextField. On each typed key and on focus loss, it parses the
 * text through the model and stores the result in the shared valid flag, which drives the field's
 * red underline. Model change events become ActionEvents, sent only when the value differs from
 * the last one sent. Arrow steps first push typed invalid text into the model, so stepping starts
 * from it.
 */
package no.dravivio.client.gui.spinner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.EventListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AxxSpinner extends JSpinner implements ListCellRenderer, ComboBoxEditor
{
    private int alignment = SwingConstants.RIGHT;
    private Color fg;
    {
        // Starts as the look-and-feel text foreground; setForeground replaces it, and the deferred
        // editor setup applies it to the new field.
        fg = UIManager.getColor("TextField.foreground");
    }
    /**
     * Last validity result from whichever path parsed most recently: typing, focus loss, arrow
     * steps or setValue.
     */
    private boolean valid;
    /**
     * Assigned only inside SpinnerNumberEditor's constructor, so it is null until that editor has
     * been created.
     */
    private FormattedSpinnerTextField ftf;

    private class SpinnerNumberEditor extends NumberEditor
    {
        public SpinnerNumberEditor(JSpinner spinner)
        {
            super(spinner);
            // DefaultEditor.getTextField returns child 0, so inserting the replacement at index 0
            // makes the following getTextField call return it and the cast succeed.
            JFormattedTextField old = getTextField();
            Container parent = old.getParent();
            parent.remove(old);
            parent.add(new FormattedSpinnerTextField(old), 0);
            ftf = (FormattedSpinnerTextField) getTextField();
            ftf.setBorder(new EmptyBorder(0, 1, 0, 0));
            ftf.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyTyped(KeyEvent e)
                {
                    // keyTyped fires before the character lands in the document, so the check is
                    // deferred until the text includes it.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            SpinnerModel model = SpinnerNumberEditor.this.getModel();
                            String tmp = ftf.getText();
                            // For other models the underline state is left as it was.
                            if(model instanceof AxxSpinnerNumberModel)
                            {
                             try
                             {
                                 Object value = ((AxxSpinnerNumberModel) model).parseValue(tmp);
                                 valid = ((AxxSpinnerNumberModel) model)
                                         .isValid(((Number) value).doubleValue());
                             }
                             catch(Throwable e)
                             {
                                 valid = false;
                             }
                             ftf.setValid(valid);
                            }
                        }
                    });
                }
            });
            ftf.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusLost(FocusEvent e)
                {
                    try
                    {
                        SpinnerModel model = SpinnerNumberEditor.this.getModel();
                        Object value = ((AxxSpinnerNumberModel)model).parseValue(ftf.getText());
                        valid = ((AxxSpinnerNumberModel) model).isValid(((Number) value).doubleValue());
                        // Pushes the parsed number into the spinner even if it is out of range or
                        // off the step grid; text that does not parse stays as typed.
                        setValue(value);
                    }
                    catch(NumberFormatException ex)
                    {
                        //Foul input
                    }
                }
            });

            // Runs later on the event thread and applies the default text-field background, the
            // stored foreground and the chosen alignment to the new field.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    ftf.setBackground(UIManager.getColor("TextField.background"));
                    ftf.setForeground(fg);
                    ftf.setHorizontalAlignment(alignment);
                }
            });
        }
    }

    /**
     * Every model change goes through fireActionPerformed, which drops repeats.
     */
    private ChangeListener changeListener = new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
            AxxSpinner.this.fireActionPerformed();
        }
    };

    public AxxSpinner()
    {
        // Default model: Long values 0 to 100 in steps of 1, starting at 0.
        this(new AxxSpinnerNumberModel(new Long(0), new Long(0), new Long(100),
                                       new Long(1)));
    }

    public AxxSpinner(SpinnerModel model)
    {
        super(model);
        // Must come before setValue, which calls ftf.setValid and so needs the replacement field.
        setEditor(new SpinnerNumberEditor(this));
        Object value = model.getValue();
        // Setting the initial value again runs the validity check, so the underline matches it
        // from the start.
        setValue(value);
        // Added last, so construction itself sends no ActionEvent.
        addChangeListener(changeListener);
    }

    @Override
    public void setForeground(Color fg)
    {
        this.fg = fg;
        super.setForeground(fg);
        // ftf is still null if this is called before the editor is installed.
        if(ftf != null)
        {
            ftf.setForeground(fg);
        }
        getEditor().setForeground(fg);
    }

    public void setHorizontalAlignment(int alignment)
    {
        // Stored as well, so the deferred editor setup applies the same alignment.
        this.alignment = alignment;
        ftf.setHorizontalAlignment(alignment);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Always the spinner itself, which shows its own value rather than the list's.
        return this;
    }

    public void selectAll()
    {
        ((NumberEditor) getEditor()).getTextField().selectAll();
    }

    public Component getEditorComponent()
    {
        return this;
    }

    public void addActionListener(ActionListener l)
    {
        // Kept in JComponent's listenerList, which fireActionPerformed reads.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    public Object getItem()
    {
        //not needed
        return null;
    }

    public void setItem(Object anObject)
    {
        //not needed
    }

    /**
     * Last value reported to action listeners; it starts as null, so the first value reported
     * always differs.
     */
    private Object oldValue = null;

    public void fireActionPerformed()
    {
        EventListener[] list = listenerList.getListeners(ActionListener.class);
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        Object val = getValue();
        // Requires a non-null value. Example: 5 then 6 notifies twice, and another 6 does not;
        // Long 5 and Double 5.0 are not equal, so a change of type notifies.
        if (!val.equals(oldValue))
        {
            oldValue = val;
            for(int i = 0; i < list.length; i++)
            {
                ((ActionListener) list[i]).actionPerformed(e);
            }
        }
    }

    @Override
    public void commitEdit() throws ParseException
    {
        // For the out-of-range model this does nothing; its value arrives only through setValue
        // from the focus and arrow paths.
        if(!(getModel() instanceof AxxSpinnerNumberOutOfRangeModel))
        {
            super.commitEdit();
        }
    }

    public JFormattedTextField getTextField()
    {
        // The cast holds only while the SpinnerNumberEditor from the constructor is installed.
        return ((SpinnerNumberEditor) getEditor()).getTextField();
    }

    @Override
    public Object getNextValue()
    {
        // Lets the model step from what the user typed. Example: with a range of 0 to 100, step
        // 10, and 23 typed, 23 is pushed, and the out-of-range model's next value is 30.
        pushInvalidTypedValue();
        return super.getNextValue();
    }
    
    @Override
    public Object getPreviousValue()
    {
        pushInvalidTypedValue();
        return super.getPreviousValue();
    }

    private void pushInvalidTypedValue()
    {
        SpinnerModel model = getModel();
        try
        {
            Object value = ((AxxSpinnerNumberModel)model).parseValue(ftf.getText());
            valid = ((AxxSpinnerNumberModel) model).isValid(((Number) value).doubleValue());
            // Only invalid text is pushed; valid text is left to the normal commit and step.
            if(!valid)
            {
                setValue(value);
            }
        }
        catch(NumberFormatException ex)
        {
            //Foul input
        }
    }

    @Override
    public void setValue(Object value)
    {
        SpinnerModel model = getModel();
        if(value != null)
        {
            // The model must be an AxxSpinnerNumberModel and the value a Number; a null value
            // skips the check and leaves the underline as it was.
            valid = ((AxxSpinnerNumberModel) model).isValid(((Number)value).doubleValue());
            ftf.setValid(valid);
        }

        super.setValue(value);
    }
}
