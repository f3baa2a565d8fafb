package no.dravivio.client.gui.text;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MacDocument extends PlainDocument {
    
    private static final long serialVersionUID = -6109302780601947512L;

    private JTextField comp;
    
    /**
     * Only hex digits and colons are accepted; anything else makes the whole insert be ignored.
     */
    private static final String acceptedChars= ":0123456789ABCDEFabcdef";
    private static final String blankMac = "00:00:00:00:00:00";
    private static final char macSepChar = ':';
    /**
     * Length of "xx:xx:xx:xx:xx:xx"; the text never grows past it.
     */
    private static final int fieldLength = 17;
    
    public MacDocument(JTextField comp) {
        this.comp = comp;
    }

    /**
     * Works in overwrite mode: hex digits are written over the characters at the offset, typed
     * colons are dropped, and a colon is added wherever the position is a multiple of 3 minus one.
     */
    public void insertString(int offset, String str, AttributeSet attr) 
                        throws BadLocationException {
        if(str == null || offset >= fieldLength) {
            // don't do anything
            return;
        }

        //Reject the input if it contains any characters that aren't allowed
        for(int i = 0; i < str.length(); i ++) {
            if(acceptedChars.indexOf(String.valueOf(str.charAt(i))) == -1) {
                // don't allow it
                return;
            }
        }

        if(str.length() > 0) {
            String newStr = "";
            int counter = 1;
            for(int i = 0; i < str.length(); i ++) {
                char tempChar = str.charAt(i);
                // With offset 0, typing "abcd" gives "ab:cd", since position offset + counter = 3
                // gets a separator.
                if((offset + counter)%3 == 0) {
                    newStr = newStr + macSepChar;
                    counter ++;
                }      
                if(tempChar != macSepChar) {
                    newStr = newStr + tempChar;
                    counter ++;
                } 
            }
            
            if(newStr.length() + offset > fieldLength) {
                str = newStr.substring(0, fieldLength - offset);
            } else {
                str = newStr;
            }
            
            //Remove the old part of blankMac if necessary
            if(offset < super.getLength()) {
                // Overwrites instead of shifting, so the text keeps its fixed layout; only the
                // text that exists past the offset is removed.
                super.remove(offset, Math.min(str.length(), super.getLength() - offset));
            }
            
            //If we got here then the stuff must be ok
            super.insertString(offset, str, attr);
        }

    }

    public void remove(int offset, int len) throws BadLocationException {
        // Deleting writes the matching part of the blank address back in, so the length stays 17
        // and the separators stay in place.
        if(offset + len <= fieldLength && len > 0) {
            super.remove(offset, len);
            super.insertString(offset, blankMac.substring(offset, offset + len),
                    null);
            comp.setCaretPosition(offset);
        }
    }
}
