/*
 * Holds how one attribute is shown: the name and user label are fixed at construction, while the
 * short label and image are set later and stay null until then.
 */
package no.dravivio.mgt.ui;

import java.io.Serializable;

/**
 *	Presentation of one attribute: its name, user label, short user label and image.
 */
public class UIAttributeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String userLabel;
	/**
	 * No constructor sets this, so it stays null until setShortUserLabel is called.
	 */
	private String shortUserLabel;
	private String image;

	public UIAttributeInfo(String name, String userLabel) {
		this.name = name;
		this.userLabel = userLabel;
	}

	public String getName() {
		return name;
	}

	public String getUserLabel() {
		return userLabel;
	}

	public String getShortUserLabel() {
		return shortUserLabel;
	}

	public void setShortUserLabel(String shortUserLabel) {
		this.shortUserLabel = shortUserLabel;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
