/*
 * Swing document that filters inserted text character by character using bit flags combined in one
 * int mask, plus optional accepted and refused character lists. The constructor turns the DOT,
 * SPACE, HEXADECIMAL, MATH and FILE bits into maskChars. insertString trims the text to maxLength,
 * then insertString2 keeps only permitted characters, silently drops the rest and applies case
 * conversion. insertStringBypass skips all of this.
 */
package no.dravivio.client.gui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SuperMaskCharDocument extends PlainDocument
{
	//forces all characters in to be uppercase
	public static final int UPPERCASE = 0x02;
	
	//forces all characters to be lowercase
	public static final int LOWERCASE = 0x01;
	
	//accepts a through z and A through Z
	public static final int ALPHA = 0x03;
	
	//accepts 0 through 9
	public static final int NUMERIC = 0x04;
	
	//allow spaces in the text
	public static final int SPACE = 0x20;
	
	//accepts alphanumeric characters
	public static final int ALPHA_NUMERIC = 0x27;
	
	//allow decimal point
	public static final int DOT = 0x08;
		
	//set numeric +.
	public static final int FLOAT = 0x0c;
	
	//allow hexadecimals
	public static final int HEXADECIMAL = 0x10;
	
	//allow +-/*%$£&|
	
	public static final int MATH = 0x40;
	//allow : / \ . _
	public static final int FILE = 0x80;
	
	//any charactre accepted.
	public static final int ANY = 0;
	public static final int UNDEFINED = -1;
	
	public static final String HEX_CHARS = "abcdefABCDEF0123456789";
	public static final String MATH_CHARS = "+-/*%$\u00a3&|";
	public static final String FILE_CHARS = ":/\\._";
	
	protected String acceptedChars = "";
	protected String notAcceptedChars = "";
	protected String maskChars = "";
	/**
	 * Composite flags: ALPHA is UPPERCASE|LOWERCASE, FLOAT is NUMERIC|DOT and ALPHA_NUMERIC is
	 * SPACE|NUMERIC|UPPERCASE|LOWERCASE; ANY (0) disables filtering.
	 */
	protected int mask = -1;
	protected int maxLength = UNDEFINED;
	protected boolean inverted = false;
	
	public SuperMaskCharDocument() 
	{
		this(ALPHA_NUMERIC);
	}
	
	public SuperMaskCharDocument(int mask)
	{
		this(mask, null, null, UNDEFINED);
	}
	
	public SuperMaskCharDocument(int mask, String acceptedChars)
	{
		this(mask, acceptedChars,null, UNDEFINED);
	}
	
	public SuperMaskCharDocument(int mask, String acceptedChars, String notAcceptedChars)
	{
		this(mask, acceptedChars, notAcceptedChars, UNDEFINED);
	}
	
	public SuperMaskCharDocument(int mask, String acceptedChars, String notAcceptedChars, int maxLength)
	{
		if(acceptedChars==null)
			this.acceptedChars="";
		else
			this.acceptedChars = acceptedChars;
		
		if(notAcceptedChars==null)
			this.notAcceptedChars="";
		else
			this.notAcceptedChars = notAcceptedChars;
		
		// A negative limit leaves the document unbounded; zero blocks every non-empty insert.
		if(maxLength>UNDEFINED)
			this.maxLength = maxLength;

		this.mask = mask;
	
		if((mask&DOT)>0)
			maskChars += ".";
		if((mask&SPACE)>0)
			maskChars +=" ";
		if((mask&HEXADECIMAL)>0)
			maskChars += HEX_CHARS;
		if((mask&MATH)>0)
			maskChars += MATH_CHARS;		

		if((mask&FILE)>0)
			maskChars += FILE_CHARS;
	}
	
	
	protected void insertString2( int offset, String str, AttributeSet attr)
	throws BadLocationException
	{
		String s = "";
		if (mask == ANY)
		{
			//Accept everything.
			s = str;
		}	
		else
		{
			// E.g. ALPHA_NUMERIC keeps "a b1" from "a b-1": the space comes from maskChars via the
			// SPACE bit, and the minus sign matches no rule.
			for (int i = 0; i < str.length(); i++)
			{
				char ch = str.charAt(i);
				// Refused characters win over every other rule, even maskChars and acceptedChars.
				if (notAcceptedChars.indexOf(ch) > -1)
				{
					//blindly block not accepted chars
					continue;
				}
				
				if(maskChars.indexOf(ch) > -1)
				{
					//blindly add any maskchar
					s += ch;
				}
				else if(acceptedChars.indexOf(ch) > -1)
				{
					//blindly add accepted chars
					s += ch;
				}
				else if( ((mask&UPPERCASE)>0 || (mask&LOWERCASE)>0 ) && Character.isLetter(ch))
				{
					s += ch;
				}
				else if(((mask&NUMERIC)>0 || (mask&FLOAT)>0 || (mask&HEXADECIMAL)>0) && Character.isDigit(ch))
				{
					s += ch;
				}
			}
			// Case is left alone when both case bits are set, as in ALPHA and ALPHA_NUMERIC;
			// otherwise UPPERCASE or HEXADECIMAL wins over LOWERCASE. E.g. HEXADECIMAL alone turns
			// "fg1" into "F1", since g is dropped.
			if((mask&ALPHA) != ALPHA)
			{
				if((mask&UPPERCASE)>0 || (mask&HEXADECIMAL)>0)
				{
					s = s.toUpperCase();
				}
				else if((mask&LOWERCASE)>0)
				{
					s = s.toLowerCase(); 
				}
			}
		}
		super.insertString( offset, s, attr);
	}

   // called by javax.swing.text.Document.replace
	public void insertString( int offset, String str, AttributeSet attr)
		 throws BadLocationException
	{
		if( str==null ) return;
		if( maxLength!=UNDEFINED )
		{
			int strLen = str.length();
			int docLen = getLength();
			// The cut happens before filtering, so dropped characters still use up room: maxLength
			// 5, length 3, paste "-ab" under ALPHA stores only "a".
			if( docLen+strLen > maxLength )
			{
				strLen = maxLength-docLen;
				if( strLen>0 )
				{
					insertString2( offset, str.substring(0,strLen), attr);
				}
			}
			else
			{
				insertString2( offset, str, attr);
			}
		}
		else
		{
			insertString2( offset, str, attr);
		}
	}
	
	/**
	 * Inserts directly into PlainDocument without the length limit or any filtering.
	 */
	public void insertStringBypass(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		super.insertString(offset, str, attr);
	}
}
