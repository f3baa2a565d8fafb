package no.dravivio.il.xmlrpc;

import java.io.Serializable;

/**
 * The id of an object on the device: "classId:index", with the index pattern and numbers of its
 * class when known.
 */
public class XmlRpcOID implements Serializable {

    private static final long serialVersionUID = -2338601622150431887L;

    private String objectId;
    private String oidPattern;
    private String oidNumbers;

    public XmlRpcOID(String objectId, String oidPattern, String oidNumbers) {
        this.objectId = objectId;
        this.oidPattern = oidPattern;
        this.oidNumbers = oidNumbers;
    }

    /**
     * The whole id when there is no colon: "12:3.1" gives "12", and a bare "12" gives "12".
     */
    public String getClassId() {
        int colon = objectId.indexOf(':');
        return colon == -1 ? objectId : objectId.substring(0, colon);
    }

    /**
     * The index part after the colon, or null when there is none.
     */
    public String getIndex() {
        int colon = objectId.indexOf(':');
        return colon == -1 ? null : objectId.substring(colon + 1);
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOidPattern() {
        return oidPattern;
    }

    public String getOidNumbers() {
        return oidNumbers;
    }

    /**
     * Equality and hash use only objectId. Two OIDs that differ only in pattern or numbers are
     * equal and share one slot in a set or map.
     */
    public boolean equals(Object o) {
        return o instanceof XmlRpcOID && objectId.equals(((XmlRpcOID) o).objectId);
    }

    public int hashCode() {
        return objectId.hashCode();
    }

    public String toString() {
        return objectId;
    }
}
