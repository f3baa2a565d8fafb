/*
 * Holds string keys shared by the notification list classes that implement this interface;
 * NotificationListApplicationContext, for one, uses STR_REFRRESH_WARNING as its refresh warning
 * text.
 */
package no.dravivio.client.appl.nl;

public interface NotificationListConstants {

    /**
     * Every value is "$NotificationList." followed by an upper-case key, and interface fields are
     * implicitly public, static and final.
     */
    String STR_LAST_ALARM = "$NotificationList.LAST_ALARM";

    String STR_NOTIFICATION_LIST = "$NotificationList.NOTIFICATION_LIST";

    String STR_CLEAR = "$NotificationList.CLEAR";

    /**
     * Keys ending in _DESCR pair with the base key of the same prefix, as CLEAR with CLEAR_DESCR.
     */
    String STR_CLEAR_DESCR = "$NotificationList.CLEAR_DESCR";

    String STR_CLEAR_FILTER = "$NotificationList.CLEAR_FILTER";

    String STR_CLEAR_FILTER_DESCR = "$NotificationList.CLEAR_FILTER_DESCR";

    String STR_COMMENT = "$NotificationList.COMMENT";

    String STR_COMMENT_DESCR = "$NotificationList.COMMENT_DESCR";

    /**
     * Mnemonic keys exist only for comment, acknowledge, NE scope, remove and select alarm.
     */
    String STR_COMMENT_MNEMONIC = "$NotificationList.COMMENT_MNEMONIC";

    String STR_ACK = "$NotificationList.ACK";

    String STR_ACK_DESCR = "$NotificationList.ACK_DESCR";

    String STR_ACK_MNEMONIC = "$NotificationList.ACK_MNEMONIC";

    String STR_FILTER = "$NotificationList.FILTER";

    String STR_FILTER_DESCR = "$NotificationList.FILTER_DESCR";

    String STR_GO_TO_SOURCE = "$NotificationList.GO_TO_SOURCE";

    String STR_NE_SCOPE = "$NotificationList.NE_SCOPE";

    String STR_NE_SCOPE_DESCR = "$NotificationList.NE_SCOPE_DESCR";

    String STR_NE_SCOPE_MNEMONIC = "$NotificationList.NE_SCOPE_MNEMONIC";

    String STR_REMOVE = "$NotificationList.REMOVE";

    String STR_REMOVE_DESCR = "$NotificationList.REMOVE_DESCR";

    String STR_REMOVE_MNEMONIC = "$NotificationList.REMOVE_MNEMONIC";

    String STR_SELECT_ALARM = "$NotificationList.SELECT_ALARM";

    String STR_SELECT_ALARM_DESCR = "$NotificationList.SELECT_ALARM_DESCR";

    String STR_SELECT_ALARM_MNEMONIC = "$NotificationList.SELECT_ALARM_MNEMONIC";

    String STR_SELECT_PAGE = "$NotificationList.SELECT_PAGE";

    /**
     * The constant name is spelled REFRRESH while its key text reads REFRESH; references must use
     * the name as spelled.
     */
    String STR_REFRRESH = "$NotificationList.REFRESH";

    /**
     * Serves as both name and description of the RefreshWarning action while it is shown.
     */
    String STR_REFRRESH_WARNING = "$NotificationList.REFRESH_WARNING";

    String STR_CURRENT = "$NotificationList.CURRENT";

    String STR_EVENT_TRACE = "$NotificationList.EVENT_TRACE";

    String STR_ALARM_TRACE = "$NotificationList.ALARM_TRACE";

    String STR_TOTAL_ALARMS = "$NotificationList.TOTAL_ALARMS";

    String STR_TOTAL_EVENTS = "$NotificationList.TOTAL_EVENTS";

    String STR_PROTECTION_SWITCH_TRACE = "$NotificationList.PROTECTION_SWITCH_TRACE";

    String STR_COUNT_INFO = "$NotificationList.COUNT_INFO";

    String STR_FILTERED_ONE = "$NotificationList.FILTERED_ONE";

    String STR_FILTERED_MANY = "$NotificationList.FILTERED_MANY";
}
