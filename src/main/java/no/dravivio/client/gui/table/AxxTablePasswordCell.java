/*
 * Edits a password cell: it reads the text straight from the document, turns empty text or
 * PasswordAttribute.defaultVal into null, and can fire its action listeners on every typed key.
 * The casts require textField to be an AxxPasswordField.
 */
package no.dravivio.client.gui.table;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import no.dravivio.client.gui.AxxPasswordField;
import no.dravivio.client.gui.forms.elements.PasswordAttribute;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.ApplicationException;

public class AxxTablePasswordCell extends AbstractAxxTableStringCell {

	private static final long serialVersionUID = 3201950556055958169L;

	public void addActionListener(ActionListener l){
		((AxxPasswordField)textField).addActionListener(l);
		
		// One key listener serves all action listeners; each typed key queues fireActionPerformed
		// with invokeLater, so it runs after the key event has been handled.
		if(keyListener == null){
			keyListener = new KeyAdapter(){
				@Override
				public void keyTyped(KeyEvent e){
	    			SwingUtilities.invokeLater(new Runnable(){
	    				public void run(){
	    					((AxxPasswordField)textField).fireActionPerformed();
	    				}
	    			});
				}
			};
			
			textField.addKeyListener(keyListener);
		}		
	}
	
	/**
	 * Gets the user's password. An empty password or the default
	 * password instance gives null.
	 * 
	 * @see AxxTableStringCell#getCellEditorValue()
	 */
	public Object getCellEditorValue(){
		
		try{
			
			// Requires a PlainDocument; any failure, such as another document type, is logged and
			// the base value is returned.
			PlainDocument pd = (PlainDocument)textField.getDocument();
	        String pass = pd.getText(0, pd.getLength());
		    return ((pass.length() > 0) &&
		    		!pass.equals(PasswordAttribute.defaultVal)) ? pass : null;
			
		}catch(Throwable t){
            String msg = "Could not get the password value from the document";
            Logger.getLogger().error(msg ,new ApplicationException(msg, t));
            
            return super.getCellEditorValue();
		}
		
	}
	
	/**
	 * Returns a new field on every call.
	 */
	public JTextComponent getTextComponent(){
		return new AxxPasswordField();
	}
	
	public void removeActionListener(ActionListener l){
		((AxxPasswordField)textField).removeActionListener(l);
		// Removing the last action listener also removes the shared key listener.
		if(((AxxPasswordField)textField).getActionListeners().length == 0){
			textField.removeKeyListener(keyListener);
			keyListener = null;
		}
	}
	
	public void setColumns(int columns) {
		((AxxPasswordField)textField).setColumns(columns);
	}
}
