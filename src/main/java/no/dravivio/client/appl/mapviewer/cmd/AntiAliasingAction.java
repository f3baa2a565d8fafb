/*
 * Checkbox action that turns antialiasing on or off in the map view. actionPerformed turns the
 * menu item's selected state into "ON" or "OFF" in an AntiAliasingParam, and execute gets the
 * AxxMap from the application context and applies the flag.
 */
package no.dravivio.client.appl.mapviewer.cmd;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.AxxToggleAction;
import no.dravivio.client.gui.map.AxxMap;
import no.dravivio.common.val.AxxString;

public class AntiAliasingAction extends AxxToggleAction {

	public AntiAliasingAction() {
		super("AntiAliasing", "AntiAliasing", "", "Toggles antialiasing on and off", null, 'A');
	}

	public void actionPerformed(ActionEvent e) {
		// The event source must be a JCheckBoxMenuItem, or this cast throws.
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
		AntiAliasingParam p = new AntiAliasingParam();
		p.grid = new AxxString(item.isSelected() ? "ON" : "OFF");
		execute(p);
	}

	public AxxResult execute(AxxParam p) {
		AxxMap map = appContext.get(AxxMap.class);
		// Only the exact string "ON" enables antialiasing; any other value, such as "on", disables
		// it.
		map.getView().setAntialiasingActivated(((AntiAliasingParam) p).grid.getValue().equals("ON"));
		// Returns null rather than a result object.
		return null;
	}

	public static class AntiAliasingParam extends AxxParam {

		public AxxString grid;

		public AntiAliasingParam() {
			grid = AxxString.create("ON", null, "ON or OFF");
		}
	}

}
