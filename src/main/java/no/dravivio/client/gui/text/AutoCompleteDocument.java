/*
 * A plain-text document for a text component that completes typed text from a list of history
 * strings. In completion mode, each non-empty insert replaces the content with the first history
 * entry that starts with the current text and selects the added tail. With showPopup true, it
 * instead lists every matching entry in an AxxComboPopup. The editor selects all its text when it
 * gains focus, and Escape hides the popup. History is filled through setHistory, appendHistory and
 * clearHistory.
 */
package no.dravivio.client.gui.text;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import no.dravivio.client.gui.AxxComboPopup;

public class AutoCompleteDocument extends PlainDocument 
{
	/**
	 * Holds String entries. Matching is a case-sensitive startsWith in insertion order, and
	 * duplicates are kept.
	 */
	protected ArrayList history = new ArrayList();
	protected JTextComponent editor;
	private boolean showPopup = false;
	private AxxComboPopup combo;
	
	public AutoCompleteDocument( JComponent comp ) 
	{
		editor = (JTextComponent)comp;
		editor.addFocusListener( new FocusListener() 
		{
			public void focusLost( FocusEvent e ) { }

	        public void focusGained( FocusEvent e )
	        {
	            editor.selectAll();
	        }
		} );
	}
	
	/**
	 * This constructor creates the popup even when showPopup is false, so remove still lists
	 * matches in that case. With the one-argument constructor, combo stays null and no popup is
	 * used.
	 */
	public AutoCompleteDocument( JComponent comp, boolean showPopup ) 
	{
		this( comp );
		
		combo = new AxxComboPopup( editor );
	    editor.addKeyListener( new KeyAdapter()
	    {
	    	public void keyPressed( KeyEvent e )
	    	{
	    		if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
	    		{
	    			if ( combo.isShowing() )
    				{
    					combo.hidePopup();
    				}
	    		}
	    	}
	    });
		
		this.showPopup = showPopup;
	}
	
	public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException 
	{
		// A null string, or any insert while the editor is not on screen, is dropped without
		// changing the document.
		if ( str == null || !editor.isShowing() ) 
			return;
		
		super.insertString( offs, str, a );
		
		// While the popup is adjusting its value, the inserted text stays as it is and no
		// completion runs.
		if ( combo != null && combo.valueIsAdjusting() )
			return;
		
		// The end position sits one past the length because of the document's implicit trailing
		// newline, so this reads the whole text.
		String text = getText( 0, getEndPosition().getOffset()-1 );
		
		if ( showPopup )
			showMatches( text );
		else 
		{
			if ( str.length() > 0 ) 
			{
				String match = search( text );
				if ( match != null ) 
				{
					// The content is cleared directly and the match is written through super, so
					// this override is not re-entered. With history "apple", typing "a" at offset
					// 0 gives "apple" and select(1, 5) highlights "pple".
					getContent().remove( 0, getLength() );
					super.insertString( 0, match, a );
					editor.select( offs+1, match.length() );
				}
			}
		}
	}
	
	public void remove( int offset, int len )
	{
		try { super.remove( offset, len ); } 
		catch ( BadLocationException exc ) { } 
		// After each removal the popup is refreshed from the editor's text, and a
		// BadLocationException from the removal is ignored.
		showMatches( editor.getText() );
	}
	
	/**
	 * Returns null for empty text or when nothing matches, never an empty array.
	 */
	private Object[] getMatches( String text )
	{
		if ( text.length() > 0 ) 
		{
			ArrayList array = new ArrayList();
			for ( int i=0; i<history.size(); i++ ) 
			{
				if ( ((String)history.get(i)).startsWith( text ) ) 
				{
					array.add( history.get(i) );
				}
			}
			if ( !array.isEmpty() ) {
				return array.toArray();
			}
		}
		
		return null;
	}
	
	private void showMatches( String text ) 
	{
		// Does nothing without a popup or while the editor is off screen. If nothing matches, a
		// popup that is showing is hidden.
		if ( editor.isShowing() && combo != null ) 
		{
			Object[] matches = getMatches( text );
			
			if ( matches != null )
			{
				combo.setListData( matches );
				combo.showPopup();
			}
			else if ( combo.isShowing() )
				combo.hidePopup();
		}
	}
	
	/**
	 * Returns the first match in history order, or null.
	 */
	private String search( String text )
	{
		for ( int i=0; i<history.size(); i++ ) {
			if ( ((String)history.get(i)).startsWith(text) )
				return (String)history.get(i);
		}
		return null;
	}
	
	public void setHistory( String[] history )
	{
		clearHistory();
		for ( int i=0; i<history.length; i++ )
			this.history.add( history[i] );
	}
	
	public Object[] getHistory() { return history.toArray(); }
	
	public void appendHistory( String item )
	{
		history.add( item );
	}
	
	public void clearHistory()
	{
		history.clear();
	}
}
