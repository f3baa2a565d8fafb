/*
 * Collects the views of a "views" tag into an Address array after the same system filter a single
 * view uses, but the feature is checked by license here rather than by equipment state. Each child
 * tag is resolved by id through TemplateResource.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class ViewsBuilder extends ResourceBuilder {

    public ViewsBuilder() {
        super("views");
        getMapper().addHandler(new ViewBuilder());
    } 

    public Object build(TagData data) {

        Env atts = data.getAttributes();

        String systemList = atts.getString("system", null);
        if (systemList != null)
        if (!ConfigUtils.checkSystem(systemList))
            return null;

        String feature = atts.getString("featureid");
        if (feature != null)
        if (!ConfigUtils.hasLicense(feature))
            return null;

        // Each child must resolve to an Address or null; nulls, such as views ViewBuilder filtered
        // out, are skipped. With no children the result is an empty Address array, not null.
        ArrayList views = new ArrayList();
        if (data.getChildren() != null) {
            Iterator i = data.getChildren().iterator();
            while (i.hasNext()) {
                TagData tag = (TagData) i.next();
                Address view = (Address) TemplateResource.getInstance().getResource(tag.getId(), false);
                if (view != null)
                    views.add(view);
            }
        }
        return views.toArray(new Address[0]);
    } 

}
