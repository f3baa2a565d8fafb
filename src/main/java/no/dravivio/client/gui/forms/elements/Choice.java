/*
 * Presents an enum-valued form attribute as a column of radio buttons, one for each enum entry.
 * getFormComponent builds a combo box model from the value, rebuilds the buttons only when a
 * different value object arrives, and then checks the button whose text matches the model's
 * selected item. A click selects that text in the model, writes a cloned value holding the new
 * entry to the node and marks the node edited.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.AxxRadioButton;
import no.dravivio.client.gui.AxxStringEnumComboBoxModel;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxValue;

public class Choice extends Group {

	private ButtonGroup group;
	private AxxRadioButton[] buttons;
	private DefaultComboBoxModel model;
	private Object value;
	private AxxFormNode node;
	
	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			AxxRadioButton radio = (AxxRadioButton)e.getSource();
			String item = radio.getText();

			// Keeps the model's selection in step, so the next getFormComponent call checks this
			// same button again.
			model.setSelectedItem(item);

			// The value is cloned so the object passed to getFormComponent is not changed, and the
			// entry is set by its display text.
			value = ((AxxValue)value).clone();
			if (value instanceof AxxEnum)
			{
				((AxxEnum)value).setValue(item);
			}
			else if (value instanceof AxxStringEnum)
			{
				((AxxStringEnum)value).setValue(item);
			}
			
			node.setValue(value);
			node.setEdited(true);
		}
	};
	
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		this.node = node;

		// This is a reference comparison: the same value object reuses the existing buttons, while
		// any new object, even an equal one, rebuilds them.
		if (value != this.value)
		{
			this.value = value;
			
			this.model = null;
			
			if (value instanceof AxxEnum)
			{
				this.model = new AxxEnumComboBoxModel(false);
				((AxxEnumComboBoxModel)this.model).setEnum((AxxEnum)value);
			}
			else if (value instanceof AxxStringEnum)
			{
				this.model = new AxxStringEnumComboBoxModel(false);
				((AxxStringEnumComboBoxModel)this.model).setEnum((AxxStringEnum)value);				
			}
			
			if (this.model != null)
			{
				createButtons();
			}
			else
			{
				Logger.getLogger().error(node.getTag() + " only supports AxxEnum and AxxStringEnum values");
			}
			
		}

		if (buttons != null && this.model != null)
		{
			Object selected = this.model.getSelectedItem();
			
			for (int i = 0; i < buttons.length; i++)
			{
				if (buttons[i].getText().equals(selected))
				{
					// The listener is detached around setSelected, so nothing this selection fires
					// can reach actionListener and mark the node edited.
					buttons[i].removeActionListener(actionListener);
					buttons[i].setSelected(true);
					buttons[i].addActionListener(actionListener);
				}
			}
		}

		String tip = (String)node.getProperty("tooltip");
		if (tip != null)
		{
			setToolTipText(CommandManager.resolveContext(tip, model));
		}

		return super.getFormComponent(container, model, node, value);
	}
	
	/**
	 * Removes the old buttons from the panel and the group, then creates one button per model
	 * element, each in its own GridBag row (gridy = i) anchored north-west.
	 */
	private void createButtons()
	{
		if (buttons != null)
		{
			for (int i = 0; i < buttons.length; i++)
			{
				remove(buttons[i]);
				group.remove(buttons[i]);
			}
			
		}

		buttons = null;
		group = new ButtonGroup();
		buttons = new AxxRadioButton[model.getSize()];
		
		Insets insets = new Insets(0, 0, 0, 0);
		
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i] = new AxxRadioButton(model.getElementAt(i).toString());
			add(buttons[i], new GridBagConstraints(
				0, i, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			buttons[i].addActionListener(actionListener);
			group.add(buttons[i]);
		}
	}
	
}
