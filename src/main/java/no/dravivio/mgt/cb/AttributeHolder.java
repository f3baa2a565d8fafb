/*
 * Serializable holder for a managed object's MOID, its AttributeList, a visibility flag and an
 * optional description text, all settable after construction.
 */
package no.dravivio.mgt.cb;

import java.io.Serializable;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class AttributeHolder implements Serializable{
	static final long serialVersionUID = -9183806225514743143L;
	
	//Used for to description of object shown on update form
	private String description = null;

	private MOID moid;
	private AttributeList attrList;
	/**
	 * Package-visible and false by default, so the no-argument constructor gives a hidden holder
	 * whose other fields are null.
	 */
	boolean visible = false;
	
	public AttributeHolder() {
	}

	/**
	 * Leaves the description null.
	 */
	public AttributeHolder(MOID moid, AttributeList attrList, boolean visible) {
		this.moid = moid;
		this.attrList = attrList;
		this.visible = visible;
	}

	public AttributeHolder(
		String description,
		MOID moid,
		AttributeList attrList,
		boolean visible) {
		this.description = description;
		this.moid = moid;
		this.attrList = attrList;
		this.visible = visible;
	}


	public AttributeList getAttrList() {
		return attrList;
	}

	public MOID getMoid() {
		return moid;
	}

	public void setAttrList(AttributeList list) {
		attrList = list;
	}

	public void setMoid(MOID moid) {
		this.moid = moid;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String string) {
		description = string;
	}

}
