/*
 * A text field that edits an AxxInteger through a UnitMaskDocument built with the field's unit.
 * setValue installs a new document each time, allowing negatives and setting a legal-values
 * tooltip from the value's constraint. getValue parses the document's getText(false) result back
 * into an AxxInteger with that constraint.
 */
package no.dravivio.client.gui.text;

import javax.swing.text.Document;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxInteger;

/****************************************************************
 * Text field for displaying and editing axx integers. 
 * 
 ****************************************************************/
public class AxxIntegerField extends AxxTextField
{
	/**
	 * Set by each non-null setValue, possibly to null, and attached to every value getValue
	 * returns.
	 */
	private AxxIntConstraint constraints;
	private String unit;
	
	public AxxIntegerField() 
	{
		this( null );
	}
	
	/****************************************************************
	 * Creates a new instance of AxxIntegerField
	 ****************************************************************/

	public AxxIntegerField( AxxInteger value )
	{
		setValue( value ); 
	}
	
	public void setUnit( String unit ) 
	{
		this.unit = unit;
		// Setting the current value again rebuilds the document with the new unit. After a null
		// value this writes 0, because empty text parses to 0.
		setValue( getValue() );
	}
	
	public AxxInteger getValue()
	{
		try
		{
			Document doc = getDocument();
			String tmp = getText();
			if ( doc instanceof UnitMaskDocument ) 
				tmp = ((UnitMaskDocument)doc).getText(false);
			// Empty or unparsable text prints the stack trace and returns 0 with the same
			// constraint.
			int v = Integer.parseInt( tmp );
			return new AxxInteger( v, constraints );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			return new AxxInteger( 0L, constraints );
		}
	}
	
	public void setValue( AxxInteger value )
	{
		UnitMaskDocument doc;
		
		setToolTipText( null );
		if ( value != null ) 
		{
			doc = new UnitMaskDocument( unit, this );
			if ( (constraints = (AxxIntConstraint)value.getConstraint()) != null )
			{
				// Negatives are allowed only when the constraint's minimum is below zero.
				if ( constraints.getMinValue() < 0 )
					doc.setAllowNegative( true );
				setToolTipText( "Legal values: " + constraints.toString() );
			}
			// The document is installed before setText, so the text is written into the new
			// document.
			setDocument( doc );
			setText( value.toString() );
		}
		else 
		{
			setDocument( new UnitMaskDocument( unit, this ) );
			setText( "" );
		}
	}
}
