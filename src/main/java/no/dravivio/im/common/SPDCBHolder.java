/*
 * Value snapshot of the slot, port, DCB hex string and MOID taken from an SPDCBKLM, with equality
 * on slot, port and DCB, and a descending sort order.
 */
package no.dravivio.im.common;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * One single object keeping track of slot, port, DCB number
 */
public class SPDCBHolder implements Comparable<SPDCBHolder>, Serializable {

    private static final long serialVersionUID = 7828622967093940247L;
    private int slot;
    private int port;
    private String dcb;
    private MOID moid;

    /**
     * Slot, port and DCBKLM must each be present; a missing one raises IllegalArgumentException
     * naming it, and the DCB is stored in its hex string form.
     */
    public static SPDCBHolder create(SPDCBKLM spdcbklm) {
        Integer slot = spdcbklm.getSlot();
        if(slot == null) {
            throw new IllegalArgumentException("The provided SPDCBKLM does not contain any slot information");
        }
        Integer port = spdcbklm.getPort();
        if(port == null) {
            throw new IllegalArgumentException("The provided SPDCBKLM does not contain any port information");
        }
        DCBKLM dcbklm = spdcbklm.getDcbklm();
        if(dcbklm == null) {
            throw new IllegalArgumentException("The provided SPDCBKLM does not contain any DCBKLM information");
        }
        return new SPDCBHolder(slot, port, dcbklm.toDCBHexString(), spdcbklm.getMOID());
    }

    private SPDCBHolder(int slot, int port, String dcb, MOID moid) {
        this.slot = slot;
        this.port = port;
        this.dcb = dcb;
        this.moid = moid;
    }

    public MOID getMoid() {
        return moid;
    }

    public int getSlot() {
        return slot;
    }

    public int getPort() {
        return port;
    }

    public String getDCBHexString() {
        return dcb;
    }

    /**
     * moid is left out here and in equals, so holders that differ only in MOID are equal and hash
     * alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dcb == null) ? 0 : dcb.hashCode());
        result = prime * result + port;
        result = prime * result + slot;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SPDCBHolder other = (SPDCBHolder) obj;
        if (slot != other.slot)
            return false;
        if (port != other.port)
            return false;
        if (dcb == null) {
            if (other.dcb != null)
                return false;
        } else if (!dcb.equals(other.dcb))
            return false;
        return true;
    }

    // sorted by descending slot number and descending port number and dcb number
    public int compareTo(SPDCBHolder other) {
        // Subtracting this from other sorts in descending order: slot 5 compared with slot 3 gives
        // 3 - 5 = -2, so slot 5 comes first; ties go to port, then to the DCB strings compared in
        // reverse.
        int rc = -1;
        rc = other.slot - slot;
        if(0 == rc) {
            rc = other.port - port;
            if(0 == rc) {
                return other.dcb.compareTo(dcb);
            }
        }
        return rc;
    }

    public String toString() {
        // Dotted slot.port.dcb form; e.g. slot 1, port 4 and DCB string "x" give 1.4.x.
        return slot + "." + port + "." + dcb;
    }

}
