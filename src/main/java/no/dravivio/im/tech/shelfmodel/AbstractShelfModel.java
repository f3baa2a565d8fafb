/*
 * Answers IShelfModel slot-role questions from a shelf layout chosen by equipment type. The
 * constructor looks up the ManagementServer, asks it for the equipment type of the given RID, and
 * fetches that type's "shelf" container from the default ConfigManager. The constructor sets
 * shelfData once, and each query method forwards to it.
 */
package no.dravivio.im.tech.shelfmodel;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.im.tech.shelf.IShelfModel;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

public abstract class AbstractShelfModel implements IShelfModel {
	
	private ShelfData shelfData = null; 
		
	public AbstractShelfModel(RID rid) {
		ManagementServer server = 
				(ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer",true); 
		//Get the equipment type for Shelf / RID
		String eqtype = server.getEquipmentType(rid);
		//Shelf layout configured for this equipment type
		ConfigManager cm = ConfigManager.Default.lookup(); 		
		// The cast requires the "shelf" container for this equipment type to be a ShelfData; any
		// other type fails here with ClassCastException.
		shelfData = (ShelfData)cm.getContainer("shelf", eqtype, true);		

	}
	
	@Override
	public boolean isSystemController(int slotPosition) 
	{
		// A position with no slot entry in the layout gives false, because ShelfData returns false
		// when the lookup finds nothing.
		return shelfData.isSystemController(slotPosition);
	}

	@Override
	public boolean isServiceModule(int slotPosition) 
	{
		return shelfData.isServiceModule(slotPosition);
	}

	@Override
	public boolean isExpansionModule(int slotPosition) 
	{
		return shelfData.isExpansionModule(slotPosition);
	}

}
