/*
 * Tree node for a bookmark folder, labelled with its name when built, which keeps the object
 * returned by the folder's clone() rather than the passed instance.
 */
package no.dravivio.client.appl.favorites.treenodes;

import no.dravivio.client.gui.bookmark.BookmarkFolder;
import no.dravivio.client.gui.tree.AxxTreeNode;

public class FolderTreeNode extends AxxTreeNode {
	
	private BookmarkFolder folder;
	
	public FolderTreeNode(BookmarkFolder folder) {
		super(folder.getName());
		try {
			this.folder = (BookmarkFolder)folder.clone();
		}
		catch (CloneNotSupportedException e) {
		}
	}
	
	public BookmarkFolder getFolder() {
		return folder;
	}
}
