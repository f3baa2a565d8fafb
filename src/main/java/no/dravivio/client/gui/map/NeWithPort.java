/*
 * Builds a map group from an NE icon, plus a port icon joined to it by a short line when a port
 * MOID is given, each with a label. The shared static RENDERER is pointed at each MOID in turn
 * before its icon or text is read, so that order must hold. Any failure during construction is
 * logged and leaves a partly built group.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLabel;
import com.loox.jloox.LxLine;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * An object group of an NE with a port.
 */
public class NeWithPort extends MapGroup {
	public static final Font FONT = DesktopWindow.getFont().deriveFont( 9f );
	public static final GUIMOIDRenderer RENDERER = new GUIMOIDRenderer();

	private MapImage port;
	private MapImage ne;

	/**
	 * Uses aPort when isAEnd and zPort otherwise, falling back to whichever one is non-null. The
	 * A-end port is drawn left of the NE and the Z-end port to its right. With both null, only the
	 * NE and its label are added.
	 */
	public NeWithPort( MOID neMOID, MOID aPort, MOID zPort, boolean isAEnd ) {
		try {
			LxLine line = new LxLine( 20.0, 15.0, 35.0, 15.0 );
			MOID pMOID = null;
			ne = new MapImage();
			RENDERER.setMOID( neMOID );
			ne.setImage( ( (ImageIcon) RENDERER.getIcon() ).getImage() );
			ne.setUserData( neMOID );
			port = new MapImage();
			if( ( aPort != null ) && isAEnd ) {
				port.setLocation( 10.0, 11.0 );
				ne.setLocation( 30.0, 10.0 );
				pMOID = aPort;
			} else if( ( zPort != null ) && !isAEnd ) {
				ne.setLocation( 5.0, 10.0 );
				port.setLocation( 30.0, 11.0 );
				pMOID = zPort;
			} else if( aPort != null ) {
				port.setLocation( 10.0, 11.0 );
				ne.setLocation( 30.0, 10.0 );
				pMOID = aPort;
			} else if( zPort != null ) {
				ne.setLocation( 5.0, 10.0 );
				port.setLocation( 30.0, 11.0 );
				pMOID = zPort;
			}
			if( pMOID != null ) {
				RENDERER.setMOID( pMOID );
				port.setImage( ( (ImageIcon) RENDERER.getIcon() ).getImage() );
				port.setUserData( pMOID );
				add( line );
				add( port );
				addLabel( createLabel( pMOID, 1.8d ) );
				// A port taller than the NE is moved up by the height difference; e.g. a port 30
				// high beside an NE 20 high moves up by 10.
				double pSize = port.getHeight();
				double nSize = ne.getHeight();
				if( pSize > nSize ) {
					port.setLocation( port.getX(), port.getY() - ( pSize - nSize ) );
				}
			}
			addLabel( createLabel( neMOID, 0.9d ) );
			add( ne );
		} catch( Throwable t ) {
			Logger.getLogger().error( "Unable to create object", t );
		}
	}

	/**
	 * The label text comes from the renderer for the given MOID; it is placed at x 0 and the given
	 * y within the group.
	 */
	private LxLabel createLabel( MOID moid, double y ) {
		LxLabel label = new LxLabel();
		label.setFont( FONT );
		RENDERER.setMOID( moid );
		label.setText( RENDERER.getText() );
		label.setBackground( Color.white );
		label.setHorizontalAlignment( (short) 1 );
		label.setVerticalAlignment( (short) 1 );
		label.setLocation( 0.0, y );
		return label;
	}

	public LxComponent getNe() {
		return ne;
	}
}
