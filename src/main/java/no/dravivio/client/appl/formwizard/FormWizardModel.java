/*
 * Holds the wizard's steps as form models, filled by parsing a workflow document, together with a
 * free property map for settings such as title, icon, cancel and the always_save and always_load
 * flags. Edit checks and edit clearing cover every step model returned by toArray.
 */
package no.dravivio.client.appl.formwizard;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.common.resource.ResourceService;

public class FormWizardModel extends WizardModel {
	
	public static final String ALWAYS_SAVE = "always_save";
	public static final String ALWAYS_LOAD = "always_load";

	private Map properties = new HashMap();

	public FormWizardModel() {
		super();
	}

	public void load(Address file) throws Exception {
		WorkflowParser parser = new WorkflowParser();
		URL url = null;
		// An address with no protocol is read as a local file path; otherwise its protocol and
		// path make up the URL, with no host part.
		if (file.getProtocol() == null) {
			url = new URL("file", null, file.getPath());
		} else {
			url = new URL(file.getProtocol(), null, file.getPath());
		}
		parser.parseDocument(url, this);
	}

	public void setProperty(Object key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public boolean isAlwaysSave() {
		String auto = (String) getProperty(ALWAYS_SAVE);
		// Only a value equal to "true", ignoring case, turns the flag on; a missing value or any
		// other value counts as false.
		return auto != null ? auto.equalsIgnoreCase("true") : false;
	}
	
	public boolean isAlwaysLoad() {
		String auto = (String) getProperty(ALWAYS_LOAD);
		return auto != null ? auto.equalsIgnoreCase("true") : false;
	}
	
	public boolean isEdited() {
		AxxFormModel[] models = toArray(new AxxFormModel[] {});
		for (int i = 0; i < models.length; i++) {
			if (models[i].isEdited()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the edited flag of each edited node in every step; it does not restore the nodes'
	 * values.
	 */
	public void clearUserChanges() {
		AxxFormModel[] models = toArray(new AxxFormModel[] {});
		for (int i = 0; i < models.length; i++) {
			if (models[i].isEdited()) {
				AxxFormNode [] nodes = models[i].getEditedNodes();
				for (int j = 0; j < nodes.length; j++) {
					nodes[j].setEdited(false);
				}
			}
		}
	}
	
	public ImageIcon getIcon(AxxFormModel model) {
        String file = (String)model.getRoot().getProperty("icon");
        if (file != null) {
            // Keeps only the part after the last '/', so "img/large/doc.png" becomes
            // "16x16/doc.png". A name with no '/' gives -1 here and is kept whole.
            int sep = file.lastIndexOf('/');
            file = "16x16/" + file.substring(sep+1);
            return ResourceService.getInstance().getImage(file);
        }
        return null;
    }
}
