/*
 * Map viewer form of the generic set-attributes action. execute keeps the parameter in a field and
 * then delegates to the superclass. save reads that field and sends each attribute to the
 * MapViewer desktop window, along with the map object id and the edit-toggle flag.
 */
package no.dravivio.client.appl.mapviewer.cmd;

import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.appl.mapviewer.MapViewer;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

public class SetAttributesAction extends no.dravivio.client.appl.mgt.cmd.SetAttributesAction {

    /**
     * Set by execute and read by save, so save depends on execute having run first on this
     * instance.
     */
    private SetAttributesParam param;

    public AxxResult execute(AxxParam param) {
        this.param = (SetAttributesParam) param;
        return super.execute(param);
    }

    protected void save(MOID moid, Map attributes) throws Exception {
        MapViewer app = (MapViewer) appContext.getDesktopWindow();
        // toggleEdit defaults to "true"; only that exact string sets the flag, and null gives
        // false.
        boolean toggle = param.toggleEdit != null ?
                param.toggleEdit.toString().equals(Boolean.TRUE.toString()) : false;
        Iterator iter = attributes.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            Object value = attributes.get(name);
            // Each map entry becomes a separate setAttribute call; a null id is passed on as null.
            app.setAttribute(param.id != null ? param.id.toString() : null, moid, name, value, toggle);
        }
    }

    public static class SetAttributesParam extends no.dravivio.client.appl.mgt.cmd.SetAttributesAction.SetAttributesParam {

        public AxxString id;
        public AxxString toggleEdit;

        public SetAttributesParam() {
            super();
            id = AxxString.create(null, null, "Object ID");
            toggleEdit = AxxString.create("true", null, "Toggles off the edit flag if the object is already marked as edited");
        }
    }

}
