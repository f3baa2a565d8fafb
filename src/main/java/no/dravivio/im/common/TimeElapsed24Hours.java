/*
 * Stores an elapsed time as seconds, built from a count or from an "hh:mm:ss" string, and prints
 * it back zero-padded as hh:mm:ss. Totals above 24 hours are folded back into range. The time
 * stays at 1 second when it is not set or when parsing fails.
 */
package no.dravivio.im.common;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 *
 * TimeElapsed (hrs:min:seconds) bounded 0 - 24:00:00 ( eg 00:04:15 = 4 min 15 sec)
 *
 */
public class TimeElapsed24Hours implements Serializable {
    static final long serialVersionUID = -5502900256258518665L;
    private static Category cat = Category.getInstance("no.dravivio.im.common.TimeElapsed24Hours");
    private  int seconds = 1;

    /** Creates a new instance of TimeElapsed24Hours */
    public TimeElapsed24Hours() {
    }

    /**
     * Constructor that bounds input to 1-24:00:00 (1 sec - 24 hrs)
     */
    public TimeElapsed24Hours(int s) {
        if (s > 0) {
            // Values above 86400 wrap to modulo 86401 plus one: 90000 gives 3599 + 1 = 3600,
            // printed as "01:00:00". Non-positive input keeps the default of 1.
            if (s > 24 * 3600) seconds = s % ((24*3600)+1) + 1;
            else seconds = s;
        }
    }

    /**
     * Constructor that bounds input to 1-24:00:00 (1 sec - 24 hrs)
     */
    public TimeElapsed24Hours(String hhmmss) {
        //hhmmss = HH:MM:SS
        try {
            // The string is read at fixed positions: hours at 0-1, minutes at 3-4 and seconds from
            // 6 on. "01:02:03" gives 3600+120+3 = 3723, and any failure logs an error and keeps 1.
            int hour = Integer.parseInt(hhmmss.substring(0,2));
            int min = Integer.parseInt(hhmmss.substring(3,5));
            int sec = Integer.parseInt(hhmmss.substring(6));
            int total = hour * 3600 + min * 60 + sec;
            if (total > 24*3600) seconds = total % ((24*3600)+1) + 1;
            else seconds = total;
        }
        catch (Exception ex) {
            cat.error("Unable to create TimeElapsed24Hours from string '" + hhmmss +"'");
        }
    }

    public int getTime() {
        return seconds;
    }

    /** Returns a string formated 'hh:mm:ss' ex. '00:03:15' */
    public String toString() {
        // Hours come from whole division and minutes from the remainder: 3723 gives 1 hour, 123/60
        // = 2 minutes and 3 seconds, printed "01:02:03". The largest wrapped value, 86400, prints
        // as "24:00:00".
        int hrs = seconds/3600;
        int min = (seconds - hrs*3600)/60;
        int sec = seconds - hrs*3600 - 60*min;
        String retval = "";
        retval += (hrs < 10) ? "0" + hrs + ":" : hrs + ":";
        retval += (min < 10) ? "0" + min + ":" : min + ":";
        retval += (sec < 10) ? "0" + sec : "" + sec;
        return retval;
    }
}
