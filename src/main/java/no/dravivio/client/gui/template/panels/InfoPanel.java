/*
 * Shows a white page with text antialiasing: an icon beside a large bold title and a smaller bold
 * subtitle, with HTML body text below, all in a scroll pane. The Swing parts are built lazily. The
 * constructor only stores its values through the setters, and initPanel runs on the first
 * pageWillBecomeVisible or getComponent call. A null titleLabel marks the page as not yet built.
 * Each setter always stores its field but updates a label only once that label exists, so values
 * given before building are read by initPanel.
 */
package no.dravivio.client.gui.template.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxHtml;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.template.PanelAdapter;

public class InfoPanel extends PanelAdapter
{
	private AxxScrollPane scrollPane;
	private AntialiasedPanel panel;
	private JLabel iconLabel;
	private JLabel titleLabel;
	private JLabel subTitleLabel;
	private AxxHtml infoText;
	private Icon icon;
	private String title;
	private String subTitle;
	private String text;
		
		
	/**
	 * Turns on text antialiasing on the Graphics before the normal panel painting.
	 */
	private class AntialiasedPanel extends JPanel
	{
	    public AntialiasedPanel()
	    {
	        super( new GridBagLayout() );
	    }

	    public void paintComponent( Graphics g )
	    {
	        ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
	                                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
	        super.paintComponent( g );
	    }
	}		
			
	public InfoPanel() { this(null, null, null, null); }
		
	public InfoPanel( Icon icon, 
					  String title, 
					  String subTitle, 
					  String text )
	{
		setIcon( icon );
		setTitle( title, subTitle );
		setText( text );		
	}
	
	private void initPanel()
	{
		panel = new AntialiasedPanel();
		panel.setBackground( Color.white );
		panel.setOpaque( true );
		
		iconLabel = new JLabel( this.icon );
		// Title and subtitle fonts come from the default label font, bold at +8 and +2 points; a
		// 12-point default gives 20 and 14.
		Font font = iconLabel.getFont();		
		
		titleLabel = new JLabel( title, JLabel.LEFT );
		titleLabel.setFont( new Font( font.getName(), Font.BOLD, font.getSize() + 8 ) );
		
		subTitleLabel = new JLabel( subTitle, JLabel.LEFT );
		subTitleLabel.setFont( new Font( font.getName(), Font.BOLD, font.getSize() + 2 ) );
		
		infoText = new AxxHtml();
		infoText.setText( this.text );
		
		// The icon spans rows 0 and 1, so the title (row 0) and subtitle (row 1) sit to its right.
		// Their SOUTHWEST and NORTHWEST anchors pull them together at the row boundary.
		panel.add( iconLabel, new GridBagConstraints( 
				0, 0, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 
				new Insets( 10, 10, 10, 10), 0, 0 ) );
		
		panel.add( titleLabel, new GridBagConstraints( 
				1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets( 10, 0, 2, 10 ), 0, 0 ) );
		
		panel.add( subTitleLabel, new GridBagConstraints( 
				1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets( 2, 0, 0, 10 ), 0, 0) );
		
		// The body text spans both columns in row 2 and takes all extra width and height (weights
		// 1.0, fill BOTH).
		panel.add( infoText, new GridBagConstraints( 
				0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				new Insets( 0, 10, 10, 10), 0, 0 ) );
		
		scrollPane = new AxxScrollPane( panel );
	}
	
	public void pageWillBecomeVisible( Object source )
	{
		// Builds only once, because initPanel sets titleLabel.
		if ( titleLabel == null ) initPanel();
	} 
	
	public Component getComponent() 
	{ 
		if ( titleLabel == null )
			initPanel();
		
		return scrollPane; 
	}
	
	private void setIcon( Icon icon )
	{
		this.icon = icon;
		if ( iconLabel != null )
			iconLabel.setIcon( icon );
	}
	
	private void setTitle( String title, String subTitle ) 
	{ 
		this.title = title;
		this.subTitle = subTitle;
		
		// Both labels are created together in initPanel, so checking titleLabel covers
		// subTitleLabel as well.
		if ( titleLabel != null )
		{
			titleLabel.setText( title );
			subTitleLabel.setText( subTitle );
		}
	}
	
	private void setText( String text ) 
	{ 
		this.text = text;
		if ( infoText != null )
		{
			infoText.setText(text);
		}
	}
}
