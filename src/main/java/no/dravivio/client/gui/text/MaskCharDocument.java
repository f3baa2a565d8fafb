/*
 * Swing document that filters typed or pasted text using one int mode constant, an optional list
 * of accepted characters and optional whole accepted strings. insertString first trims the text to
 * the room left under maxLength, then insertString2 checks it. If any character fails, the whole
 * string is rejected; a passing string is case-converted for the UPPERCASE, LOWERCASE and
 * HEXADECIMAL modes before PlainDocument stores it. The negative and whitespace setters edit
 * acceptedChars in place, so they only affect later inserts. insertStringBypass skips every check.
 */
package no.dravivio.client.gui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaskCharDocument extends PlainDocument
{
	//  Restricts the input to  a specific set of characters.
	public static final int UPPERCASE = 2; // Converts alpha keys to upper case.
	public static final int ALPHA = 3; //accepts letters.
	public static final int NUMERIC = 4; //accepts 0 through 9.
	public static final int FLOAT = 5; //allow decimal point.
	public static final int ALPHA_NUMERIC = 6; //accepts alphanumeric.
	public static final int HEXADECIMAL = 7; //accepts hexadecimal characters.
	/**
	 * Accepts ASCII letters, any character Character.isDigit reports as a digit, and whitespace.
	 */
	public static final int ENGLISH_LETTERS = 8;

	// Converts Alpha keys to lowercase.
	public static final int LOWERCASE = 1;

	// Only the accepted characters may be inputed into this field.
	public static final int DEFINED = 0;
	// Any character may be inputed into this field.
	public static final int UNDEFINED = -1;

	protected String acceptedChars = "";
	/**
	 * The mode is matched by equality, so modes cannot be combined; DEFINED matches no type
	 * branch, which leaves acceptedChars as the only test.
	 */
	protected int _acceptedChars = UNDEFINED;
	protected int maxLength = UNDEFINED;
	/**
	 * When true, acceptedChars lists characters to refuse through the list test: a listed
	 * character passes only if its type test does, and any other character passes.
	 */
	protected boolean inverted = false;

	/**
	 * Mirrors maxLength in most constructors; only the three-argument String constructor sets it
	 * apart from the limit.
	 */
	protected int editableLength = -1;

	public MaskCharDocument()
	{
		this(ALPHA_NUMERIC);
	}

	public MaskCharDocument(int _acceptedChars)
	{
		this(_acceptedChars, null, UNDEFINED);
	}

	public MaskCharDocument(String acceptedChars)
	{
		this(DEFINED, acceptedChars, UNDEFINED);
	}

	public MaskCharDocument(String acceptedChars, int maxLength)
	{
		this(DEFINED, acceptedChars, maxLength);

		this.editableLength = maxLength;
	}

	public MaskCharDocument(String acceptedChars, int maxLength, int editableLength)
	{
		this(DEFINED, acceptedChars, maxLength);

		this.editableLength = editableLength;
	}

	public MaskCharDocument(int _acceptedChars, int maxLength)
	{
		this(_acceptedChars, "", maxLength);

		this.editableLength = maxLength;
	}

	public MaskCharDocument(int _acceptedChars, String acceptedChars)
	{
		this(_acceptedChars, acceptedChars, UNDEFINED);
	}

	//	This is the constructor to use to create the various types of Input Documents.
	//    MaxLength = -1 is acceptable to modify any length of characters.
	//    MaxLength is optional, and characters surpassing the maxLength
	//    will be dropped.
	public MaskCharDocument(int _acceptedChars, String acceptedChars, int maxLength)
	{
		this.editableLength = maxLength;

		if (acceptedChars == null)
		{
			acceptedChars = "";
		}
		// Only a limit of zero or more is kept; -1 or lower leaves the document unbounded, while
		// zero blocks every insert.
		if (maxLength > UNDEFINED)
		{
			this.maxLength = maxLength;
		}
		this._acceptedChars = _acceptedChars;

		if (_acceptedChars == FLOAT)
		{
			acceptedChars += ".";
		}
		else if (_acceptedChars == HEXADECIMAL)
		{
			acceptedChars += "abcdefABCDEF";
		}

		this.acceptedChars = acceptedChars;
	}

	public void setNegativeAccepted(boolean accept)
	{
		// A minus sign is added only for NUMERIC, FLOAT and ALPHA_NUMERIC; passing false strips
		// every minus sign whatever the mode.
		if ((_acceptedChars == NUMERIC || _acceptedChars == FLOAT || _acceptedChars == ALPHA_NUMERIC) && accept)
		{
			acceptedChars += "-";
		}
		else if (!accept)
		{
			acceptedChars = acceptedChars.replaceAll("-", "");
		}
	}

	private static final String EMPTY_STRING_ARRAY[] = new String[0];

	protected String acceptedStrings[] = EMPTY_STRING_ARRAY;

	public String[] getAcceptedStrings()
	{
		return acceptedStrings;
	}

	public void setAcceptedStrings(String[] acceptedStrings)
	{
		this.acceptedStrings = acceptedStrings;
	}

	public void setWhitespaceAccepted(boolean allowed)
	{
		if (allowed)
		{
			acceptedChars += " ";
		}
		else if (!allowed)
		{
			acceptedChars = acceptedChars.replaceAll(" ", "");
		}
	}

	public void setMaskInverted(boolean inverted)
	{
		this.inverted = inverted;
	}

	protected void insertString2(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		boolean valid = true;
		boolean typeCheck = false;
		boolean charCheck = false;

		boolean strCheck = false;
		// Text that matches an accepted string from this offset onward, e.g. "/A" at offset 1
		// against "N/A", skips the per-character checks but still gets case conversion.
		for (int i = 0; i < acceptedStrings.length; i++)
		{
			String acceptedString = acceptedStrings[i];
			if (acceptedString.length() > offset && acceptedString.substring(offset).startsWith(str))
			{
				strCheck = true;
				break;
			}
		}

		if (!strCheck)
		{
			//Test for correct character type.
			for (int i = 0; i < str.length(); i++)
			{
				typeCheck = false;
				charCheck = false;

				if (_acceptedChars == UNDEFINED)
				{
					typeCheck = true;
				}
				else if ( _acceptedChars==ENGLISH_LETTERS )
				{
					final char c = str.charAt( i );
					if ( Character.isDigit( c ) ||
							(c >= 'a' && c <= 'z') ||
							(c >= 'A' && c <= 'Z') ||
							Character.isWhitespace( c )
							)
					{
						typeCheck = true;
					}
				}
				else if (_acceptedChars == UPPERCASE || _acceptedChars == LOWERCASE || _acceptedChars == ALPHA)
				{
					if (Character.isLetter(str.charAt(i)))
						typeCheck = true;
				}
				else if (_acceptedChars == NUMERIC || _acceptedChars == FLOAT || _acceptedChars == HEXADECIMAL)
				{
					if (Character.isDigit(str.charAt(i)))
						typeCheck = true;
				}
				else if (_acceptedChars == ALPHA_NUMERIC)
				{
					if (Character.isLetterOrDigit(str.charAt(i)))
						typeCheck = true;
				}

				//Test for acceptedChars.
				if (acceptedChars.length() > 0)
				{
					if (acceptedChars.indexOf(String.valueOf(str.charAt(i))) != -1)
					{
						if (!inverted)
							charCheck = true;
					}
					else
					{
						if (inverted)
							charCheck = true;
					}
				}

				// Each character must pass its type test or the list test; one failure rejects the
				// whole string, e.g. FLOAT accepts "3.5" but nothing of "3,5".
				valid &= typeCheck | charCheck;
				if (!valid)
					break;
			}
		}

		if (_acceptedChars == UPPERCASE || _acceptedChars == HEXADECIMAL)
			str = str.toUpperCase();
		else if (_acceptedChars == LOWERCASE)
			str = str.toLowerCase();

		if (valid)
		{
			super.insertString(offset, str, attr);
		}
	}

	// called by javax.swing.text.Document.replace
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		if (str == null)
		{
			return;
		}
		if (maxLength != UNDEFINED)
		{
			int strLen = str.length();
			int docLen = getLength();
			// Text beyond the remaining room is cut before validation, e.g. maxLength 5, length 3,
			// paste "abcd": only "ab" is checked and inserted; a full document drops the text.
			if (docLen + strLen > maxLength)
			{
				strLen = maxLength - docLen;
				if (strLen > 0)
				{
					insertString2(offset, str.substring(0, strLen), attr);
				}
			}
			else
			{
				insertString2(offset, str, attr);
			}
		}
		else
		{
			insertString2(offset, str, attr);
		}
	}

	/**
	 * Inserts straight into PlainDocument, skipping the length limit, accepted strings, mask and
	 * case conversion.
	 */
	public void insertStringBypass(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		super.insertString(offset, str, attr);
	}
}
