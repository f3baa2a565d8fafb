/*
 * Builds the overflow menu for a Toolbar, rebuilt from scratch each time it is about to show. It
 * lists the components that the toolbar's ToolbarLayout currently hides, in toolbar order, and
 * turns each one into a matching menu item. Radio and check items copied from a popup button's
 * menu share the original item's button model. copiedItems keeps these copies so the next opening
 * can give them fresh models before they are thrown away.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.client.gui.toolbar.ToolbarButton;

public class ToolbarPopupMenu extends AxxPopupMenu
{

	/**
	 * The toolbar.
	 */
	private Toolbar toolbar;

	/**
	 * The items built by the last opening that share a model with an original item.
	 */
	private ArrayList copiedItems = new ArrayList();



	public ToolbarPopupMenu(Toolbar toolbar)
	{
		this.toolbar = toolbar;
		// menuListener is set by its field initializer, which runs before this constructor body,
		// so it is non-null here.
		addPopupMenuListener(menuListener);
	}



	/**
	 * The popup menu listener. The menu is rebuild everytime it is opened.
	 */
	private PopupMenuListener menuListener = new PopupMenuListener() {
		public void popupMenuCanceled(PopupMenuEvent e)
		{
		}


		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		}


		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			// Assumes the toolbar uses a ToolbarLayout; any other layout makes this cast throw.
			ToolbarLayout layout = (ToolbarLayout) toolbar.getLayout();
			ArrayList hidden = layout.getHiddenComponents();

			Component comp = null;
			AbstractButton item = null;
			boolean enabled = true;

			int numChildren = toolbar.getComponentCount();
			AbstractButton source = null;
			// Gives each old copy its own model, so the discarded copies are no longer tied to the
			// original items' models.
			for (int k = 0; k < copiedItems.size(); k++)
			{
				((JMenuItem) copiedItems.get(k)).setModel(new JToggleButton.ToggleButtonModel());
			}
			copiedItems.clear();
			ToolbarPopupMenu.this.removeAll();

			for (int i = 0; i < numChildren; i++)
			{
				item = null;
				enabled = true;

				comp = toolbar.getComponent(i);
				if (hidden.contains(comp))
				{

					// Skipped while the menu is still empty, so the menu never starts with a
					// separator.
					if (comp instanceof AxxSeparator && getComponentCount() > 0)
					{
						add(new JSeparator());
					}
					else if (comp instanceof AxxDropdownButton)
					{
						AxxDropdownButton btn = (AxxDropdownButton) comp;
						// If the history menu fails to build, the error is ignored and the
						// dropdown's current popup menu is used.
						try
						{
							btn.getPopupButton().buildHistoryMenu();
						}
						catch (Throwable t)
						{
						}
						item = new AxxDropdownToolbarMenu(btn.getText(), btn.getPopupMenu());
						item.setIcon(btn.getIcon());
						item.setDisabledIcon(btn.getDisabledIcon());
						enabled = btn.isEnabled();

						// setAction comes last, so properties that the action defines replace the
						// text and icon copied from the button.
						item.setAction(btn.getAction());
					}
					else if (comp instanceof AbstractButton)
					{
						source = (AbstractButton) comp;

						if (comp instanceof JCheckBox)
						{
							item = new JCheckBoxMenuItem(source.getText(), source.getIcon());
							((JCheckBoxMenuItem) item).setSelected(((JCheckBox) comp).isSelected());
						}
						else if (comp instanceof AxxPopupButton)
						{
							item = cloneMenu(source, ((AxxPopupButton) comp).getPopupMenu());
						}
						else if (comp instanceof ToolbarButton)
						{
							item = new JMenuItem(source.getText(), ((ToolbarButton) source).getIcon());
							item.setDisabledIcon(((ToolbarButton) source).getDisabledIcon());
						}
						else if (comp instanceof ToggleToolbarButton)
						{
							item = new JMenuItem(source.getText(), ((ToggleToolbarButton) source).getIcon());
							item.setDisabledIcon(((ToggleToolbarButton) source).getDisabledIcon());
							item.setSelected(source.isSelected());
						}
						else
						{
							item = new JMenuItem(source.getText(), source.getIcon());
						}

						// The button's own enabled state is applied at the end, after setAction,
						// so it wins over the action's state.
						enabled = source.isEnabled();
						item.setAction(source.getAction());
					}

					if (item != null)
					{
						item.setEnabled(enabled);
						add(item);
					}
				}
			}
		}
	};


	/**
	 * Gets the popup menu from the specified button and converts it to an AxxMenu.
	 *
	 * @param source AbstractButton
	 * @param menu JPopupMenu
	 * @return AxxMenu
	 */
	private AxxMenu cloneMenu(AbstractButton source, JPopupMenu menu)
	{
		AxxMenu m = new AxxMenu();
		MenuElement[] elements = menu.getSubElements();
		MenuElement element;
		Component item;

		m.setText(source.getText());
		m.setIcon(source.getIcon());

		for (int j = 0; j < elements.length; j++)
		{
			element = elements[j];
			item = element.getComponent();

			if (item instanceof JSeparator)
			{
				m.add(new JSeparator());
			}
			else if (item instanceof JRadioButtonMenuItem)
			{
				JRadioButtonMenuItem newItem = new JRadioButtonMenuItem();
				// Sharing the model keeps selection in step with the original radio item, which is
				// why copyItem records the copy.
				newItem.setModel(((JRadioButtonMenuItem) item).getModel());
				copyItem((JRadioButtonMenuItem) item, newItem);

				m.add(newItem);
			}
			else if (item instanceof JCheckBoxMenuItem)
			{
				JCheckBoxMenuItem newItem = new JCheckBoxMenuItem();
				newItem.setModel(((JCheckBoxMenuItem) item).getModel());
				copyItem((JCheckBoxMenuItem) item, newItem);
				m.add(newItem);
			}
			else if (item instanceof JMenuItem)
			{
				JMenuItem menuItem = (JMenuItem) item;
				// Plain items get a new item that only shares the action, so they keep no link to
				// the original item's model.
				AxxMenuItem newItem = new AxxMenuItem(menuItem.getText(), (ImageIcon) menuItem.getIcon());
				newItem.setGrayEnabled(true);
				newItem.setAction(menuItem.getAction());
				m.add(newItem);
			}

		}

		return (m);
	}


	/**
	 * Copy the specified fields from old menu item to new menu item.
	 *
	 * @param oldItem JMenuItem
	 * @param newItem JMenuItem
	 */
	private void copyItem(JMenuItem oldItem, JMenuItem newItem)
	{
		// The new item shares the original's model, so the original item already fires its action
		// and listeners and the new item takes neither.
		copiedItems.add(newItem);
		newItem.setText(oldItem.getText());
		newItem.setIcon(oldItem.getIcon());
		newItem.setSelected(oldItem.isSelected());
	}


}
