package no.dravivio.client.gui.wfwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;

/**
 * An activity page is responsible for:
 * <ul>
 * <li>Visualize either a list or a single resource.</li>
 * <li>Make sure that the stored resources maps which activity it is delivered
 * from.</li>
 * </ul>
 * <p>
 * Use one of the subclasses suchs as <code>InputViewPage</code> to implement
 * this interface.
 */
public abstract class ActivityPage implements IActivityPage {

	/** Tab-page title font */
	public static final Font TITLE_FONT = new Font(
			DesktopWindow.getFont().getName(), Font.BOLD,
			DesktopWindow.getFont().getSize() + 4);
	public static final int LEFT_MARGIN = 10;
	/** Symmetrical margin */
	public static final int MARGIN = 10;
	/**
	 * 10 * 2 + 5 = 25.
	 */
	public static final int SEP = MARGIN * 2 + 5;
	/** Horizontal space */
	public static final int SPACE = 5;
	public static final int IP_COLUMNS = 12;

	public static final Color BACKGROUND = Color.white;

	protected JPanel panel;

	/** Cached? */
	private boolean cached;

	/**
	 * Constructor.
	 */
	public ActivityPage() {
	}

	/**
	 * @see IActivityPage#pageWillBecomeVisible()
	 */
	public void pageWillBecomeVisible() {
	}

	/**
	 * @see IActivityPage#pageWillBecomeInvisible()
	 */
	public void pageWillBecomeInvisible() {
	}

	public String getPluginId() {
		return getId();
	}

	public String getPluginVersion() {
		return null;
	}

	public Class[] getPluginBindings() {
		return null;
	}

	public void initPlugin() {
	}

	/**
	 * Throws if getComponent has not yet created the panel.
	 */
	protected void addCenter(Component comp) {
		panel.add(comp, BorderLayout.CENTER);
	}

	/**
	 * Return a component that holds a visual representation of the page.
	 */
	public Component getComponent() {
		// The panel is made on first use, so subclasses should reach it through getComponent.
		if (panel == null) {
			panel = new JPanel(new BorderLayout());
			panel.setOpaque(false);
		}

		return panel;
	}

	/**
	 * Get title.
	 */
	public String getTitle() {
		return getName();
	}

	/**
	 * Return the application context if any.
	 * 
	 * @return
	 */
	public ApplicationContext getApplicationContext() {
		// Returns null when the component is not inside a desktop window.
		DesktopWindow app = DesktopWindow.getDesktopWindow(getComponent());
		if (app != null) {
			return app.getApplicationContext();
		} else {
			return null;
		}
	}

	/**
	 * Return the associated wizard if any.
	 * 
	 * @return
	 */
	public ActivityWizard getWizard() {
		DesktopWindow app = DesktopWindow.getDesktopWindow(getComponent());
		if (app != null) {
			// Throws ClassCastException if the enclosing desktop window is not an ActivityWizard.
			return (ActivityWizard) app;
		} else {
			return null;
		}
	}

	/**
	 * @see IActivityPage#isCached()
	 */
	public boolean isCached() {
		return cached;
	}

	/**
	 * Set whether the page is cached.
	 * 
	 * @param cached
	 */
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
	}

	/**
	 * Set the tab order for the given page.
	 * 
	 * 
	 * @param comps
	 */
	public void setTabOrder(JComponent[] comps) {
		// The components are chained in array order; the last links back to the first. An empty
		// array throws at the wrap-around step, and a single component links to itself.
		for (int i = 0; i < comps.length - 1; i++) {
			comps[i].setNextFocusableComponent(comps[i + 1]);
		}

		// Restart
		comps[comps.length - 1].setNextFocusableComponent(comps[0]);
	}

	/**
	 * Get center component (of the components.)
	 * 
	 * 
	 * @return
	 */
	public Component getCenter() {
		// Throws if the panel is missing or empty. Index 0 is the first component added, which is
		// the center one only if addCenter came first.
		return panel.getComponent(0);
	}
}
