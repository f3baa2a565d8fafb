package no.dravivio.im.common;

import java.io.Serializable;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * A cross connect as seen from the termination points of a structure: its MOID, type and A, B and
 * protection points, with the attributes it was read from.
 */
public class XcInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MOID moid;
    /** Which of the points matched ("A", "B", "A&B", ...) and its bit mask (1 A, 2 B, 4 P). */
    private final String matchInfo;
    private final int match;
    /**
     * The type is null until setXcType is called. toString then prints "null".
     */
    private String xcType;
    private SPContainerId[] a;
    private SPContainerId[] b;
    private SPContainerId[] p;
    private AttributeList originalData;

    /**
     * @param p the protection point, or null if the cross connect is not protected
     */
    public XcInfo(MOID moid, String matchInfo, SPContainerId a, SPContainerId b, SPContainerId p, int match) {
        this.moid = moid;
        this.matchInfo = matchInfo;
        this.match = match;
        // Each point is held as an array of one, and the setters may replace it with several. A
        // null point gives an array holding null.
        this.a = new SPContainerId[] {a};
        this.b = new SPContainerId[] {b};
        // A missing protection point gives an empty array, not an array holding null.
        this.p = p == null ? new SPContainerId[0] : new SPContainerId[] {p};
    }

    public MOID getMoid() {
        return moid;
    }

    public String getXcType() {
        return xcType;
    }

    public void setXcType(String xcType) {
        this.xcType = xcType;
    }

    public SPContainerId[] getA() {
        return a;
    }

    public void setA(SPContainerId[] a) {
        this.a = a;
    }

    public SPContainerId[] getB() {
        return b;
    }

    public void setB(SPContainerId[] b) {
        this.b = b;
    }

    public SPContainerId[] getP() {
        return p;
    }

    public void setOriginalData(AttributeList originalData) {
        this.originalData = originalData;
    }

    public String toString() {
        // originalData prints as null until it is set.
        return xcType + " " + moid + " (" + matchInfo + ", " + match + ") " + originalData;
    }
}
