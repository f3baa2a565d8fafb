package no.dravivio.mgt.notification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import no.dravivio.common.Globals;

/**
 * Note: The synchronization is only at md-level.
 *
 */

public class SequenceNumberGenerator {

    /**
     * The file holds the upper bound of the numbers handed out so far, and is read once per block
     * of POOL_SIZE numbers.
     */
    public static final File SEQ_FILE = new File(Globals.getUserDataDir(), "seqnum.bin");

    private static SequenceNumberGenerator INSTANCE = null;
    private long seqNum = 0;
    private final long POOL_SIZE = 10000;
    private long seqIdPool = 0;

    public static synchronized SequenceNumberGenerator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SequenceNumberGenerator();
        }
        return INSTANCE;
    }

    /**
     * Generates an access sequence number that persists through VM-restart.
     * Access is synchronized since more than one thread uses this.
     *
     * @return a long-value representing an unique incremented sequence-number
     */
    public synchronized long getSequnceNumber() {

        // The file is read only when the pool is used up, so a restart skips whatever was left of
        // the last block.
        if (seqIdPool == 0) {

            //we have finished the pool
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(SEQ_FILE));
                seqNum = in.readLong();
                in.close();
            } catch (Exception e) {
                // If the file is missing or cannot be read, the current time in milliseconds is
                // used as the starting point instead.
                seqNum = System.currentTimeMillis();
            }

            // The bound is written before any number from the block is given out, so after a
            // restart the next block starts above every number issued before.
            write(seqNum + POOL_SIZE);
            seqIdPool = POOL_SIZE;
        }
        // Example: if the file holds 50000, 50010000 is written back and this call returns 50001.
        seqNum++;
        seqIdPool--;
        return seqNum;
    }

    private void write(long n) {
        try {
            // Failures to write are ignored, so numbers can repeat after a restart if the file is
            // never updated.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(SEQ_FILE));
            out.writeLong(n);
            out.close();
        } catch (Exception e) {
        }
    }

}
