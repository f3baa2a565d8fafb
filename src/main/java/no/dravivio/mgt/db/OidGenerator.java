package no.dravivio.mgt.db;

/**
 * OID generator based on the current time and a sequence number.
 */
public class OidGenerator {

    private static long lastTime = 0;
    private static long lastSeq = 0;
    private static OidGenerator instance = null;

    private OidGenerator() {
        lastTime = System.currentTimeMillis();
    }

    // Singleton
    public synchronized static OidGenerator getInstance() {
        // Synchronized so only one generator exists; the counters are static and shared anyway.
        if ( instance == null ) instance = new OidGenerator();

        return instance;
    }

    /**
     * Ids are "oid:<millis>_<seq>"; two calls in the same millisecond give e.g. oid:1000_0 and
     * oid:1000_1, and the sequence restarts at 0 when the clock moves on.
     */
    public synchronized String getOid() {
        long current = System.currentTimeMillis();

        if ( current == lastTime ) {
            lastSeq++; // Next in sequence - keep time
        } else {
            lastTime = current; // Renew time, reset seq
            lastSeq = 0;
        }

        String retval = new String( "oid:" + current + "_" + lastSeq );

        return retval;
    }
}
