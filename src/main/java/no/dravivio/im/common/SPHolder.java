/*
 * Holds a slot and port as plain ints and orders holders by slot, then port, so lists of them can
 * be sorted. Equality, hashing and ordering all look only at these two values.
 */
package no.dravivio.im.common;

import java.io.Serializable;

/**
 * Container-class for Slot/Port (slot.port). 
 * Used for Holding Slot and Port in a single class, implements comparable for sorting it's list.
 *
 */
public class SPHolder implements Comparable, Serializable {
    private static final long serialVersionUID = -7619074128788804504L;
    private int slot = -1, port = -1;

    public SPHolder( int slot, int port ) {
        this.slot = slot;
        this.port = port;
    }
    public SPHolder(Integer slot, Integer port) {
        this(slot.intValue(), port.intValue());
    }
    public int getPort() {
        return port;
    }

    public int getSlot() {
        return slot;
    }
  
    public boolean equals( Object o ) {
  	boolean res = false;
        if( o instanceof SPHolder ) {
    	    SPHolder sph = (SPHolder) o;
    	    res = ( sph.getSlot() == slot && sph.getPort() == port );
        }
        return res;
    }
    
    public int hashCode() {
  	// Equal holders always share a hash, but different pairs with the same difference do too, such
  	// as 3.1 and 5.3, which both give 2.
  	return slot - port;
    }
    
    public String toString() {
  	return slot + "." + port;
    }
    
    public int compareTo( Object o ) {
        int rc = -666;
        if( o instanceof SPHolder ) {
            SPHolder other = (SPHolder) o;
            // The sign of the difference decides the order: slot 2 against slot 5 gives -3, so
            // this holder sorts first. Only equal slots go on to compare ports.
            rc = slot - other.slot;
            if(0 == rc ) {
                rc = port - other.port;
            }
        }
        return rc;
    }
}
