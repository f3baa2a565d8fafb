/*
 * Builds the opening wizard page that lists the supported network elements. The inherited welcome
 * layout is built first, then the element list and a closing hint are added below the intro text.
 * getNeList asks the component list for the wizard components with a given id and groups their
 * user labels by name, with the last word taken as the version. It sorts the names and shows each
 * as an icon label with its versions in parentheses. Any failure is logged, and the panel is
 * returned with whatever rows were added before the failure.
 */
package no.dravivio.client.gui.wfwizard.pages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;

public abstract class WelcomeNeListPage extends WelcomePage {

	public WelcomeNeListPage() {
		super(
"In the upper left corner of this wizard you see the configuration steps that " +
"you will have to complete in order to set up a network element. The steps may vary " +
"depending on the choices you make during the configuration process.\n\n" +
"The wizard  will mark each completed configuration step with a green check box. " +
"You will not be allowed to update the network element until all configuration steps " +
"are checked and validated.\n\n" +
"The following network elements are supported:"
		);
	}

	public Component getComponent() {
		if (panel == null) {
			// Builds the panel and the center grid, with the intro text at row 0 and a filler at
			// row 100, so rows 1 and 2 used here fall between them.
			super.getComponent();

			JPanel center = (JPanel) getCenter();
			AxxMultilineLabel2 text = new AxxMultilineLabel2();
			text.setText("Click Next when you are ready to begin the configuration process.");
				
			Component list = getNeList();
	
			center.add(
				list, 
				new GridBagConstraints(0, 
									  1, 
                             		  1, 1, 
									  1.0, 0.0
									  ,GridBagConstraints.NORTHWEST
									  ,GridBagConstraints.HORIZONTAL, 
									  new Insets(10, 20, 0, 0), 0, 0));			
			center.add(
				text, 
				new GridBagConstraints(0, 
									  2, 
                             		  1, 1, 
									  1.0, 0.0
									  ,GridBagConstraints.NORTHWEST
									  ,GridBagConstraints.HORIZONTAL, 
									  new Insets(10, 4, 0, 0), 0, 0));			
		}
		return panel;
	}
	
	protected Component getNeList() {
		// Subclasses can call the overload with a different id to list another group of
		// components.
		return getNeList("DEFAULT");
	}
	
	protected Component getNeList(String id) {
		JPanel list = new JPanel();
		list.setOpaque(false);
		try {
			ComponentList cmpList = ComponentListImpl.getInstance();
			// Each returned name is looked up again below for its class, its icon resource and its
			// user label.
			Set cmpIds = cmpList.getComponentNames("NE", "Wizards", 1, id);
			ResourceService svc = ResourceService.getInstance();
			
			// OrderedMap keys are the display names; for a name that repeats, the icon and entry
			// of its first component are kept.
			Map map = new OrderedMap();
			Map versionMap = new OrderedMap();
			Map iconMap = new OrderedMap();

			for (Iterator iter = cmpIds.iterator(); iter.hasNext();) {
				String cmpName = (String) iter.next();
				String cls = cmpList.getProperty(cmpName, "Class");				
				Env env = (Env) svc.getResource("RepositoryObject", cls, cmpName);
				Icon icon = svc.getImage(env.getString("icon"));
				String label = cmpList.getComponent(cmpName).getProperty("UserLabel");

				// The last word of the user label is the version, the rest is the name
				String[] neInfo = label.split(" ");
				String neVersion = null;

				// For example, "Alpha Node 2.1" gives name "Alpha Node" and version "2.1", while a
				// one-word label such as "Alpha" gives name "Alpha" and a null version.
				if (neInfo.length > 1) {
					neVersion = neInfo[neInfo.length-1];
				}
				String neName = "";
				if (neInfo.length == 1) {
					neName = neInfo[0];
				} else {
					for (int i=0;i<(neInfo.length - 1); i++) {
						neName += neInfo[i];
						if (i < (neInfo.length - 2)) {
							neName += " ";
						}
					}
				}

				// A repeated name only adds its version to the space-separated list, so "Alpha
				// 2.1" then "Alpha 3.0" leave "2.1 3.0"; a repeat with no version adds nothing.
				if (map.get(neName) != null) {
					if (neVersion != null) {
						neVersion = versionMap.get(neName) + " " + neVersion;
						versionMap.put(neName, neVersion);
					}					
					continue;
				}

				map.put(neName, neName);
				versionMap.put(neName, neVersion);
				iconMap.put(neName, icon);
			}

			Iterator keyIter = map.keySet().iterator();
			ArrayList keys = new ArrayList();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				keys.add(key);
			}
			// Names are sorted in natural string order, whatever order the component set returned.
			Object[] array = keys.toArray();
			Arrays.sort(array);

			// One column with one row per distinct name and 5-pixel gaps.
			list.setLayout(new GridLayout(array.length, 1, 5, 5));
			
			for (int k=0;k<array.length; k++) {

				String neVersion = (String) versionMap.get(array[k]);

				String[] nv = null;

				if (neVersion != null) {
					// Versions are bubble-sorted as strings, so "3.0 2.1" becomes "2.1", "3.0";
					// the comparison is by character, which puts "10" before "9".
					nv = neVersion.split(" ");
					if (nv.length > 1) {
						for (int i=0; i<nv.length; i++) {
							for (int j=0; j<nv.length-i-1; j++) {
								if (nv[j].compareTo(nv[j+1]) > 0) {
									String tmp = nv[j+1];
									nv[j+1] = nv[j];
									nv[j] = tmp;
								}
							}
						}
					}
				}
				neVersion = "";
				if (nv != null) {
					for (int i=0;i<nv.length;i++) {
						neVersion += nv[i];
						if ((i+1) < nv.length) {
							neVersion += ", ";
						}
					}
				}
				// For example, "Alpha" with versions "3.0 2.1" is shown as "Alpha (2.1, 3.0)".
				if (neVersion != null) {
					neVersion = " (" + neVersion + ")";
				}
				list.add(new JLabel((String) map.get(array[k]) + neVersion, (Icon) iconMap.get(array[k]), JLabel.LEFT));
			}
		}
		catch (Throwable t) {
			Logger.getLogger().error("Unable to get list of supported network elements",t);
		}
		return list;
	}
}
