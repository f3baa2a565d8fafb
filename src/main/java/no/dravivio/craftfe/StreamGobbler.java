package no.dravivio.craftfe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads a stream of a started process to its end, so that the process never blocks on a full
 * pipe, and logs each line with the stream's type (e.g. "OUTPUT", "ERROR").
 */
public class StreamGobbler extends Thread {

    private static Logger log = Logger.getLogger(StreamGobbler.class);

    private InputStream is;
    private String type;

    public StreamGobbler(InputStream is, String type) {
        this.is = is;
        this.type = type;
    }

    public void run() {
        try {
            // Read with the platform's default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are logged at debug level only, but they are always read.
                log.debug(type + "> " + line);
            }
        } catch (IOException ioe) {
            // A read failure ends the thread, after which nothing reads that pipe.
            log.warn("Reading " + type + " of process failed", ioe);
        }
    }
}
