package no.dravivio.client.appl.dbbrowser;

import java.util.Collection;
import java.util.Iterator;

import no.dravivio.client.gui.DefaultEditableListModel;

/**
 * <ui>ListModel</ui> for the repository browser.
 */

public class DBbrowserViewListModel extends DefaultEditableListModel {
   /**
    * Adds all elements in the collection to the list.
    * @param c a collection of elements to be added to the list
    */
   public void addAll(Collection c){
      // Elements are added one by one in the collection's iteration order; a null collection
      // throws.
      Iterator iter = c.iterator();
      while(iter.hasNext()){
         addElement(iter.next());
      }      
   }
}
