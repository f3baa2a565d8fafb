package no.dravivio.client.gui;

/**
 * Localizable resource strings for the AxxAboutDialog.
 *
 */
public
interface
AboutDialogConstants {

	/**
	 * The leading $ marks a key that is looked up for translation, not text shown as is.
	 */
	public static final String STR_CLOSE = "$AboutDialog.CLOSE";
}
