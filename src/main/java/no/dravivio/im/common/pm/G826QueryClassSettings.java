package no.dravivio.im.common.pm;

/**
 * This settings class has got four read-only attributes and three constructors.
 * The attributes are "history", "interval", "includeTimeAtts", "pmclassIndex". The meanings of these
 * attributes is explained in the list below.
 * <ul>
 * <li>history
 * <br>{@link #CURRENT_VALUES} = 0 current values
 * <br>{@link #HISTORICAL_LAST} = 1 last historical 15 min interval, {@link #HISTORICAL_15M_2} = 2,
 *   {@link #HISTORICAL_15M_3} = 3, {@link #HISTORICAL_15M_4} = 4,
 *   {@link #HISTORICAL_15M_5} = 5, {@link #HISTORICAL_15M_6} = 6,
 *   {@link #HISTORICAL_15M_7} = 7, {@link #HISTORICAL_15M_8} = 8,
 *   {@link #HISTORICAL_15M_9} = 9, {@link #HISTORICAL_15M_10} = 10,
 *   {@link #HISTORICAL_15M_11} = 11, {@link #HISTORICAL_15M_12} = 12,
 *   {@link #HISTORICAL_15M_13} = 13, {@link #HISTORICAL_15M_14} = 14,
 *   {@link #HISTORICAL_15M_15} = 15, {@link #HISTORICAL_15M_16} = 16.
 *   <br>The history values are only valid together when the {@link #interval} value
 *   is {@link #INTERVAL_15M}.
 * <br>By adding the two settings {@link #includeTimeAtts} and {@link #history}, the
 * time related attributes can be retrieved. With the value true of the first,
 * the collector will return the end time of the current interval when the
 * {@link #history} is zero, or of the historical interval when it is non zero.</li>
 * <li>interval
 * <br>Valid values are:
 * <br> {@link #INTERVAL_15M} = 0 for 15 minute intervals
 * <br>{@link #INTERVAL_24H} = 1 for 24 hour intervals</li>
 * <li>includeTimeAtts A boolean value that instructs the collector to return
 * time related information for each collector or not.</li>
 * <li>pmclassIndex An integer value that contains the class index to get pm data for.
 * A pm class with multiple instances can have different time related attributes for each instance,
 * which is why this setting must be applicable on a per class index basis. If not set to a valid index,
 * ie one of the indexes defined in a pm class, the settings will be applied to all instances of this
 * class.</li></ul>
 */
public class G826QueryClassSettings
        extends PMQueryClassSettings
{

    /*=============================
     * Interval
     * ============================*/
    /** static final int containing the value for interval 15 minute values  */
    public static final int INTERVAL_15M = 0;
    /** static final int containing the value for interval 24 hour values  */
    public static final int INTERVAL_24H = 1;


    /*=============================
     * History
     * ============================*/
    /** static final int containing the value for current values */
    public static final int CURRENT_VALUES = 0;
    /** static final int containing the value for latest historical values */
    public static final int HISTORICAL_LAST = 1;
    /** static final int containing the value for second last historical values */
    public static final int HISTORICAL_15M_2 = 2;
    /** static final int containing the value for thrid last historical values */
    public static final int HISTORICAL_15M_3 = 3;
    /** static final int containing the value for fourth last historical values */
    public static final int HISTORICAL_15M_4 = 4;
    /** static final int containing the value for fifth last historical values */
    public static final int HISTORICAL_15M_5 = 5;
    /** static final int containing the value for sixth last historical values */
    public static final int HISTORICAL_15M_6 = 6;
    /** static final int containing the value for seventh last historical values */
    public static final int HISTORICAL_15M_7 = 7;
    /** static final int containing the value for eigth last historical values */
    public static final int HISTORICAL_15M_8 = 8;
    /** static final int containing the value for ninth last historical values */
    public static final int HISTORICAL_15M_9 = 9;
    /** static final int containing the value for tenth last historical values */
    public static final int HISTORICAL_15M_10 = 10;
    /** static final int containing the value for eleventh last historical values */
    public static final int HISTORICAL_15M_11 = 11;
    /** static final int containing the value for twelfth last historical values */
    public static final int HISTORICAL_15M_12 = 12;
    /**
     * History slots 13 to 16 follow the same pattern as the earlier constants.
     */
    public static final int HISTORICAL_15M_13 = 13;
    public static final int HISTORICAL_15M_14 = 14;
    public static final int HISTORICAL_15M_15 = 15;
    public static final int HISTORICAL_15M_16 = 16;
    /**
     * 0 selects 15 minute data; any other value is treated as 24 hours by getContext and
     * getCollectionContext.
     */
    private final int interval;   //0=15min, 1=24h
    private final int history;    //0=current values, and then [1 .. x] historical values
    /**
     * -1 means no class index is set, so the settings apply to all instances.
     */
    private int pmClassIndex = -1;
    private boolean includeTimeAtts = false;  //false = do not include time attributes


    /**
     * Constructor. Calls supers constructor. For specification of attributes
     * listed in this settings class,
     *   see {@link no.dravivio.im.common.pm.G826QueryClassSettings this   class javadoc}.
     * @param pmInterval Interval setting of the collector.
     * @param pmHistory History setting of the collector.
     */
    public G826QueryClassSettings(int pmInterval,
            int pmHistory)
    {
        super(CollectorConstants.G826_CLASS);
        history = pmHistory;
        interval = pmInterval;
    }

    /**
     * Constructor. Calls supers constructor. For specification of attributes
     * listed in this settings class,
     *   see {@link no.dravivio.im.common.pm.G826QueryClassSettings this   class javadoc}.
     * @param pmInterval Interval setting of the collector.
     * @param pmHistory History setting of the collector.
     * @param time Controls whether the time attributes are included  in the response or not.
     */
    public G826QueryClassSettings(int pmInterval,
            int pmHistory,
            boolean time)
    {
        super(CollectorConstants.G826_CLASS);
        history = pmHistory;
        interval = pmInterval;
        includeTimeAtts = time;
    }

    /**
     * Constructor. Calls supers constructor. For specification of attributes
     * listed in this settings class,
     *   see {@link no.dravivio.im.common.pm.G826QueryClassSettings this   class javadoc}.
     * @param pmClassIndex An integer value that contains the class index to get pm data for.
     * @param pmInterval Interval setting of the collector.
     * @param pmHistory History setting of the collector.
     * @param time Controls whether the time attributes are included  in the response or not.
     */
    public G826QueryClassSettings(int pmClassIndex, int pmInterval,
            int pmHistory,
            boolean time)
    {
        super(CollectorConstants.G826_CLASS);
        history = pmHistory;
        interval = pmInterval;
        includeTimeAtts = time;
        this.pmClassIndex = pmClassIndex;
    }

    /**
     * Returns the value as given; the constructors do not check it.
     */
    public int getInterval() {
        return interval;
    }

    /** Returns the pmClassIndex */
    public int getPmclassIndex() {
        return pmClassIndex;
    }

    public int getHistory() {
        return history;
    }

    public boolean includeTimeAtts() {
        return includeTimeAtts;
    }

    /**
     * Returns the context attribute describing current data or
     * historical data, ie "C" for current values and "I" for
     * historical, followed by "15" for the 15 minute interval
     * and "24" otherwise.
     */
    public String getContext() {
        // Any history value other than CURRENT_VALUES counts as historical.
        boolean history = false;
        if (this.history != CURRENT_VALUES) {
            history = true;
        }

        // Examples: history 0 with interval 0 gives "C15", history 3 with interval 1 gives "I24".
        String context = history ? "I" : "C";
        context += interval == INTERVAL_15M ? "15" : "24";
        return context;
    }
}
