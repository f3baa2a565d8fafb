package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxComponent;

import java.beans.PropertyChangeEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * The data attached to a map component: name, tooltip, hyperlink,
 * data event, behavior and popup menu.
 */
public class MapObject
{
	// Property name used in change events.
	public static final String NAME = "name";

	/**
	 * Defaults to empty and follows the component's name whenever a component is set.
	 */
	protected String name = "";							/**< Internal name */
	protected String tooltip;						/**< Tooltip text */
	protected String hyperlink;					/**< Hyperlink */
	protected LxComponent comp;					/**< The related JLox component */
	protected DataEvent dataEvent;				/**< The event definition */
	protected IBehavior behavior;					/**< The behavior definition */
	protected String menu;						/**< Popup menu */
	protected String feature;
	protected boolean dynamicLinksEnabled = false;

	public MapObject()
	{
		this( null, null);
	}

	public MapObject(MOID moid)
	{
		this( moid, null);
	}

	public MapObject(LxComponent comp)
	{
		this( null, comp);
	}

	public MapObject(MOID moid, LxComponent comp)
	{
		// dataEvent starts non-null; getMOID and setMOID rely on it.
		dataEvent = new DataEvent(moid);
		setComponent(comp);
	}

	public LxComponent getComponent()
	{
		return comp;
	}

	public void setComponent(LxComponent comp)
	{
		this.comp = comp;

		// A null component keeps the current name.
		if ( comp != null )
			name = comp.getName();
	}

	public String getHyperlink()
	{
		return hyperlink;
	}

	public void setHyperlink(String hyperlink)
	{
		// An empty string is stored as null, so null alone means no hyperlink.
		if ( hyperlink != null && hyperlink.equals("") )
			hyperlink = null;
		this.hyperlink = hyperlink;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Set the name, also in the dependent JLox component,
	 * and notify the map of the change.
	 */
	public void setName(String name)
	{
		String oldName = this.name;
		this.name = name;

		if ( comp != null )
		{
			comp.setName(name);

			// The change event is fired only for components in an AxxMap; a name set without a
			// component fires nothing.
			LxAbstractGraph graph = comp.getGraph();
			if ( graph instanceof AxxMap )
				((AxxMap)graph).fireMapObjectChanged( new PropertyChangeEvent( this, NAME, oldName, name));
		}
	}

	/**
	 * Convenient method.
	 */
	public void setMOID(MOID moid)
	{
		dataEvent.setMOID(moid);
	}


	/**
	 * Convenient method.
	 */
	public MOID getMOID()
	{
		return dataEvent.getMOID();
	}

	public DataEvent getDataEvent()
	{
		return dataEvent;
	}

	public void setDataEvent(DataEvent event)
	{
		dataEvent = event;
	}

	/**
	 * @return true, if we can skip this object during the DOM export.
	 */
	public boolean isEmpty()
	{
		// Components that are not groups count as propagating.
		boolean prop = comp instanceof MapGroup ? ((MapGroup)comp).isPropagate() : true;

		// Empty unless the object has content and is a non-propagating group or has dynamic links;
		// e.g. a named plain component without dynamic links is empty. Names starting with
		// "Untitled" count as no content.
		if ( (!name.equals("") && !name.startsWith("Untitled") || tooltip != null && !tooltip.equals("") ||
			hyperlink != null && !hyperlink.equals("") || dataEvent != null && !dataEvent.isEmpty() ||
			behavior != null) && (!prop || dynamicLinksEnabled) )
			return false;
		else
			return true;
	}

	public IBehavior getBehavior()
	{
		return behavior;
	}

	public void setBehavior(IBehavior behavior)
	{
		this.behavior = behavior;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public void setTooltip(String tooltip)
	{
		// An empty string is stored as null, so null alone means no tooltip.
		if ( tooltip != null && tooltip.equals("") )
			tooltip = null;
		this.tooltip = tooltip;
	}

	public String getMenu()
	{
		return menu;
	}

	public void setMenu(String menu)
	{
		this.menu = menu;
	}

	public JPopupMenu getPopupMenu()
	{
		String id = this.menu;
		MOID moid = getMOID();
		JMenu menu = null;

		// "%DEFAULT_MENU%" without a MOID is looked up as an ordinary menu id.
		if ( id != null )
		{
			// For the default menu of an object with a MOID, let the
			// resource service look up the menu by the MO class name.
			if ( id.equals("%DEFAULT_MENU%") && moid != null )
				menu = ResourceService.getInstance().getMenuByParentID(moid.getClassname());
			else
				menu = ResourceService.getInstance().getMenu(id);
		}

		return menu != null ? menu.getPopupMenu() : null;
	}

	/**
	 * Add default behavior.
	 */
	public void addDefaultBehavior()
	{
		// Replaces any behavior already set.
		behavior = new ColorBehavior();
		behavior.setTemplate("Standard Alarm Coloring");
	}

	public boolean isDynamicLinksEnabled()
	{
		return dynamicLinksEnabled;
	}

	public void setDynamicLinksEnabled( boolean dynamicLinksEnabled)
	{
		this.dynamicLinksEnabled = dynamicLinksEnabled;
	}

	public Object clone()
	{
		MapObject object = new MapObject();
		// setComponent below overwrites this name with the component's name when comp is non-null.
		object.setName(name);
		object.setTooltip(tooltip);
		object.setHyperlink(hyperlink);
		object.setComponent(comp);
		// The data event is cloned, while the behavior is shared with the original.
		object.setDataEvent((DataEvent)dataEvent.clone());
		object.setBehavior(behavior);
		object.setMenu(menu);
		object.setDynamicLinksEnabled(dynamicLinksEnabled);
		object.setFeature(feature);
		return object;
	}

	public String toString()
	{
		return "MapObject(name: '" + name + "', component: " + comp + ", tooltip: '" +
			tooltip + "', hyperlink: '" + hyperlink + "')";
	}

	public String getFeature()
	{
		return this.feature;
	}

	public void setFeature(String feature)
	{
		this.feature = feature;
	}
}
