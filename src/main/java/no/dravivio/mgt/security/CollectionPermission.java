package no.dravivio.mgt.security;

import java.security.Permission;

import no.dravivio.mgt.security.policy.PolicyConfigContainer;

/**
 * Provides a human-readable permission representing a collection of permissions
 * stored in a PolicyConfigContainer
 * 
 * 
 */
public class CollectionPermission extends NegatablePermission {

  static final long serialVersionUID = -2728703459177478083L;

  /**
   * The policy container
   */
  private PolicyConfigContainer cont;

  public CollectionPermission(String name, String actions) {
    super(name, actions);
  }

  /**
   * Needed to have something referenced by which to look up name in.
   */
  public void setPolicyContainer(PolicyConfigContainer cont) {
    this.cont = cont;
  }

  public boolean implies(Permission p) {
    boolean result = false;
    if (!this.isNegated()) {
      // implies needs setPolicyContainer to have run first; a negated permission never implies
      // anything, even without a container.
      if (this.cont == null) {
        throw new IllegalStateException();
      }
      /*
       * Look up the collection definition by name, then check if it implies
       */
      String name = this.getName();
      CollectionDefinition def = this.cont.get(name);
      // An unknown collection name implies nothing.
      if (def != null) {
        /*
         * Actions must be implied as well
         */
        boolean impliesActions = true;
        // Only NegatablePermissions have their actions compared; any other permission type skips
        // the action check.
        if (p instanceof NegatablePermission) {
          impliesActions = this.impliesActions((NegatablePermission) p);
        }
        if (impliesActions) {
          result = def.implies(p);
        }
      }
    }
    return result;
  }
}
