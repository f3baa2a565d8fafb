package no.dravivio.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Duration;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;

/**
 * Base class for doing the transformation of Notification to specified target format.
 *<p>
 * Implementation from each format should derive from this one.
 */
public abstract class NotifTransformer {
    protected static final char CSV_DEL_CHAR = ',';
    protected static final char [] CSV_CHAR_ARRAY = new char[] { CSV_DEL_CHAR };
    protected static final String CSV_DEL = new String(CSV_CHAR_ARRAY);

    /**
     * These shared SimpleDateFormat instances are not thread-safe, so concurrent transformers can
     * corrupt each other's output.
     */
    protected static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * This format shows only minutes and seconds of the epoch-offset date and is applied in the
     * JVM default time zone, so offsets other than whole hours shift these fields.
     */
    protected static SimpleDateFormat durationFormat = new SimpleDateFormat("mm'm' ss's'");

    protected static final String VAL_VAL = "val";

    private IMUtil imUtil = null;

    /**
     * Mode flag which produces raw output
     * @see #getMode()
     */
    public static final int MODE_RAW          = 0;

    /**
     * Mode flag which produces presentation output
     * @see #getMode()
     */
    public static final int MODE_PRESENTATION = 1;

    /**
     * Mode flag which produces csv output
     * @see #getMode()
     */
    public static final int MODE_CSV          = 2;

    // operational mode 0=RAW,1=PRESENTATION,2=CSV
    private int mode = MODE_RAW;

    /**
     * Constructor which sets up the given mode
     */
    public NotifTransformer(int mode) {
        this.mode = mode;
        this.imUtil = IMUtil.getInstance();
    }

    protected String getBoolean(boolean val) {
        // RAW mode prints "true" or "false", and the other modes print "yes" or "no".
        return (mode == MODE_RAW) ?  (""+val): (val ? "yes" : "no");
    }

    protected String getTime(long val) {
        // A time of 0 means unset and gives an empty string in every mode.
        if (val == 0)
            return "";
        return (mode == MODE_RAW) ? (""+val) : dateFormatter.format(new java.util.Date(val));
    }

    protected String getLayerRate(LayerRate val) {
        return (mode == MODE_RAW) ? (""+val.value()) : val.toString();
    }

    protected String getMoid(MOID val) {
        String s = null;
        if (val != null) {
            // The presentation and CSV modes resolve a readable label through IMUtil, which
            // queries the management server.
            s = (mode == MODE_RAW) ? ("" + val.toString()) : imUtil.getLabel(val);
        }
        else {
            s = "";
        }
        return s;
    }

    protected String getSeverity(Severity val) {
        return (mode == MODE_RAW) ? (""+val.value()) : val.toString();
    }

    protected String getTrend(TrendIndication val) {
        return (mode == MODE_RAW) ? (""+val.value()) : val.toString();
    }

    protected String getDuration(Duration d) {
        String s = null;
        if (mode == MODE_RAW)
            s = "" + d.longValue();
        else {
            // The whole hours are prefixed to the minutes and seconds. For example 3,725,000 ms
            // gives "1h 02m 05s"; intValue() caps the range at about 24 days.
            int v = d.intValue();
            int hours = (v / (60 * 60*1000));
            String text = durationFormat.format(new java.util.Date(v));
            s = hours + "h " + text;
        }
        return s;
    }

    protected String escape(String s) {
        // Only values that contain a comma are quoted, and embedded quote characters are not
        // doubled.
        if(s.indexOf(CSV_DEL_CHAR) != -1) {
            s = '"'+s+'"';
        }
        return s;
    }

    /**
     * Accessor to get current mode.
     *
     * @return current mode.
     * @see #MODE_PRESENTATION
     * @see #MODE_RAW
     */
    public int getMode() {
        return mode;
    }

    /**
     * Method which will try to convert from <code>Notification</code> to csv "string repr.".
     *
     * @param notif notification which should be converted
     * @return CSV notification string
     * @throws Exception any exception from parsing / encoding etc.
     */
    abstract public String toCsvString(Notification notif) throws Exception;

    /**
     * Method which will try to convert from <code>Notification</code> to xml "string repr.".
     *
     * @param notif notification which should be converted
     * @param withRateInfo whether rate information should be included
     * @return Notification xml
     * @throws Exception any exception from parsing / encoding etc.
     */
    abstract public String toXMLString(Notification notif, boolean withRateInfo) throws Exception;
}
