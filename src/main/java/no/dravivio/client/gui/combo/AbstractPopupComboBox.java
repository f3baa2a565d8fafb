/*
 * Replaces JComboBox's own popup handling with an AxxPopupMenu that a subclass supplies through
 * setPopupMenu. The constructor removes the combo box's mouse listeners and the arrow button's
 * configuration, then puts one shared press handler on the combo box and on any button child. A
 * press toggles the popup below the combo box. Actions from the popup repaint the box and are
 * re-fired as the combo box's own action event. setPopupMenu must be called before the first
 * press, because togglePopup uses the popup without a null check.
 */
package no.dravivio.client.gui.combo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;

import no.dravivio.client.gui.AxxPopupMenu;

/**
 * An abstract implementation of a combobox with an attached popup component. To use
 * this class, extend it by setting a custom popup by using the setPopupMenu method.
 */
public abstract class AbstractPopupComboBox extends JComboBox
{
	/**
	 * Popup shown under the combo box; setPopupMenu registers actionListener on it.
	 */
	private AxxPopupMenu popup;

	//**********************************************************************************************
	//											Listeners
	//**********************************************************************************************

	private MouseListener mouseListener = new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			// Takes focus first, so keyboard focus follows any press even though the default
			// listeners were removed.
			requestFocus();
			togglePopup();
		}
	};

	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			repaint();
			// Re-fires the popup's selection as this combo box's action event, so ordinary
			// ActionListeners work.
			fireActionEvent();
			requestFocus();
		}
	};

	/**
	 * When true, the popup's preferred width is set to the combo box width each time it opens.
	 */
	private boolean adjustWidth = false;

	/**
	 * Class constructor.
	 */
	public AbstractPopupComboBox()
	{
		//Remove all mouse listeners
		MouseListener[] l = getMouseListeners();
		// Removes the default listeners so a press no longer opens the built-in list popup.
		for (int i = 0; i < l.length; i++)
		{
			removeMouseListener(l[i]);
		}

		//Remove button listeners
		((BasicComboBoxUI)getUI()).unconfigureArrowButton();

		// The arrow button is a child component; giving it the same handler keeps presses on it
		// toggling the custom popup.
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof AbstractButton)
			{
				((AbstractButton)comps[i]).addMouseListener(mouseListener);
			}
		}

		addMouseListener(mouseListener);
		setRequestFocusEnabled(true);
	}

	protected void togglePopup()
	{
		// When the combo box is disabled, presses do nothing.
		if (isEnabled())
		{
			if (!popup.isVisible())
			{
				if (adjustWidth)
				{
					popup.setPreferredSize(new Dimension(getWidth(), popup.getPreferredSize().height));
				}

				// Opens one pixel up so the popup overlaps the combo box's bottom edge.
				popup.show(this, 0, getHeight()-1);
			}
			else
			{
				popup.setVisible(false);
			}
		}
	}

	public void setPopupMenu(AxxPopupMenu popup)
	{
		// Removes the listener from the previous popup so it no longer drives this combo box.
		if (this.popup != null)
		{
			this.popup.removeActionListener(actionListener);
		}

		this.popup = popup;
		popup.addActionListener(actionListener);
	}

	public AxxPopupMenu getPopupMenu()
	{
		return popup;
	}

	public void setAdjustWidth(boolean enabled)
	{
		this.adjustWidth = enabled;
	}
}
