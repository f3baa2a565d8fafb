/*
 * Bookmark folder that holds its children in order in a Vector; only code in this package can add
 * or remove children. Every folder shares one icon, loaded once. clone copies the tree deeply by
 * cloning each child in turn.
 */
package no.dravivio.client.gui.bookmark;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import no.dravivio.common.resource.ResourceService;

public class BookmarkFolder  implements IBookmark {

    private static final String ICON_NAME = "Folder.gif";
    
    public static final ImageIcon ICON =
        ResourceService.getInstance().getImage(ICON_NAME);

    private String name;
    private Vector bookmarks = new Vector();
    
    public BookmarkFolder(String name) {
        this.name = name;
    }
    
   void add(IBookmark item) {
       bookmarks.add(item);
   }
   
   void remove(IBookmark bookmark) {
       // Vector.remove(Object) drops only the first element equal to the argument, and does
       // nothing when there is none.
       bookmarks.remove(bookmark);
   }
   
   public String getName() {
       return name;
   }

   public void setName(String name) {
       this.name = name;
   }
   
   public Icon getIcon() {
       return ICON;
   }
   
   public int getChildrenCount() {
       return bookmarks.size();
   }
   
   public IBookmark getItem(int index) {
       // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getChildrenCount() - 1.
       return (IBookmark) bookmarks.get(index);
   }
   
   public String getIconName() {
       return ICON_NAME;
   }

   public Object clone() throws CloneNotSupportedException {
       BookmarkFolder copy = new BookmarkFolder(getName());
       int num = getChildrenCount();
       for (int i=0; i<num; i++) {
           copy.add((IBookmark) getItem(i).clone());
       }
       return copy;
   }
   
   public String toString() {
       return "Bookmark["+name+"]";
   }
}
