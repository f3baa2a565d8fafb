/*
 * Implements CallbackObject with empty bodies, so messages and callback data passed to it are
 * ignored.
 */
package no.dravivio.mgt.security;

import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;

/*
 * Dummy impl
 */
class CallbackObjectImpl implements CallbackObject {
	public void msg(Msg message) {
	}
	public void callback(Object data) {	
	}
}
