/*
 * String keys for FormViewer titles, progress and error messages; each value is a leading dollar
 * sign, the FormViewer name and a message name, and the constants are shared by implementing or
 * referencing this interface.
 */
package no.dravivio.client.appl.formviewer;

/**
 * FormViewer constants.
 *
 */
public interface FormViewerConstants {
	public static final String STR_TITLE = "$FormViewer.TITLE";
	public static final String STR_LOADING_FORM = "$FormViewer.LOADING_FORM";
	public static final String STR_UNABLE_TO_SET_ATTRIBUTE = "$FormViewer.UNABLE_TO_SET_ATTRIBUTE";
	public static final String STR_TARGET_DOES_NOT_EXIST = "$FormViewer.TARGET_DOES_NOT_EXIST";
	public static final String STR_INVALID_TARGET = "$FormViewer.INVALID_TARGET";
	public static final String STR_MISSING_ARGUMENT = "$FormViewer.MISSING_ARGUMENT";
	public static final String STR_NO_TARGET_DEFINED = "$FormViewer.NO_TARGET_DEFINED";
	public static final String STR_INSTALL_HANDLER_FAILED = "$FormViewer.INSTALL_HANDLER_FAILED";
	public static final String STR_UNINSTALL_HANDLER_FAILED = "$FormViewer.UNINSTALL_HANDLER_FAILED";
	public static final String STR_LOAD_ERROR = "$FormViewer.LOAD_ERROR";
	public static final String STR_TARGET_NOT_SUPPORTED = "$FormViewer.TARGET_NOT_SUPPORTED";
}
