package no.dravivio.mgt.security;

import java.security.Permission;

/**
 * A container for grouping Permission objects into named a human-understandable
 * collection. This is enforced by not allowing Negated permissions in the
 * collection.
 * 
 */
public class CollectionDefinition extends NegatablePermissionCollection {

  static final long serialVersionUID = -3291643047715465760L;

  /**
   * The name of the CollectionDefinition.
   */
  private String name;

  /**
   * An optional human-readable text describing the semantics of the
   * CollectionDefinition.
   */
  private String description;

  public CollectionDefinition(String name) {
    this.name = name;
  }

  public CollectionDefinition(String name, String description) {
    this(name);
    this.description = description;
  }

  /**
   * Adds a Permission. May only add positive Permissions
   */
  public void add(Permission permission) {
    // The permission is added before the negation check, so a rejected negated permission still
    // stays in the collection after the exception.
    super.add(permission);
    if (permission instanceof NegatablePermission
        && ((NegatablePermission) permission).isNegated()) {
      throw new IllegalArgumentException("Negated permissions not allowed in "
          + "CollectionDefinition[" + this.getName() + "]:" + permission);
    }
  }

  /*
   * Every permission is covered by this collection.
   */
  public boolean covers(Permission perm) {
    // Because it covers every permission, the collection accepts any permission type.
    return true;
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return this.description;
  }
}
