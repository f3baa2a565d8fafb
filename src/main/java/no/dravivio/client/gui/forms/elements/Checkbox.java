/*
 * Shows a form attribute as a check box and maps its checked state onto an enum value.
 * getFormComponent reads the node's constraint to find which enum value means checked and which
 * means unchecked, then sets the box from the current value. The action listener later writes one
 * of those two values back to the node. Editors get a clickable Check, while renderers get a flat
 * box with its mouse listeners removed. getFormComponent must run before the listener fires,
 * because it fills node, value, trueValue and falseValue.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import no.dravivio.client.gui.AxxFlatCheckbox;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValue;

public class Checkbox extends Attribute 
{

	private JCheckBox check;
	private Object value;
	private AxxFormNode node;
	/**
	 * Holds an Integer under an AxxEnumConstraint or a String under an AxxStringEnumConstraint,
	 * and stays null until getFormComponent sees either.
	 */
	private Object trueValue;
	private Object falseValue;
	
	private class Check extends JCheckBox implements IFormRenderer
	{
		public Check()
		{
			setBorder(null);
		}
		
		public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node,
				Object value)
		{
			return this;
		}
		
	}

	@Override
	public JComponent getFormComponent(Component parent, AxxFormModel model, AxxFormNode node, Object value)
	{
		JComponent comp = super.getFormComponent(parent, model, node, value);

		PropertyConstraint pc = node.getPropertyConstraint();
		
		boolean selected = false;

		this.node = node;
		this.value = value;

			if (pc != null)
			{
				Object c = pc.getConstraint();
				
				// For a numeric enum, the "true" and "false" node properties default to the values
				// 1 and 2, and the box is checked only when the current enum value equals
				// trueValue.
				if (c instanceof AxxEnumConstraint)
				{
					trueValue = getEnumValue((AxxEnumConstraint)c, "true", 1);
					falseValue = getEnumValue((AxxEnumConstraint)c, "false", 2);				
					
					selected = value != null && ((Integer)((AxxEnum)value).getValue()).equals(trueValue);
				}
				else if (c instanceof AxxStringEnumConstraint)
				{
					
					// For a string enum, the "true" and "false" properties are used as they are,
					// with fixed fallback strings when they are absent.
					falseValue = node.getProperty("false");
					if (falseValue == null)
					{
						falseValue = "Enabled";
					}
					
					trueValue = node.getProperty("true");
					if (trueValue == null)
					{
						trueValue = "Disabled";
					}
					
					selected = value != null && ((AxxStringEnum)value).getValue().equals(trueValue);
				}
		
				
			}
			
		
		check.setSelected(selected);
		check.setOpaque(false);
		return comp;
	}
	
	protected JComponent createEditorFor(AxxFormModel model, AxxFormNode node, PropertyConstraint pc)
			throws Exception
	{
		check = new Check();
		renderer = (IFormRenderer)check;
		
		check.addActionListener(actionListener);

		return check;
	}
	
	protected JComponent createRendererFor(AxxFormModel model, AxxFormNode node, PropertyConstraint pc)
		throws Exception
	{
		check = new AxxFlatCheckbox();
		
		// a renderer must not react to mouse clicks
		MouseListener[] ears = check.getMouseListeners();
		for (int i = 0; i < ears.length; i++)
		{
			check.removeMouseListener(ears[i]);
		}
		
		renderer = (IFormRenderer)check;
		
		return check;
	}

	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			boolean selected = check.isSelected();
			
			// The value is cloned before it is changed, so the object handed in by the model is
			// never mutated in place. A node without a value gets a new one from its constraint.
			value = value != null ? ((AxxValue)value).clone() : PropertyConstraint.getConstraintValue(node.getPropertyConstraint());
			
			if (value instanceof AxxEnum)
			{
				// Unboxing relies on the AxxEnumConstraint branch of getFormComponent having
				// stored both values as Integers.
				int enumValue = selected ? ((Integer)trueValue).intValue() : ((Integer)falseValue).intValue();
				
				((AxxEnum)value).setValue(enumValue);
			}
			else if (value instanceof AxxStringEnum)
			{
				((AxxStringEnum)value).setValue(selected ? trueValue.toString() : falseValue.toString());
			}
			node.setValue(value);
			node.setEdited(true);
		}
	};
	
	/**
	 * Resolves a property to an enum number in three ways: digits are parsed directly, other text
	 * is matched against the ids of the constraint's entries, and the default is kept when the
	 * property is absent or no id matches. For example "3" gives 3, and an id "ON" gives that
	 * entry's value. Because -1 marks a failed parse, a literal "-1" is also looked up by id.
	 */
	private int getEnumValue(AxxEnumConstraint c, String property, int def)
	{
		String propertyValue = (String)node.getProperty(property);
		if (propertyValue != null)
		{
			int value = FormUtil.getInt(propertyValue, -1);
			if (value == -1)
			{
				AxxEnum[] set = c.getAxxValueSet();
				for (int i = 0; i < set.length; i++)
				{
					if (propertyValue.equals(set[i].getId()))
					{
						def = set[i].value();
						break;
					}
				}
			}
			else
			{
				def = value;
			}
		}
		return def;
	}
	
}
