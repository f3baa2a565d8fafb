/*
 * Shows a titled paragraph hyperlink in a form and reacts to it. Activating the link either hands
 * a URL, resolved against the model, to the window's address handler, or runs the node's command
 * as a script and then queues the onClick notification. Hovering puts the resolved command in the
 * status bar, and leaving restores the ready text. getFormComponent fills in the icon, title and
 * text and stores the node, model and command that the listener reads on each event.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import no.dravivio.client.gui.AxxParagraphHyperlink;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

public class ParagraphLink extends AxxParagraphHyperlink implements IFormElement {
	
	protected String onClick;
	protected String command;
	protected AxxFormModel model;
	private AxxFormNode node;
	
	// images
	private final String tableIcon = "32x32/TableLink.png";
	private final String complexIcon = "32x32/ComplexLink.png";
	
	public ParagraphLink() {
		// Title uses the desktop font in bold at the same size.
		setTitleAntialiased(false);
		setTitleFont(DesktopWindow.getFont().deriveFont(Font.BOLD));

		addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				HyperlinkEvent.EventType type = e.getEventType();
				// Copied so that context resolution in the activated branch changes only this
				// local, not the stored command.
				String cmd = command;
				if (type == HyperlinkEvent.EventType.ACTIVATED) {
					// A URL on the event takes precedence over the command; the command is run
					// only when the event carries no URL.
					URL url = e.getURL();
					if (url != null) {
						String resolvedUrl = CommandManager.resolveContext(url.toString(), model);
						DesktopWindow app = DesktopWindow.getDesktopWindow(ParagraphLink.this);
						app.getAddressable().handleAddress(new Address(resolvedUrl));
					} else {
						// The command is resolved only when both it and the model are present;
						// otherwise it is passed on as it stands.
						if (cmd != null && model != null) {
							cmd = CommandManager.resolveContext(cmd, model);
						}
						GUIUtil.execute( FormUtil.getFormContainer(ParagraphLink.this).getApplicationContext(), model.getScript(), cmd);
						if (onClick != null) {
							// Queued on the event thread, so the notification runs after the
							// command call and this handler have returned.
							SwingUtilities.invokeLater( new Runnable() {
								public void run() {
									model.fireNotification(onClick);
								}
							});
						}
					}
				} else if (type == HyperlinkEvent.EventType.ENTERED) {
					// Hovering shows the command with its context resolved.
					String resolvedCommand = CommandManager.resolveContext(cmd, model);
					DesktopWindow app = DesktopWindow.getDesktopWindow(ParagraphLink.this);
					app.setStatusText(resolvedCommand);
				} else if (type == HyperlinkEvent.EventType.EXITED) {
					DesktopWindow app = DesktopWindow.getDesktopWindow(ParagraphLink.this);
					// Leaving the link restores the translated "$READY" status text.
					app.setStatusText(TranslationManager.getInstance().getString("$READY"));
				}
			}
		});
	}

	// add this widget to layout
	public Object getConstraints(AxxFormNode node) {
		Rectangle r = FormUtil.getGrid(node); 

		java.awt.geom.Point2D.Double w = FormUtil.getWeights(node,new java.awt.geom.Point2D.Double(1.0,0.0));

		// Anchored top-left, where the other paragraph elements anchor to the west.
		int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);

		int fill = FormUtil.getFill(node, GridBagConstraints.HORIZONTAL);

		return new GridBagConstraints (
			r.x, 
			r.y,

			r.width, 
			r.height,

			w.x, 
			w.y,

			anchor,
	
			fill,

			FormUtil.getInsets(node, null),
			0,
			0
		); 
	}

	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
		String icon = (String)node.getProperty("icon");
		String title = (String)node.getProperty("title");
		String text = (String)node.getProperty("text");
		String enabled = (String)node.getProperty("enabled");
		// A missing or empty icon falls back to the table link icon when the constraint reports a
		// table, and to the complex link icon otherwise, including when there is no constraint.
		if(icon == null || icon.equals("")){
			boolean isTable = false;
			if(node.getPropertyConstraint() != null)
				isTable = node.getPropertyConstraint().isTable();
			
			if(isTable){
				icon = tableIcon;
			} else{
				icon = complexIcon;
			}
		}
		// Node, model and command are kept for the hyperlink listener and the explore methods.
		this.node = node;
		this.model = model;
		this.command = (String)node.getProperty("command");
		
		// Without a title property, the constraint's user label is used as the title.
		if( title == null && node.getPropertyConstraint() != null ){
	    	title = node.getPropertyConstraint().getUserLabel();
	    }
		
		if(icon != null){
			setIcon( ResourceService.getInstance().getImage(icon) );
		}
		setTitle( TranslationManager.getInstance().getString(title) );
		
		// A String value replaces the "text" property as the paragraph text.
		if( value instanceof String ){
			setText( TranslationManager.getInstance().getString( (String)value ) );
		}else{
			setText( TranslationManager.getInstance().getString(text) );
		}
		// Only the exact string "false" disables the link; any other value, or none, leaves the
		// enabled state unchanged.
		if( Boolean.toString(false).equals(enabled) ){
			this.setEnabled(false);
		}
	
		return this;
	}

 	protected void explore() {
		// Fires an activation with no URL, so the listener takes the command path.
		fireHyperlinkUpdate( new HyperlinkEvent( this, HyperlinkEvent.EventType.ACTIVATED, null ) );
	}

	protected void exploreInNewWindow() {
		// Each single quote gets a backslash in front so the command fits inside the quoted
		// address argument; it's becomes it\'s.
		String escapedCommand = command.replaceAll("'",   "\\\\'");
		String cmd = "Browser.Run(address:'" + escapedCommand + "',onClose:dispose)";
		cmd= CommandManager.resolveContext(cmd, model);
		CommandManager.getInstance().execute(cmd, model);
	}
	
	/**
	* Check this element's authorization property
	**/
	public void setEnabled( boolean enabled ){
		Boolean authorization = (Boolean)node.getProperty( "authorized" );
		// An "authorized" property of FALSE forces the element disabled whatever argument is
		// passed.
		if( authorization != null && authorization == Boolean.FALSE ){
			enabled = false;
		}
		super.setEnabled( enabled );
	}
					
}
