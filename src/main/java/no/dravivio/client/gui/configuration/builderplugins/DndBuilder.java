package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds DnD information
 */
public class DndBuilder extends ResourceBuilder {
   public DndBuilder() {
      super("dnd");
      // Each dnditem child just yields its attributes, which are gathered here.
      getMapper().addHandler(new DndItemBuilder());
   }

   /**
    * Builds up the data structure needed for the DnDManager that handles
    * information on DnD targets. This <code>Env</code> object contains the
    * dnd information for each MenuItem in question
    *
    * @param data the data for the DnD
    * @return returns an Env object containing the dnd information for the item
    */
   public Object build(TagData data) {
      // Keyed by each item's source attribute, so two items with the same source leave only the
      // later one in the map.
      Env env = new Env();
      for (Iterator i = data.getChildren().iterator(); i.hasNext();) {
         TagData td = (TagData) i.next();
         Env e = td.getAttributes();
         //Add the dnd block to the block of information from this action.
         env.set(e.getString("source"), e);
      }
      return env;
   }
}
