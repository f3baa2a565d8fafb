/*
 * Shows a titled paragraph with a radio button and keeps it in step with a form node whose value
 * is a Boolean or an AxxEnum. The node must be the nodes.ParagraphRadioButton type, which also
 * carries a commit flag. The first getFormComponent call runs create to read the properties and
 * attach the item listener. Later calls apply the "selected" default and any enum value with the
 * listener detached, so loading a form records no edit. A toggle writes the derived value to the
 * node and sets commit to true on selection; on deselection commit follows commitDeselected. Enum
 * true/false strings behave as in the check box element.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.radio.AxxParagraphRadioButton;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;

public class ParagraphRadioButton extends AxxParagraphRadioButton implements IFormElement, ICleanUp {
	
	/**
	 * Cast in create, so any other node type throws ClassCastException there.
	 */
	protected no.dravivio.client.gui.forms.nodes.ParagraphRadioButton node;
	private String trueValue = null;
	private String falseValue = null;
	private Object value = null; 
	protected boolean isInitialized = false;
	/**
	 * Defaults to true, so both selecting and deselecting set commit until
	 * setCommitDeselected(false) is called.
	 */
	private boolean commitDeselected = true;
	
	/**
	 * Taken from the "selected" property in create; separate from the isSelected() calls, which
	 * ask the component for its current state.
	 */
	private Boolean isSelected = false;
	
	public ParagraphRadioButton() {}
	
	public Object getConstraints(AxxFormNode node) {
		Rectangle r = FormUtil.getGrid(node); 

		java.awt.geom.Point2D.Double w = FormUtil.getWeights(node,new java.awt.geom.Point2D.Double(1.0,0.0));

		int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);

		int fill = FormUtil.getFill(node, GridBagConstraints.HORIZONTAL);

		return new GridBagConstraints (
			r.x, 
			r.y,

			r.width, 
			r.height,

			w.x, 
			w.y,

			anchor,
	
			fill,

			FormUtil.getInsets(node, null),
			0,
			0
		); 
	}

	protected JComponent create(Container parent,AxxFormModel model, AxxFormNode node) {
		this.node = (no.dravivio.client.gui.forms.nodes.ParagraphRadioButton)node;
		String title = (String)node.getProperty("title");
		String iconPath = (String)node.getProperty("icon");
		String text = (String)node.getProperty("text");
		String selected = (String)node.getProperty("selected");
		trueValue = (String)node.getProperty("true");
		falseValue = (String)node.getProperty("false");

		// set convert title and icon to components
		Font f = DesktopWindow.getFont();
		Font font = new Font(f.getName(), Font.BOLD, f.getSize() + 4);
		setTitleFont(font);
		setTitleAntialiased(false);

		setTitle(title);
		setText(text);
		if (iconPath != null) {
			setIcon(ResourceService.getInstance().getImage(iconPath));
		}
		// Only the exact string "true" preselects the button.
		if(selected != null && selected.equals("true")){
			isSelected = true;
		}

		getButton().addItemListener(itemListener);
		isInitialized = true;
		return this;
	}

	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		if(!isInitialized)
			create((Container)container, model, node);
		// The listener is detached while the initial selection is applied, so these calls do not
		// write to the node, mark it edited or set commit.
		getButton().removeItemListener(itemListener);
		if( isSelected ){
			setSelected(true);
		}
		// Runs after the "selected" default, so an enum value overrides it.
		initializeValue(value);
		getButton().addItemListener(itemListener);
		// Stored after the listener is back, ready for getValue on the next user toggle.
		setValue(value);
		
	    PropertyConstraint pc = node.getPropertyConstraint();
	    // Unlike the check box, a missing constraint leaves the button enabled.
	    setEnabled( pc != null ? pc.isEditable() : true ); 

	    // syntax coloring	
	    setForeground( 
			node.isEdited()
			? GUIConstants.EDIT_COLOR
			: UIManager.getColor("TextField.foreground")
		);

		return this;
	}
	
	protected void initializeValue(Object value) {
		// Only enum values change the selection; Booleans and other types leave it as set above.
		if( value instanceof AxxEnum ){
			setSelected( isTrue((AxxEnum)value) );
		}
	}
	
	// value can be instances of AxxEnum, Boolean
	protected void setValue(Object value) {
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
			// A matching enum is returned unchanged; otherwise a clone gets the true or false
			// string, leaving the stored enum as it was.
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
		if(isDigit(trueValue)){
			// Digit-only true strings are compared numerically, so the enum must then hold an
			// Integer.
			Integer val = new Integer(trueValue);
			if(val.intValue() == ((Integer)en.getValue()).intValue()){
				return true;
			}
		}else{
			// The cast means a non-String enum value throws ClassCastException here.
			if(trueValue.equals((String)en.getValue())){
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
	
	private boolean isDigit(String value) {
		char c[] = value.toCharArray();
		for(int i = 0; i < c.length ; i++){
			if(!Character.isDigit(c[i]))
				return false;
		}
		return true;
	}

	private void setIntegerValueInEnum(AxxEnum en, String value) {
		en.setValue(Integer.parseInt(value));
	}

	protected ItemListener itemListener = new ItemListener(){
		public void itemStateChanged(ItemEvent e) {
			Object newValue = getValue();
			Object oldValue = node.getValue();
			// The reference and equals checks write and mark edited only on a real change; a null
			// value is never written.
			if (oldValue != newValue){
				if( (newValue != null) && !newValue.equals(oldValue) ){
					setValue(newValue);
					node.setValue(newValue);
					node.setEdited(true);				
				}
			}
    		// Selection always sets commit to true, whether or not the value changed.
    		if (e.getStateChange() == ItemEvent.SELECTED){ //selected
				node.setCommit(true);
    		}
    		// Deselection sets commit to true or false according to commitDeselected.
    		if (e.getStateChange() == ItemEvent.DESELECTED){//Deselected
				if (commitDeselected) 
					node.setCommit(true);
    		    else
				    node.setCommit(false);
    		}
		}
	};
	
    protected ActionListener actionListener = new ActionListener() {
    		public void actionPerformed( ActionEvent event ){
    			// Same value update as the item listener, but the commit flag is left alone.
    			Object newValue = getValue();
    			Object oldValue = node.getValue();
    			if (oldValue != newValue){
    				if( (newValue != null) && !newValue.equals(oldValue) ){
    					setValue(newValue);
    					node.setValue(newValue);
    					node.setEdited(true);				
    				}
    			}		
    	    }
      };
      
      /*
       * When true: radioButton commits the selected value and deselected value
       * When false: radioButton commits only the selected value
       */
      public void setCommitDeselected(boolean commit){
    	  commitDeselected = commit;
      }

}
