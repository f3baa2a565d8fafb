/*
 * Label showing an icon and tooltip that runs a command string through the CommandManager on a
 * double click with the first mouse button. init stores the command, sets the icon and translated
 * tip, and attaches the click listener. setParams reads action, icon and tip from an Env and goes
 * through init.
 */
package no.dravivio.client.gui;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

/**
 * GUI element to indicate and activate an action.
 */
public class ActionIndicator extends JLabel implements IEnvParam {

	private String actionString;

	private MouseListener clickListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// Both the button-1 mask and a click count of exactly two are required, so single
			// clicks and other buttons do nothing.
			if ((e.getModifiers()&InputEvent.BUTTON1_MASK) > 0 &&
				e.getClickCount() == 2) {
				CommandManager.getInstance().execute(actionString, ApplicationManager.getInstance());
			}
		}
	};

	/**
	 * This form leaves actionString null and no click listener attached until init or setParams is
	 * called.
	 */
	public ActionIndicator() {
		setPreferredSize(new Dimension(20, 18));
	}

	public ActionIndicator(String action, String icon, String tip) {
		init(action, icon, tip);
	}

	public void init(String action, String icon, String tip) {
		actionString = action;
		setIcon(ResourceService.getInstance().getImage(icon));
		setToolTipText(TranslationManager.getInstance().getString(tip));
		addMouseListener(clickListener);
	}

	// IEnvParam
	public Env getParams(Env env) {
		return null;
	}

	public void setParams(Env env) {
		String action = env.getString("action");
		String icon = env.getString("icon");
		String tip = TranslationManager.getInstance().getString(env.getString("tip"));
		init(action, icon, tip);
	}
}
