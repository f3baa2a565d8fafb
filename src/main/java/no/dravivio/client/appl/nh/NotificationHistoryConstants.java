/*
 * Translation keys for the notification history screens; each is resolved through
 * TranslationManager.getString or getFormattedString rather than shown as it stands.
 */
package no.dravivio.client.appl.nh;

/**
 * Constants for this package
 */
public interface NotificationHistoryConstants
{

    /**
     * The translated texts of STR_ALARMS, STR_EVENTS and STR_PROTECTION_SWITCHES are also the
     * names QueryOperation uses to fetch containers from the window, and their lower-cased form is
     * the type word in its progress text.
     */
    public static final String STR_ALARMS = "$NotificationHistory.ALARMS";

    public static final String STR_EVENTS = "$NotificationHistory.EVENTS";

    public static final String STR_PROTECTION_SWITCHES = "$NotificationHistory.PROTECTION_SWITCHES";

    public static final String STR_HISTORY = "$NotificationHistory.HISTORY";

    public static final String STR_EMPTY_DEFAULT_FILTER = "$NotificationHistory.EMPTY_DEFAULT_FILTER";

    public static final String STR_DUPLICATE = "$NotificationHistory.DUPLICATE";

    public static final String STR_PRESS_REFRESH_TO_GET_HISTORY = "$NotificationHistory.PRESS_REFRESH_TO_GET_HISTORY";

    public static final String STR_SELECT_FILTER_TO_GET_HISTORY = "$NotificationHistory.SELECT_FILTER_TO_GET_HISTORY";

    public static final String STR_OPERATION_CANCELLED = "$NotificationHistory.OPERATION_CANCELLED";

    public static final String STR_CAN_NOT_READ_DATATYPE = "$NotificationHistory.CAN_NOT_READ_DATATYPE";

    public static final String STR_A_FILE_WITH_THE_NAME_IS_OPEN = "$NotificationHistory.A_FILE_WITH_THE_NAME_IS_OPEN";

    public static final String STR_UNABLE_TO_LOAD_FILE = "$NotificationHistory.UNABLE_TO_LOAD_FILE";

    public static final String STR_MAIN_XML_NOT_RECOGNIZED1 = "$NotificationHistory.MAIN_XML_NOT_RECOGNIZED1";

    public static final String STR_MAIN_XML_NOT_RECOGNIZED2 = "$NotificationHistory.MAIN_XML_NOT_RECOGNIZED2";

    /**
     * Status text set when a history query starts.
     */
    public static final String STR_LOADING_HISTORY = "$NotificationHistory.LOADING_HISTORY";

    /**
     * Formatted with two arguments: the count loaded so far and the lower-cased type name.
     */
    public static final String STR_SO_FAR = "$NotificationHistory.SO_FAR";

    public static final String STR_QUERY_ERROR = "$NotificationHistory.QUERY_ERROR";

    /**
     * Message for the exception dialog shown when a history query throws.
     */
    public static final String STR_COULD_NOT_GET_HISTORY = "$NotificationHistory.COULD_NOT_GET_HISTORY";

}
