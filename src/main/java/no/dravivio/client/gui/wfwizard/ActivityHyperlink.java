/*
 * Shows a wizard activity as a small panel with a state icon and a word-wrapping hyperlink to its
 * page. setActivity and setState map the activity's state to the icon, the enabled flag and the
 * page's cache flag. A click on the link is passed on to registered ActionListeners with this
 * panel as source. setCurrent turns on a rounded gradient highlight that paintComponent draws
 * behind the children.
 */
package no.dravivio.client.gui.wfwizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import no.dravivio.client.gui.text.AxxWordwrapHyperlink;
import no.dravivio.common.resource.ResourceService;

public class ActivityHyperlink extends JPanel {

	/**
	 * Used both as the left and right border inset and as the corner arc of the highlight.
	 */
	private static final int MARGIN = 10;
	private static final Icon OK_ICON = ResourceService.getInstance().getImage(
			"overlay/ok.gif");
	private static final Icon ERROR_ICON = ResourceService.getInstance()
			.getImage("overlay/redcross.gif");

	private JLabel icon = new JLabel("");
	private AxxWordwrapHyperlink hyperlink = new AxxWordwrapHyperlink();

	private boolean selected;

	private ActivityItem activity;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Create a hyperlink for viewing and navigating an activity item.
	 * 
	 * @param activity
	 */
	public ActivityHyperlink(ActivityItem activity) {
		super(new GridBagLayout());
		setOpaque(false);
		setBorder(new EmptyBorder(5, MARGIN, 5, MARGIN));

		// Icon
		icon.setPreferredSize(new Dimension(16, 16));
		icon.setMinimumSize(new Dimension(16, 16));

		// The icon column has zero weight, so the hyperlink in column 1 takes all extra width.
		add(icon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0,
				0, 0), 0, 0));
		add(hyperlink, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
				0, 0), 0, 0));

		// Only ACTIVATED events are passed on; listeners get this panel as source and can reach
		// the activity through getActivityItem.
		hyperlink.addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Wrap event so we can include our source
					ActionEvent a = new ActionEvent(ActivityHyperlink.this,
							ActionEvent.ACTION_PERFORMED, null);
					fireActionEvent(a);
				}
			}
		});

		hyperlink.setFocusPainted(false);

		setActivity(activity);
	}

	public ActivityItem getActivityItem() {
		return this.activity;
	}

	public void setActivity(ActivityItem activity) {
		// Must be set before setState, which reads the page from this field.
		this.activity = activity;

		setState(activity.getState());

		IActivityPage page = activity.getPage();
		hyperlink.setIcon(page.getSmallIcon());
		hyperlink.setText(page.getName());
	}

	/**
	 * A preferred width of zero lets the parent layout decide the width, so the hyperlink wraps
	 * instead of widening the panel.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// No preferred width
		size.width = 0;
		return size;
	}

	/**
	 * "OK" and "OK_COMMITTED" show the ok icon, "ERROR" the red cross, and any other state no
	 * icon.
	 */
	public void setState(String state) {
		if (state.equals("OK")
				|| state.equals("OK_COMMITTED")) {
			icon.setIcon(OK_ICON);
		} else if (state.equals("ERROR")) {
			icon.setIcon(ERROR_ICON);
		} else {
			// Nothing
			icon.setIcon(null);
		}

		boolean disabled = state.equals("DISABLED");
		hyperlink.setEnabled(!disabled);

		// For "DISABLED", "ENABLED" and "OK_COMMITTED" the page is marked uncached so it is built
		// again when shown.
		if (disabled || state.equals("ENABLED")
				|| state.equals("OK_COMMITTED")) {
			// Force the page to refresh itself
			activity.getPage().setCached(false);
		}
	}

	/**
	 * Add actionlistener.<br/>
	 * Action is launched when an action is to be performed.
	 * 
	 * 
	 * @param l
	 *            Action event listener
	 */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Remove actionlistener.
	 */
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Notify all registered action listeners.
	 */
	protected void fireActionEvent(ActionEvent e) {
		// getListeners returns a new array, so a listener may remove itself during notification.
		EventListener[] list = listenerList
				.getListeners(ActionListener.class);
		for (int i = 0; i < list.length; i++) {
			((ActionListener) list[i]).actionPerformed(e);
		}
	}

	/**
	 * Set if this hyperlink shall be drawn as the current.
	 * 
	 * 
	 * @param current
	 */
	public void setCurrent(boolean current) {
		this.selected = current;
		// Repaints the parent to redraw the highlight; the panel must already be in a container.
		getParent().repaint(); // HACK
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		// Get old rendering hints
		Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		// Anti-aliasing only for this operation
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		if (selected) {
			// Template color
			Color c = new Color(0, 100, 205, 75);

			// Lighter alpha for the top
			int alpha = c.getAlpha();
			// With the template alpha of 75 the top gets 15, so the fill fades from faint at the
			// top to the full color at the bottom.
			alpha = Math.max(alpha - 60, 0);

			// Top color
			Color top = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);

			// Paint used (gradient)
			Paint p = new GradientPaint(new Point(0, 0), top, new Point(0,
					getHeight()), c, false);

			g2.setPaint(p);
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), MARGIN, MARGIN);

			// Paint the frame
			g2.setPaint(c);
			// Width and height minus one keep the one-pixel frame inside the panel's bounds.
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, MARGIN,
					MARGIN);
		}

		// Reset rendering hints
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);

		// Called after the highlight is drawn; the panel is not opaque, so no background covers
		// it.
		super.paintComponent(g);
	}
}
