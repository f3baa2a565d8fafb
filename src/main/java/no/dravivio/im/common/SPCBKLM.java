/*
 * Holds the slot, port and five-byte CBKLM of a point, built from the three parts, from a MOID or
 * from "slot/port/c.b.k.l.m" text. Instances order by slot, then port, then CBKLM. Equality rests
 * on that order, and the hash on the printed text, so objects that are equal also print alike.
 */
package no.dravivio.im.common;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * Slot, port and CBKLM of a termination point, written "slot/port/C.B.K.L.M", e.g. "1/03/1.2.1.0.0".
 */
public class SPCBKLM extends SPContainerId {

    private static final long serialVersionUID = 1L;

    private final Integer slot;
    private final Integer port;
    private final CBKLM cbklm;

    public SPCBKLM(Integer slot, Integer port, CBKLM cbklm) {
        this.slot = slot;
        this.port = port;
        this.cbklm = cbklm;
    }

    /**
     * @param m a MOID with index "slot.port.c.b.k.l.m"
     */
    public SPCBKLM(MOID m) {
        // A MOID without a CBKLM string gets an all-zero CBKLM, so a MOID with slot 0 and port 0
        // counts as empty.
        this(new Integer(MOIDUtil.getSlotNr(m)), new Integer(MOIDUtil.getPortNr(m)),
             MOIDUtil.getCBKLMAsString(m) == null ? new CBKLM() : new CBKLM(MOIDUtil.getCBKLMAsString(m)));
    }

    /**
     * @param text "slot/port/c.b.k.l.m"
     */
    public SPCBKLM(String text) {
        int slash1 = text.indexOf('/');
        // The second slash is searched after the first: for "1/03/1.2.1.0.0", slash1 is 1 and
        // slash2 is 4, so the port comes from "03" and the CBKLM from "1.2.1.0.0".
        int slash2 = text.indexOf('/', slash1 + 1);
        this.slot = parseInt(text, 0, slash1);
        this.port = parseInt(text, slash1 + 1, slash2);
        // The CBKLM text is read as up to five dot-separated numbers, and any not given are zero.
        this.cbklm = new CBKLM(text.substring(slash2 + 1));
    }

    public Integer getSlot() {
        return slot;
    }

    public Integer getPort() {
        return port;
    }

    public ContainerId getContainerId() {
        return cbklm;
    }

    public boolean isEmpty() {
        return slot.intValue() == 0 && port.intValue() == 0 && cbklm.isEmpty();
    }

    public int compareTo(Object o) {
        SPCBKLM other = (SPCBKLM) o;
        int rc = slot.compareTo(other.slot);
        if (rc == 0) {
            rc = port.compareTo(other.port);
        }
        // CBKLMs compare byte by byte, then by length.
        return rc == 0 ? cbklm.compareTo(other.cbklm) : rc;
    }

    public boolean equals(Object o) {
        return o instanceof SPCBKLM && compareTo(o) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return slot + "/" + port + "/" + cbklm;
    }
}
