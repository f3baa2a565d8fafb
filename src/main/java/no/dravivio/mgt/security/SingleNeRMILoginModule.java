package no.dravivio.mgt.security;

/**
 * Loginmodule for Application Server.
 * 
 * This class extends RMILoginModule without adding any behavior. 
 */
public class SingleNeRMILoginModule extends RMILoginModule {
	//Nothing needed here. Just use the super class's behavior.
}
