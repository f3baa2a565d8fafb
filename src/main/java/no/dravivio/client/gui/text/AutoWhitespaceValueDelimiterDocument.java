/*
 * Adds per-position character rules to the block grouping. setCharacterDomain gives, for chosen
 * positions inside each block, the characters allowed there. insertString saves the text and
 * caret, lets the parent insert and regroup, and restores both if any block breaks a rule.
 */
package no.dravivio.client.gui.text;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import no.dravivio.common.Logger;

public class AutoWhitespaceValueDelimiterDocument extends AutoWhitespaceDocument 
{
	private int[] letterNr;
	private String[] domain;
		
	public AutoWhitespaceValueDelimiterDocument( int _acceptedChars, String acceptedChars, int maxLength, int letterBlockLength, JTextField textField ) 
	{
		super( _acceptedChars, acceptedChars, maxLength, letterBlockLength, textField );
	}
	
	/**
	 * letterNr and domain are parallel: domain[j] lists the characters allowed at offset
	 * letterNr[j] within each block.
	 */
	public void setCharacterDomain( int[] letterNr, String[] domain )
	{
		this.letterNr = letterNr;
		this.domain = domain;
	}
	
	/**
	 * The argument is replaced by the document's current text. Blocks start every
	 * letterBlockLength+1 characters (0, 5, 10 for block 4). Any exception, such as a short last
	 * block running past the end, is logged and the text counts as valid.
	 */
	public boolean isValid( String txt )
	{
		if ( letterNr != null ) 
		{
			try
			{
				txt = getText( 0, getLength() );
				
				for ( int i=0; i<txt.length(); i+=letterBlockLength+1 )
				{
					for ( int j=0; j<letterNr.length; j++ )
					{
						if ( domain[j].indexOf( String.valueOf(txt.charAt(i+letterNr[j])) ) == -1 ) return false;
					}
				}
				return true;
			}
			catch ( Throwable t ) { Logger.getLogger().error( t ); }
		}
		
		return true;
	}
	  
	public void insertString( int offset, String str, AttributeSet attr ) throws BadLocationException
	{		
		int caretPos= textField.getCaretPosition();
		String oldTxt = getText( 0, getLength() );
		
		super.insertString( offset, str, attr );
		
		String txt = getText( 0, getLength() );
		
		if ( !isValid( txt ) )
		{
			super.remove( 0, getLength() );
			super.insertStringBypass( 0, oldTxt, attr );
			textField.setCaretPosition(caretPos);
		}
	}	
}
