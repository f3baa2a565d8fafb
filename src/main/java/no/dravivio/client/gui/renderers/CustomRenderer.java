package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import no.dravivio.client.gui.tree.AxxTreeNode;
import no.dravivio.common.resource.ResourceService;

/**
 * Custom tree renderer that support the registration of your own tree renderers
 * for speciffic objects.
 */
public class CustomRenderer implements TreeCellRenderer {

	/** Folder open graphics */
	public static final Icon FOLDER_OPEN = ResourceService.getInstance().getImage("Folder_open.gif");
	
	/** Folder closed graphics */
	public static final Icon FOLDER_CLOSED = ResourceService.getInstance().getImage("Folder.gif");

	/** Default renderer */
	private DefaultTreeCellRenderer defTreeRenderer = null;
	
	/** Table of renderers */
	private HashMap renderers = new HashMap();
	
	/** Foreground color */
	private Color foreground = UIManager.getColor("Tree.foreground");

	/**
	 * Create a new renderer.
	 */
	public CustomRenderer() {
		defTreeRenderer = new DefaultTreeCellRenderer();
		ResourceService svc = ResourceService.getInstance();
		defTreeRenderer.setClosedIcon(FOLDER_CLOSED);
		defTreeRenderer.setOpenIcon(FOLDER_OPEN);
		defTreeRenderer.setLeafIcon(svc.getImage("tiny/New.gif"));
	}
	
	/**
	 * Add object renderer.
	 * 
	 * @param cls - the object
	 * @param renderer - the renderer
	 */
	public void addRenderer(Class cls, TreeCellRenderer renderer) {
		renderers.put(cls, renderer);
	}

	//--- TreeCellRenderer Interface ---

	/**
	 * Get the renderer component for the tree.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
	boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// Lookup is by exact class, so subclasses fall back to the default renderer. A null value
		// throws.
		TreeCellRenderer renderer = (TreeCellRenderer)renderers.get(value.getClass());
		if (renderer != null)
				return renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		JLabel comp = (JLabel)defTreeRenderer.getTreeCellRendererComponent(tree, value,
														selected, expanded, leaf, row, hasFocus);
		// Resets the foreground for selected folders to the colour last set through
		// setForegroundSelectionColor.
		if (selected && !leaf)
			defTreeRenderer.setForeground(foreground);
		if (value instanceof AxxTreeNode)
			comp.setText(((AxxTreeNode)value).getLabel());
		return comp;
	}

	/**
	 * Get the rendering component registered with Trees etc.
	 * 
	 * @return the rendering component
	 */
	public JComponent getComponent() {
		return defTreeRenderer;
	}

	/**
	 * Set the background selection color.
	 * 
	 * @param color - the color
	 */
	public void setBackgroundSelectionColor(Color color) {
		defTreeRenderer.setBackgroundSelectionColor(color);
		// Only registered renderers that are DefaultTreeCellRenderer receive the colour.
		Iterator iter = renderers.values().iterator();
		while (iter.hasNext()) {
			TreeCellRenderer r = (TreeCellRenderer)iter.next();
			if (r instanceof DefaultTreeCellRenderer)
				((DefaultTreeCellRenderer)r).setBackgroundSelectionColor(color);
		}
	}

	/**
	 * Set the foreground selection color.
	 * 
	 * @param color - the color
	 */
	public void setForegroundSelectionColor(Color color) {
		// The default renderer stores the colour as its foreground, while the registered renderers
		// use it as their text selection colour.
		defTreeRenderer.setForeground(foreground = color);
		Iterator iter = renderers.values().iterator();
		while (iter.hasNext()) {
			TreeCellRenderer r = (TreeCellRenderer)iter.next();
			if (r instanceof DefaultTreeCellRenderer)
				((DefaultTreeCellRenderer)r).setTextSelectionColor(color);
		}
	}

	/**
	 * Set the open icon.
	 * 
	 * @param icon - the icon
	 */
	public void setOpenIcon(Icon icon) {
		defTreeRenderer.setOpenIcon(icon);
	}

	/**
	 * Set the closed icon.
	 * 
	 * @param icon - the icon
	 */
	public void setClosedIcon(Icon icon) {
		defTreeRenderer.setClosedIcon(icon);
	}

	/**
	 * Set the leaf icon.
	 * 
	 * @param icon - the icon
	 */
	public void setLeafIcon(Icon icon) {
		defTreeRenderer.setLeafIcon(icon);
	}
}
