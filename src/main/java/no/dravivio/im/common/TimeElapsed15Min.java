/*
 * Stores an elapsed time as seconds, built from a count or from an "mm:ss" string, and prints it
 * back as mm:ss. Values above 15 minutes are folded back into range. The time stays at 1 second
 * when it is not set or cannot be parsed.
 */
package no.dravivio.im.common;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 *
 * TimeElapsed (minutes:seconds) bounded 0 - 15:00 ( eg 04:15 = 4 min 15 sec)
 *
 */
public class TimeElapsed15Min implements Serializable {
    static final long serialVersionUID = -6447824766575647410L;
    private static Category cat = Category.getInstance("no.dravivio.im.common.TimeElapsed15Min");
    private  int seconds = 1;

    /** Creates a new instance of TimeElapsed15Min */
    public TimeElapsed15Min() {
    }

    public TimeElapsed15Min(int s) {
        if (s > 0) {
            // Values above 900 wrap to modulo 901 plus one: 1000 gives 1000 % 901 + 1 = 100, shown
            // as "01:40". Zero or negative input keeps the default of 1.
            if (s > 15 * 60) seconds = s % ((15*60)+1) + 1;
            else seconds = s;
        }
    }

    public TimeElapsed15Min(String mmss) {
        //mmss = MM:SS
        try {
            // Minutes come from positions 0-1 and seconds from position 3 on: "04:15" gives
            // 4*60+15 = 255. On any failure the error is logged and seconds stays 1.
            int min = Integer.parseInt(mmss.substring(0,2));
            int sec = Integer.parseInt(mmss.substring(3));
            int total = min * 60 + sec;
            if (total > 15*60) seconds = total % ((15*60)+1) + 1;
            else seconds = total;
        }
        catch (Exception ex) {
            cat.error("Unable to create TimeElapsed15Min from string '" + mmss +"'");
        }
    }

    public int getTime() {
        return seconds;
    }

    /** Returns a string formated 'mm:ss' ex. '03:15' */
    public String toString() {
        // 255 splits into 4 minutes and 15 seconds, printed as "04:15". The largest wrapped value,
        // 900, prints as "15:00".
        int min = seconds/60;
        int sec = seconds - 60*min;
        String retval = "";
        retval += (min < 10) ? "0" + min + ":" : min + ":";
        retval += (sec < 10) ? "0" + sec : "" + sec;
        return retval;
    }


}
