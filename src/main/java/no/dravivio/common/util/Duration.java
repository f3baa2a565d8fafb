package no.dravivio.common.util;

/**
 * A length of time in milliseconds, written like "1h 2m 3.045s".
 */
public class Duration {

    private long millis;

    public Duration(long millis) {
        this.millis = millis;
    }

    public String toString() {
        return asString(millis);
    }

    /** @return the milliseconds written as hours, minutes and seconds */
    public static String asString(long millis) {
        long s = millis / 1000;
        StringBuffer sb = new StringBuffer();
        if (s >= 3600) {
            sb.append(s / 3600).append("h ");
        }
        if (s >= 60) {
            // Minutes are shown modulo 60 once an hour has passed: 3723045 ms gives "1h 2m
            // 3.045s".
            sb.append((s / 60) % 60).append("m ");
        }
        sb.append(s % 60).append('.');
        long ms = millis % 1000;
        // Pads the milliseconds to three digits: 5 ms is written ".005".
        sb.append(ms < 10 ? "00" : ms < 100 ? "0" : "").append(ms).append('s');
        return sb.toString();
    }
}
