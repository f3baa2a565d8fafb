/*
 * Tree node for a bookmark, labelled with its name when built, which keeps the object returned by
 * the bookmark's clone() rather than the passed instance.
 */
package no.dravivio.client.appl.favorites.treenodes;

import no.dravivio.client.gui.bookmark.Bookmark;
import no.dravivio.client.gui.tree.AxxTreeNode;

public class BookmarkTreeNode extends AxxTreeNode {
	
	private Bookmark bookmark;
	
	public BookmarkTreeNode(Bookmark bookmark) {
		super(bookmark.getName());
		try {
			this.bookmark = (Bookmark)bookmark.clone();
		}
		catch (CloneNotSupportedException e) {
		}
	}
	
	public Bookmark getBookmark() {
		return bookmark;
	}
}
