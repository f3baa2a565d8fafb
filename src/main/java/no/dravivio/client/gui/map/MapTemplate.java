/*
 * Group saved either with its children or, when it has a template id, with only the id so the
 * children can be reloaded from the template. Every save writes the id string first, empty for
 * plain groups, and readFromJLX always reads that string before the group data. loadTemplate fills
 * the group from the map and then recurses into nested templates.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxSaveUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import no.dravivio.client.gui.addressing.Address;

/**
 * A group of elements that may refer to a template.
 */
public class MapTemplate extends MapGroup {

	private String template = "";
	
	public void saveAsJLX(OutputStream out) throws IOException {

		// The empty string still gets written, so the stream layout is the same for both cases.
		if (template.equals("")) {
			// Not template
			LxSaveUtils.writeString(out, "");
			super.saveAsJLX(out);
		}
		else {
			// Template: children are not saved, only the template id
			LxComponent children[] = getComponents();
			// Children are taken out so the group is written without them, then put back in their
			// original order.
			removeAll(false);
			try {
				LxSaveUtils.writeString(out, getTemplateId());
				super.saveAsJLX(out);
			}
			finally {
				for(int i = 0; i < children.length; i++) {
					add(children[i]);
				}
			}
		}
	}
	
	public void readFromJLX(InputStream in, String version) throws IOException {
		// Reads the id string that saveAsJLX always writes first; it must come before the group
		// data.
		setTemplateId(LxSaveUtils.readString(in));
		super.readFromJLX(in, version);
	}

	public String getTemplateId() {
		return template;
	}
	
	public void setTemplateId(String template) {
		this.template = template;
	}
	
	/**
	 * Load the template contents, including nested templates
	 */
	public void loadTemplate() {
		try {
			// Requires the group to be inside an AxxMap; otherwise the cast throws and the catch
			// below reports it.
			AxxMap graph = (AxxMap) getGraph();
	    	graph.loadTemplate(new Address(getTemplateId()), this);
	    	LxComponent children[] = getComponents();
	    	// Nested templates are loaded only after this group's children have been filled from
	    	// its own template.
	    	for(int i = 0; i < children.length; i++) {
	    		if(children[i] instanceof MapTemplate) {
	    			((MapTemplate)children[i]).loadTemplate();
	    		}
	    	}
		}
		catch(Throwable ex) {
    		// Any failure is printed and swallowed, so the group may be left partly loaded.
    		ex.printStackTrace();
    	}
	}
}
