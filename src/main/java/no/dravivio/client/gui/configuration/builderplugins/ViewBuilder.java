/*
 * Turns a "view" tag into an Address, or returns null when the tag is filtered out by its system
 * list or by a feature not enabled on the current equipment; ViewsBuilder, which registers this
 * builder, drops those nulls.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TagData;
import no.dravivio.mgt.MOID;

public class ViewBuilder extends ResourceBuilder {

    public ViewBuilder() {
        super("view");
    }

    public Object build(TagData data) {
        Env atts = data.getAttributes();
        String systemList = atts.getString("system", null);
        // The nested if means a missing "system" attribute never filters the view; only a present
        // list that fails the check does.
        if (systemList != null)
        if (!ConfigUtils.checkSystem(systemList))
            return null;

        String featureID = atts.getString("featureid");
        if (featureID != null) {
            // Without an equipment MOID in Env the feature counts as disabled, so any view naming
            // a featureid is dropped until equipment is known.
            MOID equipmentID = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
            boolean featureEnabled =  false;
            if (equipmentID != null)
                featureEnabled = MgtUtil.getInstance().getMgtService().isEnabled(equipmentID,featureID);
            if (!featureEnabled)
                return null;
        }

        // Label and icon are optional overrides applied on top of the address built from the
        // "address" attribute.
        Address address = new Address(atts.getString("address"));
        String label = atts.getString("label");
        if (label != null)
            address.setLabel(label);
        String icon = atts.getString("icon");
        if (icon != null) 
            address.setIcon(ResourceService.getInstance().getImage(icon));
        return address;
    }

}
