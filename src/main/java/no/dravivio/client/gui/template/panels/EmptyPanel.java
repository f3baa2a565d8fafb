/*
 * Shows one translated message, aligned to the top, on a backdrop panel inside a scroll pane. The
 * constructor builds the label, lays it out on the backdrop and wraps the backdrop in the scroll
 * pane. getComponent returns that scroll pane, while setText and setBackdropImage change the label
 * and backdrop that already exist.
 */
package no.dravivio.client.gui.template.panels;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxBackdropPanel;
import no.dravivio.client.gui.template.PanelAdapter;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.lang.TranslationManager;

public class EmptyPanel extends PanelAdapter implements CommonConstants
{
	private JLabel label;
	private AxxBackdropPanel panel = new AxxBackdropPanel();
	private JScrollPane scrollPane;
	
	public EmptyPanel() { this( "$NO_ITEMS_MSG" ); }
	
	public EmptyPanel( String text )	
	{
		panel.setLayout( new GridBagLayout() );
	    
		// The constructor argument is a key passed to TranslationManager, and the no-argument
		// constructor passes "$NO_ITEMS_MSG".
		label = new JLabel( TranslationManager.getInstance().getString(text) );
		
		label.setVerticalAlignment( JLabel.TOP );
		panel.setBackground( UIManager.getColor("TextField.background") );
		
		// Weight y 1.0 with VERTICAL fill and the NORTH anchor stretch the label down the whole
		// column, and its TOP alignment keeps the text at the top. Weight x 0 lets the label keep
		// its own width.
		panel.add( label, new GridBagConstraints(
		    		0, 0, 1, 1, 0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, 
		    		new Insets( 10,10,0,10 ), 0, 0 ) );
				
		scrollPane = new JScrollPane( panel );
	}
	
	public Component getComponent() { return scrollPane; }
	
	/**
	 * Unlike the constructor, this shows the string exactly as given, with no translation.
	 */
	public void setText( String text ) { label.setText( text ); }
	
	public void setBackdropImage( ImageIcon image )
	{
		panel.setBackdropImage( image );
	}
}
