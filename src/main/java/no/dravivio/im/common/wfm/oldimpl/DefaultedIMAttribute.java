package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.mgt.MOID;

/**
 * Committable attribute that use the attribute of an information
 * model as storage, falling back to a default value.
 */
public class DefaultedIMAttribute extends IMAttribute {
  /**
   * Fallback returned when the information model value is null or can't be read.
   */
  private Object def;

  public DefaultedIMAttribute(String name, Object context,
                     String group, MOID root, String strAtt) {
    super(name, context, group, root, strAtt);

  }

  public DefaultedIMAttribute(String name, Object context,
    String group, MOID root, String strAtt, Object def) {
    super(name, context, group, root, strAtt);
    setDefault(def);
  }

  public void setDefault(Object def) {
    this.def = def;
  }

  /**
   * Get the value of this item from the information model, or the
   * default value if it is missing or can not be read.
   *
   * @return a value as specified above
   */
  public Object getValue() {
    Object rc = null;
    // A failed read is treated like a missing value, so callers never see the exception and get
    // the default instead.
    try {
      rc = super.getValue();
    } catch(RuntimeException re) {
      //ignore
    }
    if(null == rc) {
      rc = def;
    }
    return rc;
  }
}
