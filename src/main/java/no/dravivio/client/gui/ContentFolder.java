package no.dravivio.client.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Action;

import no.dravivio.common.lang.TranslationManager;

/**
 * A folder container for use in the <code>ContentBar</code> component
 * 
 */
public class ContentFolder {
	/**
	 * Translated in the constructor only; setName stores the text as given.
	 */
	String name;

	Vector items = new Vector();

	/**
	 * Instantiates a new <code>ContentFolder</code> with the specified
	 * name.
	 * 
	 * @param name
	 *            The name represents the folder's name
	 */
	public ContentFolder(String name) {
		// A null name is kept as null, which ContentBar uses to hide the folder's button.
		setName(name != null ? (name = TranslationManager.getInstance().getString(name)) : name);
	}

	/**
	 * Gets the name of the folder.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the item vector.
	 * 
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * Adds an <code>Action</code> to the folder.
	 * 
	 * @param item
	 *            The action to add.
	 */
	public void addItem(Action item) {
		items.add(item);
	}

	/**
	 * Adds a <code>Component</code> to the folder.
	 * 
	 * @param comp
	 *            The component to add.
	 */
	public void addItem(Component comp) {
		items.add(comp);
	}

	/**
	 * Sets the name of the folder
	 * 
	 * @param name
	 *            The name to use for the folder.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
