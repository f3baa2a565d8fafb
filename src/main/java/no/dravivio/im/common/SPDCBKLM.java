package no.dravivio.im.common;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * Slot, port and DCBKLM of a termination point, written "slot/port/D.C.B.K.L.M", e.g.
 * "3/1/1.1.1.1.0.0". Made from a MOID (index "slot.port.dcbklmhex") it keeps that MOID.
 */
public class SPDCBKLM extends SPContainerId {

    private static final long serialVersionUID = 1L;

    /** Slot 0, port 0, empty DCBKLM. */
    public static final SPDCBKLM EMPTY = new SPDCBKLM();

    private final Integer slot;
    private final Integer port;
    private final DCBKLM dcbklm;
    private MOID moid;

    public SPDCBKLM() {
        this(zero, zero, new DCBKLM());
    }

    public SPDCBKLM(Integer slot, Integer port, DCBKLM dcbklm) {
        this.slot = slot;
        this.port = port;
        this.dcbklm = dcbklm;
    }

    public SPDCBKLM(SPDCBKLM other) {
        this(other.slot, other.port, other.dcbklm);
        // The copy shares the DCBKLM of the other id and keeps its MOID.
        this.moid = other.moid;
    }

    /**
     * @param m a termination point, index "slot.port.dcbklmhex"; no DCBKLM part gives an empty one
     */
    public SPDCBKLM(MOID m) {
        this(new Integer(MOIDUtil.getSlotNr(m)), new Integer(MOIDUtil.getPortNr(m)),
             MOIDUtil.getCBKLMAsString(m) == null ? new DCBKLM() : new DCBKLM(MOIDUtil.getCBKLMAsString(m)));
        // Only this constructor and the copy constructor set the MOID. Ids parsed from parts or
        // text have none.
        this.moid = m;
    }

    /**
     * @param text "slot/port/d.c.b.k.l.m"
     */
    public SPDCBKLM(String text) {
        int slash1 = text.indexOf('/');
        int slash2 = text.indexOf('/', slash1 + 1);
        this.slot = parseInt(text, 0, slash1);
        this.port = parseInt(text, slash1 + 1, slash2);
        // The part after the second slash may be dotted or hex.
        this.dcbklm = new DCBKLM(text.substring(slash2 + 1));
    }

    public Integer getSlot() {
        return slot;
    }

    public Integer getPort() {
        return port;
    }

    public ContainerId getContainerId() {
        return dcbklm;
    }

    public DCBKLM getDcbklm() {
        return dcbklm;
    }

    /**
     * @return the MOID this was made from, or null
     */
    public MOID getMOID() {
        return moid;
    }

    public SPHolder getSPHolder() {
        // A new holder is returned on each call.
        return new SPHolder(slot, port);
    }

    public int getValueD() {
        // These getters return signed bytes, so hex input above "7f" gives a negative value.
        return dcbklm.byteValue()[0];
    }

    public int getValueC() {
        return dcbklm.byteValue()[1];
    }

    public int getValueB() {
        return dcbklm.byteValue()[2];
    }

    public int getValueK() {
        return dcbklm.byteValue()[3];
    }

    public int getValueL() {
        return dcbklm.byteValue()[4];
    }

    public int getValueM() {
        return dcbklm.byteValue()[5];
    }

    public boolean isEmpty() {
        return slot.intValue() == 0 && port.intValue() == 0 && dcbklm.isEmpty();
    }

    /**
     * Orders by slot, port, then DCBKLM; the MOID is not compared.
     */
    public int compareTo(Object o) {
        SPDCBKLM other = (SPDCBKLM) o;
        int rc = slot.compareTo(other.slot);
        if (rc == 0) {
            rc = port.compareTo(other.port);
        }
        return rc == 0 ? dcbklm.compareTo(other.dcbklm) : rc;
    }

    public boolean equals(Object o) {
        // Ids made from different MOIDs are equal when their slot, port and DCBKLM match.
        return o instanceof SPDCBKLM && compareTo(o) == 0;
    }

    public int hashCode() {
        // The hash comes from the text, which leaves out the MOID, so it agrees with equals.
        return toString().hashCode();
    }

    public String toString() {
        return slot + "/" + port + "/" + dcbklm;
    }
}
