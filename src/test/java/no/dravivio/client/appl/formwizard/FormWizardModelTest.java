/*
 * Loads the DeviceIdentity workflow from the resource forms folder into a FormWizardModel. The
 * test then walks its steps: each step's root title and the attribute node named by that title.
 * Navigation must move from the first step to the last, where no next step remains.
 */
package no.dravivio.client.appl.formwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.nodes.Attribute;
import no.dravivio.common.Env;

import org.junit.Test;

/**
 * The device workflow that the tree's popup opens in the FormWizard: its two steps in order, each
 * the form of one attribute, and Finish (no next step) reached on the second.
 */
public class FormWizardModelTest {

    @Test
    public void deviceWorkflowHasLabelThenLocation() throws Exception {
        // The forms directory is looked for under the working directory, then one level up.
        File forms = new File("res/forms");
        if (!forms.isDirectory()) {
            forms = new File("../res/forms");
        }
        Env.getInstance().set("forms.path", forms.getAbsolutePath());
        // Form elements are read from the config folder beside forms. The path must end in "/",
        // since it is joined with names as a prefix.
        Env.getInstance().set("FormUtil.FormElementsRoot", new File(forms, "../config").getAbsolutePath() + "/");
        FormWizardModel model = new FormWizardModel();
        model.load(new Address("file://" + new File(forms, "DeviceIdentity.workflow").getAbsolutePath()));

        assertEquals("Device identity", model.getProperty("title"));
        assertEquals(2, model.size());
        String[] ids = {"Label", "Location"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], model.get(i).getRoot().getProperty("title"));
            assertTrue(model.get(i).getNode(ids[i]) instanceof Attribute);
        }
        // The model starts on its first step. After one next, hasNext is false and hasPrevious is
        // true.
        assertEquals(model.get(0), model.getCurrentStep());
        assertTrue(model.hasNext());
        assertNotNull(model.next());
        assertFalse(model.hasNext());
        assertTrue(model.hasPrevious());
    }
}
