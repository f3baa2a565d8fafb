package no.dravivio.client.gui.ne;

import java.util.Map;

import no.dravivio.client.gui.AttributeListPanel;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * This is a simple panel with UMTS NE specific Toolbar appearance, 
 * e.g. network element components.
 */
public class NeInfoPanel extends AttributeListPanel {	

	/** Network element */
	private MOID moid = null;
	
	/** Including reference for easier access */
	private GUIMOIDRenderer title = (GUIMOIDRenderer)this.getTitleComponent();
	
	/**
	 * Creates a new panel with no associated NE
	 */
	public NeInfoPanel() {
		this(null);
	}
	
	/**
	 * Creates a new panel for the given network element
	 * @param ne
	 */
	public NeInfoPanel(MOID ne) {
		// The panel title is rendered by a GUIMOIDRenderer. The title field is read from it.
		super(new GUIMOIDRenderer());
		if (title != null) {
			title.setOpaque(false);
		}
		setNe(ne);
	}
	
	public MOID getNe() {
		return moid;
	}
	
	/**
	 * Sets the current network element which the panel presents.
	 * @param moid
	 */
	public void setNe(MOID moid) {
		this.moid = moid;		
		if (moid != null) {
			title.setMOID(moid);
			
			// Set attributes
			try {
				// Only the address, native name, product name, location and owner attributes are
				// fetched.
				Filter filter = new Filter(0,new String[] {"CurrentIP","NativeName","ProdName","Location","Owner"});			
				MgtUtil mgt = MgtUtil.getInstance();
				Map map = mgt.getAttributes(moid,filter);
				setAttributes(ConvUtil.toAttributeList(map));		
			}
			catch (Throwable t) {
				Logger.getLogger().error("Unable to get attributes for NE "+moid,t);
			}
		}
	}

}
