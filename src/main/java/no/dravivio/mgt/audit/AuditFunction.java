package no.dravivio.mgt.audit;

/**
 * One named audit function with an enabled flag and a lock that freezes that flag.
 */
public class AuditFunction {
  private String function = null;
  private boolean enabled = true;
  private boolean locked = false;
  public AuditFunction() {
    super();
  }
  /**
   * @return boolean
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets the enabled.
   * @param enabled The enabled to set
   */
  public void setEnabled(boolean enabled) {
    // A locked function ignores enable changes, so setLocked(true) must come after any setEnabled
    // call meant to stick.
    if (!isLocked()) {
      this.enabled = enabled;
    }
  }
  /**
   * Returns the function.
   * @return String
   */
  public String getFunction() {
    return function;
  }

  /**
   * Sets the function.
   * @param function The function to set
   */
  public void setFunction(String function) {
    this.function = function;
  }

  /**
   * Returns the locked.
   * @return boolean
   */
  public boolean isLocked() {
    return locked;
  }

  /**
   * Sets the locked.
   * @param locked The locked to set
   */
  public void setLocked(boolean locked) {
    this.locked = locked;
  }
  public boolean equals(Object obj) {
    if (obj instanceof AuditFunction) {
      AuditFunction f = (AuditFunction) obj;
      // Throws NullPointerException when this function name is null; a null name on the other side
      // just compares unequal.
      return this.isEnabled() == f.isEnabled() &&
      this.isLocked() == f.isLocked() &&
      this.getFunction().equals(f.getFunction());
    }
    return false;
  }

  public int hashCode() {
    // Hashes the concatenated name and flags, e.g. "logintruefalse", so it agrees with equals on
    // all three fields.
    String hc_base = this.getFunction() + this.isLocked() +
    this.isEnabled();
    return hc_base.hashCode();
  }
  public String toString() {
    return this.getFunction() + " enabled=" + this.isEnabled() + " locked=" + locked;
  }
}
