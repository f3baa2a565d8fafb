/*
 * Combines management operations, MBean lookup and notification broadcasting with per-resource
 * feature queries and an authorization check. Resources are named by MOID and features by name.
 */
package no.dravivio.mgt;

import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.mgt.notification.NotificationBroadcaster;

public interface ManagementServer extends ManagementOperations, MBeanRepository, NotificationBroadcaster {
	
	public FeatureList getFeatures( MOID resourceId, boolean includeDisabled );

	public Feature	 getFeature( MOID resourceId, String name );
	
	public boolean isEnabled( MOID resourceId, String name );

	public void setFeatureEnabled( MOID resourceId, String name, boolean enabled );
	
	public boolean isAuthorized( MOID resourceId, ManagementOperations.OperationType operation, 
			String attribute, Object[] info );
	
}
