/*
 * Wraps an optional string id as a comparable, serializable object identifier. Ordering and
 * equality treat a null id differently. Two null ids compare as 0, yet equals never matches an OID
 * whose own id is null.
 */
package no.dravivio.mgt;

import java.io.Serializable;

public class OID implements Comparable, Serializable {

  static final long serialVersionUID = -9129791544977664379L;

  private String id;

  public OID() {
      this((String) null);
  }

  public OID(String id) {
      this.id = id;
  }

  /**
   * A non-OID argument throws ClassCastException. A null argument returns 1, so this OID sorts
   * after null.
   */
  public int compareTo(Object o) {
      if ( o == null)
      return 1;
      return compareTo((OID) o);
   }
  
  public int compareTo(OID oid) {
        if ( oid == null)
            return 1;

         // Compare name
         if ( id == null && oid.id == null)
            return 0;
          if ( id == null)
              return -1;
          if ( oid.id == null)
              return 1;
          return id.compareTo(oid.id);
  }
  
  /**
   * A non-OID argument gives false through the caught ClassCastException. Otherwise the result is
   * plain string equality of the ids.
   */
  public boolean equals(Object obj) {
      boolean result = false;
      if (obj == null)
          return result;
        try {
          OID toCompare = (OID)obj;

          // A null id is never equal to anything
          if (id == null)
              result = false;
          else
              result = id.equals(toCompare.id);
          
        }
        catch (ClassCastException ex) {
          result = false;
        }
      
        return result;
    }
  
  public String getId() {
      return id;
  }


  public int hashCode() {
    return id.hashCode();
  }
  
  public String toString() {
      return id;
  }

}
