package no.dravivio.mgt.security;

/**
 * A permission linked to a certain feature.
 * 
 */
public class FeaturePermission extends NegatablePermission {

  static final long serialVersionUID = -4920953522001107694L;

  /**
   * Adds no behaviour; it differs from other NegatablePermissions only by its type.
   */
  public FeaturePermission(String name, String actions) {
    super(name, actions);
  }
}
