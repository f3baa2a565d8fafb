/*
 * Button model that shows or hides one component on each press and reports that visibility as its
 * selected state. It listens to its own actions, so a press flips the component, makes every
 * registered child match it (visible and enabled, or hidden and disabled), then fires a state
 * change so the button repaints.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultButtonModel;

/**
 * Model for to be used with JToggleButton. 
 * Purpose: set a component visible/invisible and possibly handle their children respectively
 */
public class VisibilityButtonModel 
	extends DefaultButtonModel 
	implements ActionListener 
{
	Component comp;
	Vector<Component> childComps = new Vector<Component>();
	
	public VisibilityButtonModel(Component c) {
		comp = c;
		// Without this self-registration a press would not toggle anything.
		this.addActionListener(this);
		setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		comp.setVisible(!comp.isVisible());
		// Reads the visibility back after flipping it, so the children follow the new state.
		if (!(comp.isVisible())) {
			for (Iterator itr = childComps.iterator(); itr.hasNext(); ) {
				Component child = (Component) itr.next();
				child.setVisible(false);
				child.setEnabled(false);
			}
		} else {
			for (Iterator itr = childComps.iterator(); itr.hasNext(); ) {
				Component child = (Component) itr.next();
				child.setVisible(true);
				child.setEnabled(true);
			}		
		}
		fireStateChanged();
	}
	
	public boolean isSelected() {
		return comp.isVisible();
	}
	
	public boolean isEnabled() {
		if (comp != null) {
			return comp.isEnabled();
		} else {
			return false;
		}
	}
	
	public void addChild(Component child) {
		// Duplicates are skipped, so each child is updated once per press.
		if (!childComps.contains(child)) {
			childComps.add(child);
		}
	}

	public void removeChild(Component child) {
		childComps.remove(child);
	}

	public void removeAllChild() {
		childComps.clear();
	}
}
