package no.dravivio.client.gui.forms.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Lists the other objects of the class of the form's object; on commit the attributes edited
 * in the form are written to every selected one too. The value is an array of <code>Item</code>s.
 */
public class ConfigureAll extends AxxFormNode {

    /**
     * An object that may be selected for configuration.
     */
    public static class Item {
        /**
         * Items start unselected, so no object is configured until the user selects it.
         */
        private MOID moid;
        private boolean selected;

        public Item(MOID moid) {
            this.moid = moid;
        }

        public MOID getMoid() {
            return moid;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public ConfigureAll() {
        super();
    }

    public boolean fetch(AxxFormModel model) throws Exception {
        MOID moid = getMOID();
        if (moid != null) {
            // One item per object the class lookup returns, in its order. hideItems takes out
            // objects not to be offered.
            MOIDList moids = MgtUtil.getInstance().getAllMOIDsOfType(moid.getClassname());
            Item[] items = new Item[moids.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item(moids.get(i));
            }
            setValue(items);
        }
        return true;
    }

    /**
     * Deselects all items.
     */
    public void clearAll() {
        Item[] items = (Item[]) getValue();
        // Before fetch has run, or when the node has no object, there is nothing to clear.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].setSelected(false);
            }
        }
    }

    /**
     * Removes the items of the given objects from the list.
     */
    public void hideItems(MOID[] moids) {
        Item[] items = (Item[]) getValue();
        if (items != null) {
            // moids must not be null. Matching uses MOID.equals, so equal MOIDs are hidden even
            // when they are different instances.
            List<MOID> hide = Arrays.asList(moids);
            List<Item> list = new ArrayList<Item>();
            for (int i = 0; i < items.length; i++) {
                if (!hide.contains(items[i].getMoid())) {
                    list.add(items[i]);
                }
            }
            // A new array replaces the value, and the kept items stay in their order.
            setValue(list.toArray(new Item[list.size()]));
        }
    }

    /**
     * Writes the edited attributes of the form's object to the selected objects.
     */
    public boolean commit(AxxFormModel model) throws Exception {
        Item[] items = (Item[]) getValue();
        // Nothing fetched, or no object: there is nothing to copy.
        if (items == null || getMOID() == null) {
            return true;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        AxxFormNode[] nodes = model.getAllNodes();
        for (int i = 0; i < nodes.length; i++) {
            // Only edited Attribute nodes bound to this node's own object are copied. If two such
            // nodes share an id, the later one's value wins.
            if (nodes[i] instanceof Attribute && nodes[i].isEdited() && getMOID().equals(nodes[i].getMOID())) {
                values.put(nodes[i].getId(), nodes[i].getValue());
            }
        }
        // Without edits nothing is written, even to selected objects. Each selected object gets
        // all values in one call; if a call throws, the objects after it are not written.
        if (!values.isEmpty()) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].isSelected()) {
                    MgtUtil.getInstance().setAttributes(items[i].getMoid(), values);
                }
            }
        }
        return true;
    }
}
