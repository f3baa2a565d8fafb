/*
 * Map viewer form of the generic toggle-attribute action. execute stores the ToggleAttributeParam
 * in a field before delegating to the superclass. save forwards one attribute name and value to
 * the MapViewer window's setAttribute, together with the parameter's id and edit-toggle flag.
 */
package no.dravivio.client.appl.mapviewer.cmd;

import no.dravivio.client.appl.mapviewer.MapViewer;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

public class ToggleAttributeAction extends no.dravivio.client.appl.mgt.cmd.ToggleAttributeAction {

    /**
     * Holds the parameter from the latest execute call; save reads it, so it is only valid after
     * execute.
     */
    private ToggleAttributeParam param;

    public static class ToggleAttributeParam extends no.dravivio.client.appl.mgt.cmd.ToggleAttributeAction.ToggleAttributeParam {

        public AxxString id;
        public AxxString toggleEdit;

        public ToggleAttributeParam() {
            super();
            id = AxxString.create(null, null, "Map Object Id");
            toggleEdit = AxxString.create("true", null, "Toggles off the edit flag if the object is already marked as edited");
        }
    }

    public AxxResult execute(AxxParam p) {
        param = (ToggleAttributeParam) p;
        return super.execute(param);
    }

    protected void save(MOID moid, String name, Object value) throws Exception {
        // toggleEdit defaults to "true"; only that exact string enables the flag, and null gives
        // false.
        boolean toggle = param.toggleEdit != null ?
                param.toggleEdit.toString().equals(Boolean.TRUE.toString()) : false;
        ((MapViewer) appContext.getDesktopWindow()).setAttribute(param.id != null ? param.id.toString() : null, moid, name,
                value, toggle);
    }

}
