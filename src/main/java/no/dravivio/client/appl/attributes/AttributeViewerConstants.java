package no.dravivio.client.appl.attributes;

/**
 * The AttributeViewerConstants holds all the constants for the AttributeViewer.
 */
public interface AttributeViewerConstants
{
	/** Description for the address to open. */
	String STR_ADDRESS_TO_OPEN_DESCR =
		"$AttributeViewer.ADDRESS_TO_OPEN_DESCR";


	// ----- Context Sensitive Views -----

	/** String for the "Selected" view. */
	String STR_SELECTED = 		"$AttributeViewer.SELECTED";
	/** Description for the "Selected" view. */
	String STR_SELECTED_DESCR = 	"$AttributeViewer.SELECTED_DESCR";
	/** Mnemonic for the "Selected" view. */
	String STR_SELECTED_MNEMONIC =	"$AttributeViewer.SELECTED_MNEMONIC";

	/** String for the "Children" view. */
	String STR_CHILDREN = 
		"$AttributeViewer.CHILDREN";
	/** Description for the "Children" view. */
	String STR_CHILDREN_DESCR = 
		"$AttributeViewer.CHILDREN_DESCR";
	/** Mnemonic for the "Children" view. */
	String STR_CHILDREN_MNEMONIC = 
		"$AttributeViewer.CHILDREN_MNEMONIC";

};
