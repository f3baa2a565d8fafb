package no.dravivio.client.gui.action;

public abstract class AxxToggleAction 
	extends AxxAction
{	
	private boolean toggleState = false;
	
	public static final String TOGGLE_STATE_PROPERTY =  "toggleState";
	
	/**
	 * 
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param iconFileName The filename of the action icon or null if no icon.
	 * @param description The description of what the action does.
	 * @param accelerator The keyboard short cut, or null if no short cut.
	 * @param mnemonic The keyboard mnemonic, or 0 if no mnemonic
	 */
	public AxxToggleAction(
			String id, String name, String iconFileName, String description, String accelerator, char mnemonic) 
	{
	  super(id, name,	iconFileName,	description,	accelerator, mnemonic);	
	}
	
	/**
	 * 
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param iconFileName The filename of the action icon or null if no icon.
	 * @param description The description of what the action does.
	 * @param accelerator The keyboard short cut, or null if no short cut.
	 * @param mnemonic The symbol for the keyboard mnemonic.
	 */
	public AxxToggleAction(
			String id, String name, String iconFileName, String description, String accelerator,
			String mnemonic) 
	{
		super(id, name, iconFileName, description, accelerator, mnemonic);
	}
	
	public boolean getToggleState() {
		return this.toggleState;
	}
	
	/**
	 * Sets the toggle state and notifies property change listeners.
	 * @param b
	 */
	public void setToggleState(boolean b) {
		// The old value is always the opposite of b, so listeners are notified even when the state
		// has not changed.
		Boolean oldS = new Boolean(!b);
		Boolean newS = new Boolean(b);
		this.toggleState = b;
		this.firePropertyChange(TOGGLE_STATE_PROPERTY, oldS, newS);
	}
}
