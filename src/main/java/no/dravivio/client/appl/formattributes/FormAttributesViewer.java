/*
 * Redirects non-form addresses to an attribute form: a table MOID gets the AttributeTable form of
 * its parent MOID, any other MOID the AttributeList form of itself. Empty id and title parameters
 * count as absent, and the id stands in for a missing title; the new address keeps the original
 * MOID path and goes to FormViewer's handling.
 */
package no.dravivio.client.appl.formattributes;

import no.dravivio.client.appl.formviewer.FormViewer;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;

public class FormAttributesViewer extends FormViewer {

	/**
	 * Loads MOID attribute tables or lists depending on whether or not the 
	 * specified MOID is a table or not.
	 */
	public Address handleAddress(Address address) {
		if (!address.getProtocol().equals("form")) {
			boolean isTable = MgtUtil.getInstance().isTable(address.getMOID());
			String id = address.getParam("id");
			if (id != null) {
				if (id.length() == 0) id = null;
			}
			MOID moid = address.getMOID();
	    String title = address.getParam("title");
	    if (title != null) {
	      if (title.length() == 0) title = null;
	    }	    
	    if (title == null)
	    	title = id;
	    Address newAddress;		
			if (isTable) {
				MOID parentMoid = address.getMOIDPath().getParent();
				newAddress = new Address("form://../res/forms/AttributeTable.form?moid='" + parentMoid + 
					"',id=" + id + ",title=" + title);
			} else {
				// With neither title nor id, the title comes from the MOID's uclabel context and
				// the id parameter is left out of the address.
				if (title == null) {
					title = (new MOIDContext(GUIMOID.getInstance(moid))).getContext("uclabel");
					newAddress = new Address("form://../res/forms/AttributeList.form?moid='" + moid + 
						"',title=" + title);
				} else {
					newAddress = new Address("form://../res/forms/AttributeList.form?moid='" + moid + 
						"',id=" + id + ",title=" + title);
				}
			}
			newAddress.setMOIDPath(address.getMOIDPath());
			return super.handleAddress(newAddress);
		} 	
		// Addresses already using the form protocol pass through unchanged.
		return super.handleAddress(address);
	}
}
