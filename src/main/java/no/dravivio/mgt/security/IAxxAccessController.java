package no.dravivio.mgt.security;

import java.security.AccessControlException;
import java.security.Permission;

import no.dravivio.common.security.IBasicAxxAccessController;

/**
 * Interface for AxxAccessControllers
 * 
 * 
 */
public interface IAxxAccessController extends IBasicAxxAccessController {

  /**
   * Performs a permission check and logs the operation. Does NOT imply
   * bypassing the protection domain
   */
  public void checkAuditablePermission(Permission p)
      throws java.security.AccessControlException;

  /**
   * Performs a permission check and logs the operation in a specified function.
   * Does NOT imply bypassing the protection domain
   */
  public void checkAuditablePermission(Permission p, String function)
      throws AccessControlException;

  /**
   * Performs a permission check and logs the operation. Does NOT imply
   * bypassing the protection domain
   */
  public void checkAuditablePermission(Permission[] p)
      throws java.security.AccessControlException;

  /**
   * Performs a permission check and logs the operation in a specified function.
   * Does NOT imply bypassing the protection domain
   */
  public void checkAuditablePermission(Permission[] p, String function)
      throws AccessControlException;

  /**
   * Writes an operation to the audit log.
   */
  public void audit(Permission p);

  /**
   * Writes an array of operations to the audit log.
   */
  public void audit(Permission[] p);

}
