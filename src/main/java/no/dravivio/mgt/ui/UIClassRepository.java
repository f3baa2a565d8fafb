package no.dravivio.mgt.ui;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;

/**
 *	Creates a one instance repository for UIClassInfo.
 *	It contains a method for getInstance, which ensures that if there is no
 *	repository, a new one will be created. There are methods for getting
 *	class info from the repository.
 */

public class UIClassRepository {
	private ConfigManager confmgr;	
    private ConfigTypeManager typemgr;
    private ConfigContainer defaultContainer;
	/**
	 * Built once, on the first call to getInstance.
	 */
	private static UIClassRepository INSTANCE = null;
	
	private UIClassRepository() {
		this.confmgr = ConfigManager.Default.lookup();
		if (confmgr!=null) {
			this.typemgr = confmgr.getTypeManager("ui");
			// The "DEFAULT" container is requested with true as the second argument, unlike the
			// eqId lookup below.
			this.defaultContainer = this.typemgr.getContainer("DEFAULT",true);
		}
	}

	public synchronized static UIClassRepository getInstance()
	{
		if (INSTANCE==null) INSTANCE = new UIClassRepository();
		return INSTANCE;
	}

	public UIClassInfo get(String name) {
		return get(name,null,false);
	}
	
	public UIClassInfo get(String name, String eqId) {
		return get(name,eqId,false);
	}
	
	public UIClassInfo get(String name, boolean createDefault) {
		return get(name,null,createDefault);
	}
	
	public UIClassInfo get(String name, String eqId, boolean createDefault)
	{
		ConfigContainer targetContainer = null;
		if (eqId != null) {
			// An unknown eqId falls back to the default container without any error.
			targetContainer = this.typemgr.getContainer(eqId);
		}
		
		if (targetContainer == null) {
			//Container is null, use the default container
			targetContainer = this.defaultContainer;
		}
		
		UIClassInfo info = (UIClassInfo)targetContainer.get(name);
		// The placeholder is not stored, so each call returns a new instance whose label equals
		// its name.
		if (info==null && createDefault) info = new UIClassInfo(name, name);
		return info;
	}

}
