package no.dravivio.mgt;

/**
 * This class acts as a container for all the attributes belonging to a 
 * Manageable Object. It also specifies the unique identifier for the managed
 * object, referred to as the MOID.
 * 
 */
public class MoAttributeList extends AttributeList {
  
    static final long serialVersionUID = -3969034359456931894L;

    private MOID moid = null;

    public MoAttributeList(MOID m) {
        moid = m;
        // The MOID is checked after it is stored, but a failing check throws, so no instance with
        // a null MOID escapes.
        if (moid == null || moid.isNull())
            throw new IllegalArgumentException("MOID can not be null");
    }

    public MoAttributeList(MOID m, AttributeList l) {
        // A null list is replaced by an empty one, so the superclass and the error message below
        // never see null.
        super(l == null ? (l = new AttributeList(0)) : l );
        moid = m;
        if (moid == null || moid.isNull())
            throw new IllegalArgumentException("MOID can not be null for "
                                         + "attribute set " + l.toString());
    }
  
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nMoAttributeList[" + moid.toString() + "\n");
        sb.append(toColumnString());
        return sb.toString();
    }
    
  public MOID getMOID() {
      return moid;
  }

  public String getClassname() {
      return moid.getClassname();
  }

  public String getContext() {
      return moid.getContext();
  }

  public OID getObjectId() {
      return moid.getObjectId();
  }

  public RID getResourceId() {
      return moid.getResourceId();
  }

  public AttributeList getAttributeList() {
      return this;
  }

  /**
   * Overridden because equals must include the MOID when identifying
   * a record
   */
  public boolean equals(Object o) {
    boolean res = false;
    if (o instanceof MoAttributeList) {
      MoAttributeList l = (MoAttributeList) o;
      res = l.getMOID().equals(moid);
    }
    return res;
  }
  
  /**
   * Overridden because equals must include the MOID when identifying
   * a record
   */
  public int hashCode() {
      // Consistent with equals, which compares only the MOID.
      return moid.hashCode();
  }
}
