package no.dravivio.mgt.ui;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import no.dravivio.common.config.Inheritance;

/**
 *	Creates a representation of UI information that stores
 *	 information about each class. The information includes 
 *	 class name, user label,and attributes. 
 *	It has private variables for class name, user label, and attributes.
 *	It has overloading constructors, which passes values to the 
 *	variables.
 *	Contains methods for getting and setting class name, user label,
 *	and adding attributes.
 */

public class UIClassInfo implements Inheritance, Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String userLabel;
	private String image;
	private String shortUserLabel;
	private boolean useOrdering;
	private String splitNames;

	/**
	 * Stays an empty immutable set unless an extends list is given, so callers never see null but
	 * must not add to it.
	 */
	private Set<String> parentClasses = Collections.emptySet();
	/**
	 * Null until the first addAttribute or setAttributes call; the loader leaves it null for a
	 * class with no attributes.
	 */
	private UIAttributeInfoSet attributes = null;

	public UIClassInfo(String name) {
		this.name = name;
	}

	public UIClassInfo(String name, String userLabel) {
		this.name = name;
		this.userLabel = userLabel;
	}

	public void setUseOrdering(String useOrdering) {
		if (useOrdering != null) {
			// Any value other than "true", ignoring case, turns ordering off; a null argument
			// leaves the current setting unchanged.
			this.useOrdering = (useOrdering.toLowerCase().equals("true"));
		}
	}

	// check for useOrdering and maintain the order

	public boolean hasUseOrdering() {
		return this.useOrdering;
	}

	/**
	 *	@return name of the class represented
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 *	@return the user label of the UIClassInfo object
	 */
	public String getUserLabel() {
		return userLabel;
	}
	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}
	
	public UIAttributeInfoSet getAttributes() {
		return attributes;
	}
	public void setAttributes(UIAttributeInfoSet attributes) {
		this.attributes = attributes;
	}

	/**
	 * returns true if not already existing and successfully added.
	 */
	public boolean addAttribute(UIAttributeInfo attribute) {
		// Created lazily so classes without attributes carry no set.
		if (attributes==null)
			attributes = new UIAttributeInfoSet();
		// The first attribute with a given name keeps its position; a later one with the same name
		// replaces it in that place.
		return attributes.add(attribute);
	}

	public void setParentClasses(Set<String> parents) {
		this.parentClasses = parents;
	}
	public Set<String> getParentClasses() {
		return parentClasses;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getShortUserLabel() {
		return shortUserLabel;
	}

	public void setShortUserLabel(String shortUserLabel) {
		this.shortUserLabel = shortUserLabel;
	}

	public String getSplitNames() {
		return splitNames;
	}

	public void setSplitNames(String splitNames) {
		this.splitNames = splitNames;
	}
}
