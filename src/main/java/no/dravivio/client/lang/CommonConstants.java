/*
 * Declares symbolic text keys as string constants, grouped by use: command names, short
 * descriptions with mnemonics, panel labels, menus, messages, dialog options and date/time
 * formats. Most values are the field name with STR_ dropped and a leading $ added, e.g. STR_CUT is
 * "$CUT". Code passes the value, not the field name, around, so the few fields whose value differs
 * from their name matter when matching keys. Fields in an interface are implicitly public static
 * final, and as compile-time constants they are copied into every class that reads them, so
 * changing a value needs those classes recompiled.
 */
package no.dravivio.client.lang;

/**
 * <p>The CommonConstants defines symbols that can translated into strings tailored for the current
 * locale.</p>
 */
public interface CommonConstants {
    /**
     * Basic command names; many have description and mnemonic keys further down sharing the same
     * stem, e.g. "$CUT" with "$CUT_DESCR" and "$CUT_MNEMONIC".
     */
    public final static String STR_CUT = "$CUT";
    public final static String STR_COPY = "$COPY";
    public final static String STR_PASTE = "$PASTE";
    public final static String STR_DELETE = "$DELETE";
    public final static String STR_SAVE = "$SAVE";
    /**
     * The field name has no underscore but the key is "$SAVE_AS", the same stem used by
     * STR_SAVE_AS_DESCR and STR_SAVE_AS_MNEMONIC.
     */
    public final static String STR_SAVEAS = "$SAVE_AS";
    public final static String STR_OPEN = "$OPEN";
    public final static String STR_CLOSE = "$CLOSE";
    public final static String STR_EXIT = "$EXIT";
    public final static String STR_NEW = "$NEW";
    public final static String STR_UNDO = "$UNDO";
    public final static String STR_REDO = "$REDO";
    public final static String STR_RECENT = "$RECENT";
    public final static String STR_NO_ITEMS_AVAILABLE = "$NO_ITEMS_AVAILABLE";
    public final static String STR_SELECT_ALL = "$SELECT_ALL";
    public final static String STR_CLEAR_SELECTION = "$CLEAR_SELECTION";
    public final static String STR_CLEAR_ALL = "$CLEAR_ALL";
    public final static String STR_INVERT_SELECTION = "$INVERT_SELECTION";
    public final static String STR_CELL_MODE = "$CELL_MODE";
    public final static String STR_ONLINE_HELP = "$ONLINE_HELP";
    public final static String STR_ABOUT = "$ABOUT";
    public final static String STR_TOOLBARS = "$TOOLBARS";
    public final static String STR_LOCK_THE_TOOLBARS = "$LOCK_THE_TOOLBARS";
    public final static String STR_LABELS = "$LABELS";
    public final static String STR_STANDARD_BUTTONS = "$STANDARD_BUTTONS";
    public final static String STR_STATUS_BAR = "$STATUS_BAR";
    public final static String STR_ALARMS_AND_EVENTS = "$ALARMS_AND_EVENTS";
    public final static String STR_RELEASE_NOTES = "$RELEASE_NOTES";
    public final static String STR_WEB = "$WEB";
    public final static String STR_STOP = "$STOP";
    public final static String STR_REFRESH = "$REFRESH";
    public final static String STR_HOME = "$HOME";
    public final static String STR_UP = "$UP";
    public final static String STR_ADD = "$ADD";
    public final static String STR_BACK = "$BACK";
    public final static String STR_FORWARD = "$FORWARD";
    public final static String STR_FAVORITES = "$FAVORITES";
    public final static String STR_SELECT = "$SELECT";
    public final static String STR_FILTER = "$FILTER";
    public final static String STR_PRINT = "$PRINT";
    public final static String STR_REVERT = "$REVERT";
    public final static String STR_CONTENT_PANE = "$CONTENT_PANE";
    public final static String STR_MENU = "$MENU";
    public final static String STR_ZOOM = "$ZOOM";
    public final static String STR_NAVIGATION = "$NAVIGATION";
    public final static String STR_STANDARD = "$STANDARD";
    public final static String STR_IP = "$IP";
    public final static String STR_NAME = "$NAME";
    public final static String STR_ZOOM_IN = "$ZOOM_IN";
    public final static String STR_ZOOM_OUT = "$ZOOM_OUT";
    public final static String STR_NO_ZOOM = "$NO_ZOOM";
    public final static String STR_EXPLORE = "$EXPLORE";
    public final static String STR_OPEN_IN_NEW_WINDOW = "$OPEN_IN_NEW_WINDOW";
    public final static String STR_EXPORT = "$EXPORT";
    public final static String STR_TOOLS = "$TOOLS";
    /**
     * A mnemonic key placed among the names; it has no description partner.
     */
    public final static String STR_TOOLS_MNEMONIC = "$TOOLS_MNEMONIC";
    /**
     * The key omits the FILTER part of the field name and is "$CLICK_TO_EDIT", so any text for
     * this field must be stored under that shorter key.
     */
    public final static String STR_CLICK_TO_EDIT_FILTER = "$CLICK_TO_EDIT";

    //Short descriptions
    public final static String STR_OPEN_DESCR = "$OPEN_DESCR";
    /**
     * From here keys mostly come in pairs, the _DESCR key first and the _MNEMONIC key second, both
     * built on the stem of a command name above.
     */
    public final static String STR_OPEN_MNEMONIC = "$OPEN_MNEMONIC";
    public final static String STR_CUT_DESCR = "$CUT_DESCR";
    public final static String STR_CUT_MNEMONIC = "$CUT_MNEMONIC";
    public final static String STR_CLOSE_DESCR = "$CLOSE_DESCR";
    public final static String STR_CLOSE_MNEMONIC = "$CLOSE_MNEMONIC";
    public final static String STR_EXIT_DESCR = "$EXIT_DESCR";
    public final static String STR_EXIT_MNEMONIC = "$EXIT_MNEMONIC";
    public final static String STR_DELETE_DESCR = "$DELETE_DESCR";
    public final static String STR_DELETE_MNEMONIC = "$DELETE_MNEMONIC";
    public final static String STR_ADD_DESCR = "$ADD_DESCR";
    public final static String STR_ADD_MNEMONIC = "$ADD_MNEMONIC";
    public final static String STR_NEW_DESCR = "$NEW_DESCR";
    public final static String STR_NEW_MNEMONIC = "$NEW_MNEMONIC";
    public final static String STR_PASTE_DESCR = "$PASTE_DESCR";
    public final static String STR_PASTE_MNEMONIC = "$PASTE_MNEMONIC";
    public final static String STR_SAVE_DESCR = "$SAVE_DESCR";
    public final static String STR_SAVE_MNEMONIC = "$SAVE_MNEMONIC";
    public final static String STR_SAVE_AS_DESCR = "$SAVE_AS_DESCR";
    public final static String STR_SAVE_AS_MNEMONIC = "$SAVE_AS_MNEMONIC";
    public final static String STR_UNDO_DESCR = "$UNDO_DESCR";
    public final static String STR_UNDO_MNEMONIC = "$UNDO_MNEMONIC";
    public final static String STR_REDO_DESCR = "$REDO_DESCR";
    public final static String STR_REDO_MNEMONIC = "$REDO_MNEMONIC";
    public final static String STR_CELL_MODE_DESCR = "$CELL_MODE_DESCR";
    public final static String STR_CELL_MODE_MNEMONIC = "$CELL_MODE_MNEMONIC";
    public final static String STR_REVERT_DESCR = "$REVERT_DESCR";
    public final static String STR_REVERT_MNEMONIC = "$REVERT_MNEMONIC";
    public final static String STR_SELECT_ALL_DESCR = "$SELECT_ALL_DESCR";
    public final static String STR_SELECT_ALL_MNEMONIC = "$SELECT_ALL_MNEMONIC";
    public final static String STR_CLEAR_SELECTION_DESCR = "$CLEAR_SELECTION_DESCR";
    public final static String STR_CLEAR_SELECTION_MNEMONIC = "$CLEAR_SELECTION_MNEMONIC";
    public final static String STR_INVERT_SELECTION_DESCR = "$INVERT_SELECTION_DESCR";
    public final static String STR_INVERT_SELECTION_MNEMONIC = "$INVERT_SELECTION_MNEMONIC";
    public final static String STR_ONLINE_HELP_DESCR = "$ONLINE_HELP_DESCR";
    public final static String STR_ONLINE_HELP_MNEMONIC = "$ONLINE_HELP_MNEMONIC";
    /**
     * Refresh has two description and mnemonic pairs, one for tables and one for views, and no
     * plain "$REFRESH_DESCR" key.
     */
    public final static String STR_REFRESH_TABLE_DESCR = "$REFRESH_TABLE_DESCR";
    public final static String STR_REFRESH_TABLE_MNEMONIC = "$REFRESH_TABLE_MNEMONIC";
    public final static String STR_REFRESH_VIEW_DESCR = "$REFRESH_VIEW_DESCR";
    public final static String STR_REFRESH_VIEW_MNEMONIC = "$REFRESH_VIEW_MNEMONIC";
    public final static String STR_STOP_DESCR = "$STOP_DESCR";
    public final static String STR_STOP_MNEMONIC = "$STOP_MNEMONIC";
    /**
     * The description key carries TABLE but its mnemonic partner does not, so the two do not share
     * a stem: "$PRINT_TABLE_DESCR" against "$PRINT_MNEMONIC".
     */
    public final static String STR_PRINT_TABLE_DESCR = "$PRINT_TABLE_DESCR";
    public final static String STR_PRINT_MNEMONIC = "$PRINT_MNEMONIC";
    public final static String STR_FILTER_DESCR = "$FILTER_DESCR";
    public final static String STR_FILTER_MNEMONIC = "$FILTER_MNEMONIC";
    public final static String STR_FORWARD_DESCR = "$FORWARD_DESCR";
    public final static String STR_FORWARD_MNEMONIC = "$FORWARD_MNEMONIC";
    public final static String STR_BACK_DESCR = "$BACK_DESCR";
    public final static String STR_BACK_MNEMONIC = "$BACK_MNEMONIC";
    /**
     * Uses the suffix _DESC rather than _DESCR in both field and key, and has no mnemonic partner.
     */
    public final static String STR_RECENT_PAGES_DESC = "$RECENT_PAGES_DESC";

    public final static String STR_HOME_DESCR="$HOME_DESCR";
    public final static String STR_HOME_MNEMONIC="$HOME_MNEMONIC";
    public final static String STR_COPY_DESCR="$COPY_DESCR";
    public final static String STR_COPY_MNEMONIC="$COPY_MNEMONIC";
    public final static String STR_ZOOM_IN_DESCR="$ZOOM_IN_DESCR";
    public final static String STR_ZOOM_IN_MNEMONIC="$ZOOM_IN_MNEMONIC";
    public final static String STR_ZOOM_OUT_DESCR="$ZOOM_OUT_DESCR";
    public final static String STR_ZOOM_OUT_MNEMONIC="$ZOOM_OUT_MNEMONIC";
    public final static String STR_NO_ZOOM_DESCR="$NO_ZOOM_DESCR";
    public final static String STR_NO_ZOOM_MNEMONIC="$NO_ZOOM_MNEMONIC";
    public final static String STR_CONTENT_PANE_DESCR="$CONTENT_PANE_DESCR";
    public final static String STR_CONTENT_PANE_MNEMONIC="$CONTENT_PANE_MNEMONIC";
    public final static String STR_EXPLORE_DESCR="$EXPLORE_DESCR";
    public final static String STR_EXPLORE_MNEMONIC="$EXPLORE_MNEMONIC";
    /**
     * Two extra explore mnemonics that have no matching _DESCR key.
     */
    public final static String STR_EXPLORE_ATTR_MNEMONIC = "$EXPLORE_ATTR_MNEMONIC";
    public final static String STR_EXPLORE_OBJECT_MNEMONIC = "$EXPLORE_OBJECT_MNEMONIC";

    public final static String STR_OPEN_IN_NEW_WINDOW_DESCR="$OPEN_IN_NEW_WINDOW_DESCR";
    public final static String STR_OPEN_IN_NEW_WINDOW_MNEMONIC="$OPEN_IN_NEW_WINDOW_MNEMONIC";
    /**
     * A further mnemonic for the open-in-new-window command that has no matching _DESCR key.
     */
    public final static String STR_OPEN_IN_NEW_WINDOW_ATTR_MNEMONIC = "$OPEN_IN_NEW_WINDOW_ATTR_MNEMONIC";

    //Waiting dialog constants
    public final static String STR_PLEASE_WAIT_WHILE_LOADING_DATA = "$PLEASE_WAIT_WHILE_LOADING_DATA";

    //Panel Labels
    public final static String STR_OK = "$OK";
    /**
     * These panel label keys are distinct from the dialog option keys further down, e.g. "$CANCEL"
     * against "$DIALOGOPTION_CANCEL", so the two can carry different texts.
     */
    public final static String STR_CANCEL = "$CANCEL";
    public final static String STR_READY = "$READY";
    public final static String STR_NETWORK_ELEMENT = "$NETWORK_ELEMENT";
    public final static String STR_NETWORK_ELEMENT_MENU = "$NETWORK_ELEMENT_MENU";
    public final static String STR_NETWORK_ELEMENT_MENU_MNEMONIC = "$NETWORK_ELEMENT_MENU_MNEMONIC";
    public final static String STR_PORT = "$PORT";
    public final static String STR_TYPE = "$TYPE";

    //Menu
    public final static String STR_FILE = "$FILE";
    /**
     * Menu names pair with a _MNEMONIC key but have no _DESCR key.
     */
    public final static String STR_FILE_MNEMONIC = "$FILE_MNEMONIC";
    public final static String STR_EDIT = "$EDIT";
    public final static String STR_EDIT_MNEMONIC = "$EDIT_MNEMONIC";
    public final static String STR_VIEW = "$VIEW";
    public final static String STR_VIEW_MNEMONIC = "$VIEW_MNEMONIC";

    public final static String STR_SEARCH = "$SEARCH";
    public final static String STR_SEARCH_NOW = "$SEARCH_NOW";

    public final static String STR_CONTENT = "$CONTENT";

    public final static String STR_FILTER_CLICK_MSG = "$FILTER_CLICK_MSG";

    public final static String STR_LAYER_1 = "$LAYER_1";
    public final static String STR_LAYER_2 = "$LAYER_2";

    public final static String STR_LOADING_PORTS_MSG = "$LOADING_PORTS_MSG";
    public final static String STR_SAVE_MSG = "$SAVE_MSG";
    public final static String STR_WAIT_MSG = "$WAIT_MSG";
    public final static String STR_NO_ITEMS_MSG = "$NO_ITEMS_MSG";

    //Dialog options
    public final static String STR_DIALOGOPTION_YES = "$DIALOGOPTION_YES";
    /**
     * Separate keys from the panel labels "$OK" and "$CANCEL"; the two sets share no value.
     */
    public final static String STR_DIALOGOPTION_NO = "$DIALOGOPTION_NO";
    public final static String STR_DIALOGOPTION_CANCEL = "$DIALOGOPTION_CANCEL";
    public final static String STR_DIALOGOPTION_OK = "$DIALOGOPTION_OK";

    //Date/Time Format
    public final static String STR_DATE_TIME_FORMAT = "$DATE_TIME_FORMAT";
    /**
     * These keys name format texts and are not date patterns themselves; the _NS variant is a
     * separate key and is looked up on its own.
     */
    public final static String STR_DATE_TIME_FORMAT_NS = "$DATE_TIME_FORMAT_NS";

    //Item selected
    public final static String STR_ITEMS_SELECTED = "$ITEMS_SELECTED";
    /**
     * Singular and plural forms are separate keys, e.g. "$ITEM_SELECTED" and "$ITEMS_SELECTED", so
     * choosing one by count falls to the code that uses them.
     */
    public final static String STR_ITEM_SELECTED = "$ITEM_SELECTED";
    public final static String STR_ITEM_IN_LIST = "$ITEM_IN_LIST";
    public final static String STR_ITEMS_IN_LIST = "$ITEMS_IN_LIST";
    public final static String STR_MAXIMUM_ROWS = "$MAXIMUM_ROWS";

    //Others
    public final static String STR_DONE = "$DONE";
    /**
     * The field lacks the STR_ prefix, but its key still follows the usual pattern.
     */
    public final static String UNTITLED_XML_FILE = "$UNTITLED_XML_FILE";
    /**
     * The field name has a double underscore but the key has a single one:
     * "$SEE_LOG_FOR_MORE_DETAILS".
     */
    public final static String STR_SEE_LOG_FOR__MORE_DETAILS = "$SEE_LOG_FOR_MORE_DETAILS";
    public final static String STR_UNTITLED = "$UNTITLED";
    public final static String STR_PROPERTIES = "$PROPERTIES";
    /**
     * Like STR_RECENT_PAGES_DESC, this uses _DESC rather than _DESCR in both field and key.
     */
    public final static String STR_PROPERTIES_DESC = "$PROPERTIES_DESC";
    public final static String STR_PROPERTIES_MNEMONIC = "$PROPERTIES_MNEMONIC";

    public final static String STR_ADDRESS = "$ADDRESS";
    public final static String STR_ICON = "$ICON";
    public final static String STR_DESCRIPTION = "$DESCRIPTION";

    public final static String STR_QUERY_ERROR = "$QUERY_ERROR";
    public final static String STR_UNABLE_TO_LOAD_ITEMS = "$UNABLE_TO_LOAD_ITEMS";

    public final static String STR_PANELS_WINDOW_TEMPLATE = "$PANELS_WINDOW_TEMPLATE";

    public final static String STR_DO_YOU_WANT_TO_SAVE_CHANGES = "$DO_YOU_WANT_TO_SAVE_CHANGES";

    public final static String STR_FILE_NOT_FOUND = "$FILE_NOT_FOUND";
    public final static String STR_UNABLE_TO_SAVE_CHANGES = "$UNABLE_TO_SAVE_CHANGES";

    public final static String STR_THE_PAGE_CANNOT_BE_DISPLAYED = "$THE_PAGE_CANNOT_BE_DISPLAYED";
    public final static String STR_PAGE_UNAVAILABLE = "$PAGE_UNAVAILABLE";

    /**
     * Writing "public static final" here instead of "public final static" changes nothing;
     * modifier order has no effect in Java.
     */
    public static final String STR_VERIFY_ADDRESS = "$VERIFY_ADDRESS";
    public static final String STR_SHOW_LOG = "$SHOW_LOG";

    /**
     * Distinct from STR_FORWARD and STR_BACK above, so the same idea can carry different texts in
     * different places.
     */
    public static final String STR_NEXT = "$NEXT";
    public static final String STR_PREVIOUS = "$PREVIOUS";

    public static final String STR_DEFAULT = "$DEFAULT";

    //Panel title date/time format
    public static final String STR_DATE_TIME_PANEL_FORMAT = "$DATE_TIME_PANEL_FORMAT";

    //Filter date/time format
    public static final String STR_DATE_TIME_FILTER_FORMAT = "$DATE_TIME_FILTER_FORMAT";
    /**
     * A separate key for a shorter filter format, looked up on its own rather than derived from
     * "$DATE_TIME_FILTER_FORMAT".
     */
    public static final String STR_DATE_TIME_FILTER_FORMAT_SHORT = "$DATE_TIME_FILTER_FORMAT_SHORT";

    /**
     * New keys follow the same form: a STR_ field whose value is its stem with a leading $.
     */
    public static final String STR_GUEST_USER_FEATURE = "$GUEST_USER_FEATURE";
}
