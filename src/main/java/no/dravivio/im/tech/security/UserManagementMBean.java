/*
 * Declares one Mo operation that changes a password, given the current and the new value.
 */
package no.dravivio.im.tech.security;

import no.dravivio.mgt.Mo;

public interface UserManagementMBean extends Mo{

   public void changePassword(String password, String newPassword);
   
}
