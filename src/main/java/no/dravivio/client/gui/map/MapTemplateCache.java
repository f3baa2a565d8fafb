package no.dravivio.client.gui.map;

import java.util.HashMap;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.gvp.GVProviderMBean;
import no.dravivio.bs.gvp.ReadResponse;
import no.dravivio.mgt.MOID;

/**
 * Cache of map reads, keyed by id, in front of the GVP provider lookup. flush drops every entry.
 */
public class MapTemplateCache {
	private HashMap cache = new HashMap();
	
	public MapTemplateCache () {
	}
	
	public ReadResponse read(String id, MOID source) throws Exception {
		// The key is only the id, so a cached result is returned no matter which source is passed.
		ReadResponse result = (ReadResponse) cache.get(id);
		
		if(result == null) {
			GVProviderMBean gvp = BSLookup.getGVPMBean();
			if(source != null) {
				result = gvp.loadMap(id, source);
			}
			else {
				result = gvp.loadMap(id);
			}
			
			// A null result is stored but looks the same as a miss, so it is fetched again next
			// time. If loadMap throws, nothing is stored.
			cache.put(id, result);
		}
		
		return result;	
	}
	
	public void flush() {
		cache.clear();
	}
}
