/*
 * Shows a form model as an activity in the wizard sidebar. The root node's "title" property is
 * used for both the item's id and its name, and the item starts as ENABLED. The page built for the
 * item reports the same title, uses the given icon as its small icon, and has no description and
 * no large icon.
 */
package no.dravivio.client.appl.formwizard;

import javax.swing.Icon;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.ActivityPage;
import no.dravivio.client.gui.wfwizard.IActivityPage;

public class FormActivityItem extends ActivityItem {
    
    private AxxFormModel model;
    private Icon icon;

    public FormActivityItem(AxxFormModel model, Icon icon) {
        super((String)model.getRoot().getProperty("title"), (String)model.getRoot().getProperty("title"), "ENABLED");
        this.model = model;
        this.icon = icon;           
    }

    public IActivityPage getPage() {
        // The inherited page field is built on the first call and then reused, so the title is
        // read from the model each time it is asked for.
        if (page == null) {
            page = new ActivityPage() {

                public String getDescription() {
                    return null;
                }

                public Icon getIcon() {
                    return null;
                }

                public String getId() {
                    return (String)model.getRoot().getProperty("title");
                }

                public String getName() {
                    return (String)model.getRoot().getProperty("title");
                }

                public Icon getSmallIcon() {
                    return icon;
                }
            };
        }
        return page;
    }
  
}
