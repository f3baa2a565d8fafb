/*
 * Text keys for the log viewer, each prefixed with "$LogViewer."; LogViewer resolves some of them
 * through TranslationManager.getString.
 */
package no.dravivio.client.appl.logviewer;

/**
 * The constants used in the logging system.
 */
public interface LogViewerConstants {
  /**
   * Same values as LogViewer's private TITLE and CURRENT constants.
   */
  public static final String STR_TITLE                          = "$LogViewer.TITLE";
  public static final String STR_CURRENT                        = "$LogViewer.CURRENT";

  /**
   * The five category keys, in the order in which getCategory maps indexes 0 to 4.
   */
  public static final String STR_PROGRAM                        = "$LogViewer.PROGRAM";
  public static final String STR_CONFIG                         = "$LogViewer.CONFIG";
  public static final String STR_RUN                            = "$LogViewer.RUN";
  public static final String STR_SYSTEM                         = "$LogViewer.SYSTEM";
  public static final String STR_USER                           = "$LogViewer.USER";
  /**
   * Returned by getCategory for categories outside 0 to 4.
   */
  public static final String STR_UNKNOWN                        = "$LogViewer.UNKNOWN";

  public static final String STR_ID_OF_LOG                      = "$LogViewer.ID_OF_LOG";
  public static final String STR_LOGLEVEL_DIALOG_DESCR          = "$LogViewer.LOGLEVEL_DIALOG_DESCR";
  public static final String STR_UNABLE_TO_FIND_LOGGER_MBEAN    = "$LogViewer.UNABLE_TO_FIND_LOGGER_MBEAN";
  public static final String STR_FAILED_SERVER_LOGGERS          = "$LogViewer.FAILED_SERVER_LOGGERS";
  public static final String STR_LOG_LEVELS_TITLE               = "$LogViewer.LOG_LEVELS_TITLE";

  /**
   * Question shown when a file being opened has the same short name as an existing tab.
   */
  public static final String STR_ERROR_FILE_OPEN                = "$LogViewer.ERROR_FILE_OPEN";

  public static final String STR_CLEAR                          = "$LogViewer.CLEAR";
  public static final String STR_CLEAR_DESCR                    = "$LogViewer.CLEAR_DESCR";
  public static final String STR_CLEAR_MNEMONIC                 = "$LogViewer.CLEAR_MNEMONIC";
  public static final String STR_LOG_LEVELS                     = "$LogViewer.LOG_LEVELS";
  public static final String STR_LOG_LEVELS_MNEMONIC            = "$LogViewer.LOG_LEVELS_MNEMONIC";
  public static final String STR_LOG_LEVELS_DESCR               = "$LogViewer.LOG_LEVELS_DESCR";
  public static final String STR_NO_MESSAGES                    = "$LogViewer.NO_MESSAGES";
  public static final String STR_NEW_MESSAGES                   = "$LogViewer.NEW_MESSAGES";

  /**
   * Label of the Duplicate item in the tab popup.
   */
  public static final String STR_DUPLICATE                      = "$LogViewer.DUPLICATE";
}
