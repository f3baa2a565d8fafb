/*
 * Shows a titled paragraph with a check box and keeps the box in step with a form node whose value
 * is a Boolean or an AxxEnum. The first getFormComponent call runs create, which reads title,
 * text, icon and the "true"/"false" strings from the node and attaches the item listener. Later
 * calls only reload the value, enabled state, check state and colour. When the box toggles, the
 * listener asks getValue for a value matching the new state and writes it to the node, marking it
 * edited. For enums, the "true"/"false" strings are written and compared as integers when they are
 * all digits, and as strings otherwise.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.AxxParagraphCheckBox;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;

public class ParagraphCheckBox extends AxxParagraphCheckBox implements IFormElement {
	
	private AxxFormNode node;
	/**
	 * String written into, or compared with, an enum value to mean checked; falseValue below is
	 * written when unchecked.
	 */
	private String trueValue = null;
	private String falseValue = null;
	/**
	 * Last Boolean or AxxEnum received; getValue derives the toggled value from it.
	 */
	private Object value = null; 
	/**
	 * Set once create has run, so later getFormComponent calls reuse the component and never add
	 * the item listener a second time.
	 */
	private boolean isInitialized = false;
	
	public ParagraphCheckBox() {}

	// add this widget to layout
	public Object getConstraints(AxxFormNode formnode) {
		// Grid position and span come from the node; weights default to 1.0 across and 0.0 down,
		// so the box stretches sideways but not vertically.
		Rectangle r = FormUtil.getGrid(formnode); 

		java.awt.geom.Point2D.Double w = FormUtil.getWeights(formnode,new java.awt.geom.Point2D.Double(1.0,0.0));

		int anchor = FormUtil.getAnchor(formnode, GridBagConstraints.WEST);

		int fill = FormUtil.getFill(formnode, GridBagConstraints.HORIZONTAL);

		return new GridBagConstraints (
			r.x, 
			r.y,

			r.width, 
			r.height,

			w.x, 
			w.y,

			anchor,
	
			fill,

			FormUtil.getInsets(formnode, null),
			0,
			0
		); 
	}

	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode formnode, Object val) {
		if(!isInitialized)
			create((Container)container, model, formnode);
		
		// Stored before the check state is set below, so a listener fired by setSelected works
		// from this value rather than the previous one.
		setValue(val);
		
	    PropertyConstraint pc = formnode.getPropertyConstraint();
	    // With no property constraint the box is disabled; only an editable constraint enables it.
	    setEnabled( pc != null ? pc.isEditable() : false ); 

	    // A null value leaves the current check state untouched.
	    if( val != null ){
	    	// A value other than AxxEnum or Boolean throws ClassCastException.
	    	this.getCheckBox().setSelected(val instanceof Boolean ? ((Boolean)val).booleanValue() : isTrue((AxxEnum)val));
	    }

	    // syntax coloring	
	    setForeground( 
			formnode.isEdited()
			? GUIConstants.EDIT_COLOR
			: UIManager.getColor("TextField.foreground")
		);
	    
		return this;
	}

	protected JComponent create(Container parent, AxxFormModel model, AxxFormNode formNode) 
	{
		node = formNode;
		String proptitle = (String)formNode.getProperty("title");
		String iconPath = (String)formNode.getProperty("icon");
		String proptext = (String)formNode.getProperty("text");
		// isTrue, setTrue and setFalse call methods on these strings, so enum-backed nodes need
		// both properties.
		trueValue = (String)formNode.getProperty("true");
		falseValue = (String)formNode.getProperty("false");

		// set convert title and icon to components
		Font f = DesktopWindow.getFont();
		// Title uses the desktop font in bold, four points larger; a 12-point desktop font gives a
		// 16-point title.
		Font font = new Font(f.getName(), Font.BOLD, f.getSize() + 4);
		setTitleFont(font);
		setTitleAntialiased(false);

		setTitle(proptitle);
		setText(proptext);
		if (iconPath != null) {
			setIcon(ResourceService.getInstance().getImage(iconPath));
		}
		
		// syntax coloring
	    setForeground( 
			formNode.isEdited()
			? GUIConstants.EDIT_COLOR
			: UIManager.getColor("TextField.foreground")
		);
	    
	    getCheckBox().addItemListener(itemListener);
	    
	    isInitialized = true;
		
		return this;
	}

	// value can be instances of AxxEnum, Boolean
	private void setValue(Object value) {
		// Null and values of any other type are ignored, so the previous value is kept.
		if(value != null){
			if(value instanceof AxxEnum ){
				this.value = value;
			}else if(value instanceof Boolean ){
				this.value = value;
			}
		}	
	}
	
	private Object getValue(){
		if(value != null){
			// An enum whose state already matches the box is returned unchanged; otherwise a clone
			// is changed, leaving the stored enum as it was. With true "1", false "0", stored
			// value 0 and the box checked, the clone is set to 1.
			if(value instanceof AxxEnum && isSelected() != isTrue((AxxEnum)value)){
				AxxEnum en = (AxxEnum)value;
				AxxEnum newEnum = (AxxEnum)en.clone();
				if(isSelected())
					setTrue(newEnum);
				else 
					setFalse(newEnum);
				return newEnum;
			}else if(value instanceof Boolean ){
				Boolean newBoolean = null;
				if(isSelected())
					newBoolean = new Boolean(true);
				else 
					newBoolean = new Boolean(false);
				return newBoolean;
			}	
		}
		return value;
	}
	
	private boolean isTrue(AxxEnum en){
		// Digit-only strings are compared numerically, so the enum must then hold an Integer; "1"
		// matches an enum holding 1.
		if(isDigit(trueValue)){
			Integer val = new Integer(trueValue);
			if(val.intValue() == ((Integer)en.getValue()).intValue()){
				return true;
			}
		}else{
			if(trueValue.equals(en.getValue())){
				return true;
			}
		}
		return false;
	}
	
	private void setFalse(AxxEnum en){
		if(isDigit(falseValue)){
			setIntegerValueInEnum(en, falseValue);
		}else{
			en.setValue(falseValue);
		}
	}
	
	private void setTrue(AxxEnum en){
		if(isDigit(trueValue)){
			setIntegerValueInEnum(en, trueValue);
		}else{
			en.setValue(trueValue);
		}
	}
	
	private boolean isDigit(String val) {
		// Returns true only when every character is a digit; an empty string passes because the
		// loop never runs.
		char c[] = val.toCharArray();
		for(int i = 0; i < c.length ; i++){
			if(!Character.isDigit(c[i]))
				return false;
		}
		return true;
	}

	private void setIntegerValueInEnum(AxxEnum en, String value) {
		en.setValue(Integer.parseInt(value));
	}
	
	// pushes the toggled value into the form node and marks it edited
	private ItemListener itemListener = new ItemListener(){
		public void itemStateChanged(ItemEvent event) {
			Object newValue = getValue();
			Object oldValue = node.getValue();
			// The reference check skips equals when getValue hands back the very object the node
			// already holds.
			if (oldValue != newValue){
				// Null or equal values are not written, so the node is marked edited only on a
				// real change.
				if( (newValue != null) && !newValue.equals(oldValue) ){
					setValue(newValue);
					node.setValue(newValue);
					node.setEdited(true);				
				}
			}
		}
	};
}
