package no.dravivio.im.vines.shelf;

import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.shelf.model.ShelfModel;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.deploy.ComponentListImpl;

/**
 * Shelf manager provider for VINES.
 */
final class VINESShelfManagerProvider implements ShelfManagerProvider {

	private ManagedResource resource;
	private MOID shelfMoid;

	public VINESShelfManagerProvider(ManagedResource resource) {
		super();
		this.resource = resource;
		// Every shelf lookup reads ShelfType from this single fixed Shelf instance.
		shelfMoid = new MOID("no.dravivio.im.vines.shelf.Shelf", "158", resource.getRID()); // TODO: Shelf id hard-coded?
	}

	/**
	* Element in the ComponentList indicating multiple shelf functionallity. 
	*/
	private String MULTISHELFSUPPORT_KEY = "Shelf.MultipleShelfSupport";

	public ShelfManager getShelfManager() {
		String configurationKey = resolveShelfTypeKey();
		return ShelfManagerFactory.getShelfManager(configurationKey, resource.getRID());
	}

	public ShelfModel getShelfModel() {
		String configurationKey = resolveShelfTypeKey();
		return ShelfManagerFactory.getShelfModel(configurationKey);
	}

	/**
	* Resolves a "shelf-type-key". This key can be used to instantiate a specific
	* ShelfManager instance, or find an already loaded ShelfModel.
	* 
	* If the equipment does not support several shelf-types, the key returned
	* will be equal to the equipment type.
	*  
	* @return A "shelf-type-key"
	*/
	private String resolveShelfTypeKey() {
		String neType = resource.getEquipmentType();
		String shelfType = null;
		// Multi-shelf support is a per equipment type setting in the component list; only the
		// exact string "true" turns it on.
		String multiShelf = ComponentListImpl.getInstance().getProperty(neType, MULTISHELFSUPPORT_KEY);
		if ("true".equals(multiShelf)) {
			try {
				AxxEnum shelfTypeEnum = (AxxEnum) MgtUtil.getInstance().getAttribute(shelfMoid, "ShelfType");
				if (shelfTypeEnum != null) {
					shelfType = shelfTypeEnum.getId();
				}
			} catch (Exception e) {
				// No shelf model defined - use default.
			}
		}
		// For example type "X" with shelf type "A" gives "X.A", and without a shelf type just "X".
		return neType + (shelfType != null ? "." + shelfType : "");
	}

}
