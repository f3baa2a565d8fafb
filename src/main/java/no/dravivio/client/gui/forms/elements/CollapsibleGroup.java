/*
 * Wraps a form Group in a collapsible panel whose header opens and closes it. On the first
 * getFormComponent call it sets the starting expansion from the "expanded" property and listens
 * for Boolean "value" changes on the node to expand or collapse. With "lazy" set, it also fetches
 * data on each header click. Expanding and collapsing notify the form's visibility handlers, and
 * the first notification waits on a timer until the component sits inside a form container.
 * Constraints, events and clean-up are passed on to the inner Group.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import no.dravivio.client.gui.AxxCollapsibleGroup;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.DynamicFormUIEvent;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IDynamicFormUI;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.common.Logger;

public class CollapsibleGroup extends AxxCollapsibleGroup implements IFormElement, ITargetable
{

	private Group group;
	private boolean initialized;
	private javax.swing.Timer timer;


	public CollapsibleGroup()
	{
		super(new Group());

		// The Group given to super is read back here, so both refer to the same panel.
		group = (Group)getComponent();
	}


	public Object getConstraints(AxxFormNode node)
	{
		return group.getConstraints(node);
	}


	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		String title = (String)node.getProperty("title");

		if (!initialized)
		{
			String exp = (String)node.getProperty("expanded");
			boolean lazy = FormUtil.getBoolean(node.getProperty("lazy"));
			
			node.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if (e.getPropertyName().equals("value"))
					{
						try
						{
							Boolean value = (Boolean)e.getNewValue();
							
							// Data is fetched only when the new state differs from the header's
							// current one, so repeating the same value does not reload.
							if (header.isExpanded() != value.booleanValue())
							{
								group.fetchData(node, container);
							}
							
							setExpanded(value);
						}
						catch (ClassCastException ex)
						{
							Logger.getLogger().error("Unable to set expansion state", ex);
						}
					}
				}
			});

			// With no "expanded" property the handlers are told the group is visible; with "false"
			// they are not told.
			if (exp != null)
			{
				boolean expanded = FormUtil.getBoolean(exp);
				setExpanded(expanded);
				if(expanded)
				{
					fireElementWillBecomeVisible();
				}
			}
			else
			{
				fireElementWillBecomeVisible();
			}

			// Registered only once, so every header click, whether opening or closing, fetches
			// data.
			if (lazy)
			{
				header.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						group.fetchData(node, container);
					}
				});
			}

			initialized = true;
		}

		header.setText(title);

		return this;
	}


	public void handleEvent(AxxFormNode source, Object data)
	{
		group.handleEvent(source, data);
	}


	public Container getCenter()
	{
		return group;
	}


	/**
	 * Handlers are notified after the toggle, so isExpanded already gives the new state.
	 */
	protected void toggleExpansion()
	{
		super.toggleExpansion();

		AxxFormContainer form = FormUtil.getFormContainer(this);
		IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, this);

		DynamicFormUIEvent e = new DynamicFormUIEvent(this);

		if (isExpanded())
		{
			for (int i = 0; i < handler.length; i++)
			{
				handler[i].elementWillBecomeVisible(e);
			}
		}
		else
		{
			for (int i = 0; i < handler.length; i++)
			{
				handler[i].elementWillBecomeInvisible(e);
			}
		}
	}
	
	// notifies the handlers once this group has been placed in a form container
	private void fireElementWillBecomeVisible()
	{
		// Checks every 200 ms until the form container exists. Repeated calls restart the wait
		// instead of adding timers, and the timer is stopped and dropped once it has notified.
		if (timer == null)
		{
			timer = new javax.swing.Timer(200, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AxxFormContainer form = FormUtil.getFormContainer(CollapsibleGroup.this);
					DynamicFormUIEvent event = new DynamicFormUIEvent(CollapsibleGroup.this);
					
					if (form != null) {						
						IDynamicFormUI[] handler = 
						FormUtil.getVisibilityHandlers(form, CollapsibleGroup.this);

						for (int i = 0; i < handler.length; i++)
						{
							handler[i].elementWillBecomeVisible(event);
						}
						timer.stop();
						timer = null;
					}
				}
			});
		}
		timer.stop();
		timer.start();
	}


	/**
	 * Tells handlers the group is leaving view before the inner group cleans up; this is skipped
	 * when the group is not in a form container.
	 */
	public void cleanUp() {
		AxxFormContainer form = FormUtil.getFormContainer(this);
		if(form != null) {
			DynamicFormUIEvent event = new DynamicFormUIEvent(this);
			IDynamicFormUI[] handler = FormUtil.getVisibilityHandlers(form, this);
	
			for (int i = 0; i < handler.length; i++)
			{
				handler[i].elementWillBecomeInvisible(event);
			}
		}
		group.cleanUp();
	}
}
