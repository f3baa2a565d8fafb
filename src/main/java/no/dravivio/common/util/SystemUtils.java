package no.dravivio.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;

/**
 * Running commands and facts about this process.
 */
public class SystemUtils {

    /**
     * Runs the command (split at white space into its arguments, as Runtime.exec does) and waits
     * for it to end.
     * @return what the command wrote to its output and error streams, merged as it was written
     */
    public static String exec(String command) throws IOException {
        // the error stream is merged into the output, so a command cannot block on a full error pipe
        Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            throw new IOException("Interrupted while running " + command);
        }
        return out.toString();
    }

    /** @return the process id of this program */
    public static String getPID() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int at = name.indexOf('@');
        return at > 0 ? name.substring(0, at) : name;
    }
}
