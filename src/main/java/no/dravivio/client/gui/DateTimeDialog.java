/*
 * Lets the user pick a date and time in a modal dialog and hands the result to a callback: the
 * chosen Date on apply, null on cancel. With allowNoDate, two grouped radio buttons above the
 * picker choose between no date and a specific one, and no date is passed as Date(0), the same
 * value setDate treats as empty. initUI builds the radio buttons, so with allowNoDate it must run
 * before setDate or getDate. Any change reported by the picker marks the dialog as modified.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import no.dravivio.common.ICallback;

/**
 * Implementation of the date and time dialog
 *
 */
public class DateTimeDialog extends DialogWindow
{
    DateTimePanel dtPanel = new DateTimePanel(false);
    ICallback callback;
    boolean allowNoDate = false;
    JRadioButton noDateRadio, dateRadio;
    
    /**
     * Registered on the picker in initUI so that edits mark the dialog modified.
     */
    ActionListener dtActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            setModified(true);
        }
    };

    public DateTimeDialog(DesktopWindow parent, ICallback callback)
    {
        super("Date and time", parent, true);
        this.callback = callback;
    }

    /**
     * allowNoDate must be set here, since initUI reads it to choose the layout.
     */
    public DateTimeDialog(DesktopWindow parent, ICallback callback, boolean allowNoDate)
    {
        super("Date and time", parent, true);

        this.allowNoDate = allowNoDate;        
        this.callback    = callback;
    }

    public void initUI()
    {
        if (allowNoDate)
        {
            setLayout(new BorderLayout());
            
            // Two rows, one per radio button, with 4-pixel gaps.
            JPanel top = new JPanel(new GridLayout(2, 1, 4, 4));
            
            noDateRadio = new JRadioButton("No date/time", true);
            noDateRadio.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Choosing no date disables the picker but keeps its value.
                    setSpecifyDate(false);
                }
            });
            top.add(noDateRadio);
            
            dateRadio = new JRadioButton("Specify date/time", false);
            dateRadio.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setSpecifyDate(true);
                }
            });
            top.add(dateRadio);
            
            // The group makes the two radio buttons mutually exclusive; no date is selected at
            // first.
            ButtonGroup group = new ButtonGroup();
            group.add(noDateRadio);
            group.add(dateRadio);
            
            add(top,     BorderLayout.NORTH);
            add(dtPanel, BorderLayout.SOUTH);
        }
        else
        {
            add(dtPanel);
        }
        
        setShowApply(false);
        setInsets(new Insets(4, 4, 4, 4));
        setIgnoreSizeConfig(true);
        dtPanel.setPreferredSize(new Dimension(200, 200));
        dtPanel.addActionListener(dtActionListener);
    }

    private void setSpecifyDate(boolean specify)
    {
        dtPanel.setEnabled(specify);
    }

    public void setDate(Date date)
    {
        // A null date and the epoch both mean no date: the picker shows the current time instead,
        // and with allowNoDate the no-date radio is selected and the picker disabled.
        if ((date == null) || (date.getTime() == 0))
        {
            date = new Date();

            if (allowNoDate)
            {
                noDateRadio.setSelected(true);
                setSpecifyDate(false);
            }
        }
        else
        {
            if (allowNoDate)
            {
                dateRadio.setSelected(true);
                setSpecifyDate(true);
            }
        }
        
        dtPanel.setDate(date);
    }

    /**
     * With allowNoDate and the no-date radio selected, returns Date(0) whatever the picker holds.
     */
    public Date getDate()
    {
        if (allowNoDate)
        {
            if (noDateRadio.isSelected())
            {
                return new Date(0);
            }
            else
            {
                return dtPanel.getDate();
            }
        }
        else
        {
            return dtPanel.getDate();
        }
    }

    /**
     * Always returns true after handing the date to the callback, if one was given.
     */
    public boolean apply()
    {
        if (callback != null)
            callback.call(getDate());

        return true;
    }

    /**
     * The callback receives null, which differs from the Date(0) that apply passes for no date.
     */
    public void cancel()
    {
        if (callback != null)
            callback.call(null);
        
        super.cancel();
    }
}
