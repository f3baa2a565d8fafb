/*
 * A masked document that groups letters and digits into blocks of letterBlockLength, separated by
 * a delimiter that is a space by default. Each insert first passes through MaskCharDocument.
 * insertWhitespace then rebuilds the whole text: it adds a delimiter after each full block,
 * removes repeated delimiters, rewrites the content, moves the caret to match and calls postCheck.
 * postCheck removes delimiters that end a short block, letters beyond maxLetters and a trailing
 * delimiter. remove reuses this path, and a block length of 0 turns grouping off.
 */
package no.dravivio.client.gui.text;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class AutoWhitespaceDocument extends MaskCharDocument 
{
	protected int letterBlockLength = 0;
	protected JTextComponent textField = new JTextField(); 
	private int caretPos = 0;
	private int maxLetters = 0;
	private String delimiterChar = " ";

	/**
	 * The caller's maxLength counts letters only, and room for delimiters is added. With maxLength
	 * 16 and block 4, round(4.0) adds 4, so the parent limit becomes 20 while maxLetters stays 16.
	 */
	public AutoWhitespaceDocument( int _acceptedChars, String acceptedChars, int maxLength, int letterBlockLength, JTextComponent textField ) 
	{
		super( _acceptedChars, acceptedChars, maxLength );
		
		this.textField = textField;
		this.letterBlockLength = letterBlockLength;
		
		int additionalLength = 0;
		if ( letterBlockLength != 0 ) additionalLength = Math.round((float)maxLength / (float)letterBlockLength);
				
		maxLetters = maxLength;
		this.maxLength = maxLength + additionalLength;
		
		setWhitespaceAccepted( true );
	}
	
	public void insertString( int offset, String str, AttributeSet attr ) throws BadLocationException
	{
		super.insertString( offset, str, attr );
		if ( letterBlockLength != 0 ) insertWhitespace();
	}
	
	private void insertWhitespace() throws BadLocationException
	{
		String txt = getText( 0, getLength() );		
		int letterCount = 0;
		int whitespaceCount = 0;
		
		// The caret is read before the rebuild and shifted for each delimiter added or removed at
		// or before it, so it stays beside the same character.
		caretPos = textField.getCaretPosition();

		// insert a delimiter after each full block and remove repeated delimiters
		for ( int i=0; i<txt.length(); i++ )
		{							
			if ( Character.isLetterOrDigit( txt.charAt(i)) ) 
			{
				letterCount++;
				whitespaceCount=0;
			}
			else if ( (  delimiterChar.equals(" ") && Character.isWhitespace( txt.charAt(i)) )
					   || delimiterChar.equals(txt.substring(i, i+1)) )  
			{
				letterCount=0;
				whitespaceCount++;
			}
			
			// With block 4 and "abcde", letterCount reaches 5 at 'e'. A delimiter goes in before
			// it, giving "abcd e", i steps past the delimiter, and the count restarts at 1 for
			// 'e'.
			if ( letterCount > letterBlockLength )
			{
				txt = txt.substring(0,i) + delimiterChar + txt.substring(i);
				i++;
				if ( caretPos >= i ) caretPos++;
				letterCount=1;
			}
			// A second consecutive delimiter is removed, so "ab  c" becomes "ab c". Characters
			// that are neither letters nor delimiters change neither counter.
			if ( whitespaceCount > 1 )
			{
				txt = txt.substring(0,i-1) + txt.substring(i);
				i--;
				if ( caretPos >= i ) caretPos--;
			}
		}
		
		// replace the document contents with the reformatted text
		super.remove( 0, getLength() );
		// The rebuilt text is written through insertStringBypass, because this class's
		// insertString would run the reformatting again.
		super.insertStringBypass( 0, txt, null );
		textField.setCaretPosition( caretPos );
		postCheck( txt );
	}
	
	
	/**
   * Removes the given section and reformats the remaining text.
   *
   * @param offs  offset >= 0
   * @param len  length >= 0
   */
  public void remove(int offs, int len) throws BadLocationException {
  	super.remove( offs, len );
  	// An empty insert at the removal point runs the same reformatting, so the text left after a
  	// deletion is regrouped.
  	insertString( offs, "", null );
  }

	/**
	 * Changes only the block length. Existing text is regrouped on the next edit, and maxLength is
	 * not recalculated.
	 */
	public void SetAutoWhitespace( int letterBlockLength )
	{
		this.letterBlockLength = letterBlockLength;
	}
	
	public void setDelimiter( String delimiterChar )
	{
		this.delimiterChar = delimiterChar;
	}
	
	private int getTotalLetterCount( String txt )
	{
		int totalLetterCount = 0;
		for ( int i=0; i<txt.length(); i++ )
		{
			if ( Character.isLetterOrDigit( txt.charAt(i)) ) totalLetterCount++;
		}
		return totalLetterCount;
	}
	
	/**
	 * A non-letter that closes a block shorter than letterBlockLength is deleted and the text
	 * rebuilt; with block 4, "ab cdef" becomes "abcd ef". That rebuild calls postCheck again on
	 * the new text.
	 */
	protected void postCheck( String txt ) throws BadLocationException
	{
		int letterCount = 0;
		// check that all blocks are exactly letterBlockLength long
		for ( int i=0; i<txt.length(); i++ )
		{							
			if ( Character.isLetterOrDigit( txt.charAt(i)) ) letterCount++;
			else if ( letterCount < letterBlockLength ) 
			{
				super.remove( i, 1 );
				insertWhitespace();
				txt = getText(0, getLength());
			}
			else letterCount=0;
		}
		
		txt = getText(0, getLength());
		letterCount = 0;
		
		// too many columns ?
		int totalLetterCount = getTotalLetterCount(txt);
		
		// Characters are counted back from the end until enough letters are covered. With
		// maxLetters 4, "abcd ef" loses "ef", and the trailing space left behind is removed by the
		// last step.
		if ( totalLetterCount > maxLetters )
		{
			int columnsToRemove = 0;
			for ( int i=txt.length()-1; letterCount < totalLetterCount - maxLetters; i-- )
			{
				if ( Character.isLetterOrDigit( txt.charAt(i)) ) letterCount++;
				columnsToRemove++;
			}
			super.remove( getLength() - columnsToRemove, columnsToRemove );
		}
		txt = getText(0, getLength());
		if ( txt.length() > 0 && ((  delimiterChar.equals(" ") && Character.isWhitespace( txt.charAt(txt.length()-1) ) )
				   || delimiterChar.equals(txt.substring(txt.length()-1,txt.length()))) ) 
		{
			super.remove( getLength() - 1, 1 );
		}
	}
}
