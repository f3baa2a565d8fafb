/*
 * Maps each JLoox component of a MapGraph to the MapObject that holds its name, tooltip,
 * hyperlink, behavior, data event and menu, and converts those objects to and from an XML DOM.
 * createModelFromDOM reads object elements and finds each component in the graph by its id. getDOM
 * writes the reverse and then embeds the whole graph, saved as JLX text, in a mapdata element.
 * Lookups by component use the hash map; lookups by name or MOID scan every object. The graph is
 * also used to check name uniqueness when models are merged.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGroup;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Maps the JLoox components of a map to their map objects.
 * @see no.dravivio.client.gui.map.MapObject
 */
public class MapModel
{
	private MapGraph map;

	/**
	 * Keys are LxComponent instances and values are their MapObjects. There is one object per
	 * component, and adding another object for the same component replaces the first.
	 */
	private HashMap data = new HashMap();

	public MapModel(MapGraph map)
	{
		this.map = map;
	}

	public MapObject createObject(LxComponent element)
	{
		// setComponent copies the component's name into the new object.
		MapObject object = new MapObject();
		object.setComponent(element);
		add(object);
		return object;
	}
	
	public MapObject add(MapObject object)
	{
		// The key is the component the object has when it is added. Changing the object's
		// component later leaves it filed under the old key.
		data.put(object.getComponent(), object);
		return object;
	}

	public void add(MapObject[] objects)
	{
		for(int i = 0; i < objects.length; i++)
		{
			add(objects[i]);
		}
	}	

	/**
	 * Objects from another model are renamed until their names are unique in this map. For
	 * example, if "Router" is taken, the code tries "Router.1", then "Router.2", and so on.
	 * setName also renames the component.
	 */
	public void add(MapModel model)
	{
		Iterator iter = model.values().iterator();
		while(iter.hasNext())
		{
			MapObject object = (MapObject)iter.next();

			// Append a counter until the name is unique within the map.
			String base = object.getName();
			String name = base;
			LxComponent comp = object.getComponent();

			int i = 1;
			while(!map.isUniqueName(comp, name))
				object.setName(name = base + "." + i++);

			add(object);
		}
	}

	public void remove(LxComponent object)
	{
		data.remove(object);
	}


	public void removeAll()
	{
		data.clear();
	}


	public MapObject get(LxComponent comp)
	{
		return (MapObject)data.get(comp);
	}


	/**
	 * Collects the object of comp and of every component nested inside it, depth first with
	 * children before their container. Returns null rather than an empty array when none are
	 * found.
	 */
	public MapObject[] getAll(LxComponent comp)
	{
		ArrayList list = new ArrayList();
		addSubs(list, comp);

		if ( !list.isEmpty() )
		{
			MapObject[] array = new MapObject[list.size()];
			for(int i = 0; i < list.size(); i++)
			{
				array[i] = (MapObject)list.get(i);
			}

			return array;
		}
		else
			return null;
	}

	MapGraph getMap()
	{
		return map;
	}

	private void addSubs( ArrayList list, LxComponent comp)
	{
		if ( comp instanceof LxContainer )
		{
			LxComponent[] comps = ((LxContainer)comp).getComponents();
			for(int i = 0; i < comps.length; i++)
				addSubs(list, comps[i]);
		}

		MapObject object = get(comp);
		if ( object != null )
			list.add(object);
	}

	public boolean hasHyperlink( LxComponent comp)
	{
		MapObject object = get(comp);
		if ( object != null )
			return object.getHyperlink() != null;
		else
			return false;
	}

	/**
	 * Returns the first object whose name equals id. With duplicate names, which one comes first
	 * depends on HashMap iteration order.
	 */
	public MapObject get( String id)
	{
		// Linear search over all objects.
		Iterator iter = data.values().iterator();
		while(iter.hasNext())
		{
			MapObject object = (MapObject)iter.next();
			if ( object.getName().equals(id) )
				return object;
		}

		return null;
	}


	/**
	 * Returns every object whose MOID equals moid, or an empty list. Objects without a MOID are
	 * skipped.
	 */
	public ArrayList get( MOID moid)
	{
		ArrayList list = new ArrayList();
		Iterator iter = data.values().iterator();
		while(iter.hasNext())
		{
			MapObject object = (MapObject)iter.next();
			MOID objectMoid = object.getMOID();
			if ( objectMoid != null && objectMoid.equals(moid) )
				list.add(object);
		}
		return list;
	}

	/**
	 * Both this and keySet return live views of the internal map, not copies.
	 */
	public Collection values()
	{
		return data.values();
	}

	public Set keySet()
	{
		return data.keySet();
	}

	/**
	 * @param objects list of <object> DOM nodes.
	 */
	public static MapModel createModelFromDOM( NodeList objects, MapGraph map)
	{
		MapModel model = new MapModel(map);

		for(int i = 0; i < objects.getLength(); i++)
		{
			Element object = (Element)objects.item(i);

			String id = object.getAttribute("id");
			LxComponent comp = map.getComponent(id);
			MapObject mapObject = new MapObject(comp);

			// Get possible feature data.
			String feature = object.getAttribute("featureid");
			// DOM getAttribute returns an empty string for a missing attribute, so the empty check
			// is the one that matters.
			if ( feature != null && !feature.equals("") )
			{
				mapObject.setFeature(feature);
			}

			if ( comp instanceof MapGroup )
			{
				String value = object.getAttribute("propagate");
				// Propagation is only switched off by an explicit "false", and it is stored on the
				// MapGroup component, not on the MapObject.
				if ( value != null && value.equals("false") )
					((MapGroup)comp).setPropagate(false);
			}

			String value = object.getAttribute("dynamicLinksEnabled");
			if ( value != null && value.equals("true") )
				mapObject.setDynamicLinksEnabled(true);

			value = object.getAttribute("menu");
			if ( value != null && !value.equals("") )
				mapObject.setMenu(value);

			NodeList handlers = object.getElementsByTagName("handlers");
			// The template comes from the first handlers element and is an empty string when there
			// is none.
			String template = "";
			if ( handlers != null && handlers.getLength() > 0 )
			{
				template = ((Element)handlers.item(0)).getAttribute("template");
			}

			NodeList list = object.getElementsByTagName("event");
			// Each event class is created by name through its no-argument constructor. Each one
			// replaces the previous behavior, so the last event wins. A class that fails is logged
			// and skipped.
			for(int j = 0; j < list.getLength(); j++)
			{
				Element element = (Element)list.item(j);

				String cls = element.getAttribute("class");
				try
				{
					IBehavior behavior = (IBehavior)Class.forName(cls).newInstance();
					behavior.setTemplate(template);
					mapObject.setBehavior(behavior);
				}
				catch(Throwable t)
				{
					Logger.getLogger().error("Enable to instantiate behavior " + cls, t);
				}
			}

			list = object.getElementsByTagName("tooltip");
			if ( list.getLength() > 0 )
			{
				Element node = (Element)list.item(0);
				// Only the first child node of the first tooltip element is read; an empty element
				// leaves the tooltip unset.
				if ( node.getChildNodes().getLength() > 0 )
				{
					String tooltip = node.getChildNodes().item(0).getNodeValue();
					mapObject.setTooltip(tooltip);
				}
			}

			list = object.getElementsByTagName("hyperlink");
			if ( list.getLength() > 0 )
			{
				Element node = (Element)list.item(0);
				if ( node.getChildNodes().getLength() > 0 )
				{
					String hyperlink = node.getChildNodes().item(0).getNodeValue();
					mapObject.setHyperlink(hyperlink);
				}
			}

			list = object.getElementsByTagName("sourceevent");
			if ( list.getLength() > 0 )
			{
				// Replaces the DataEvent that the MapObject constructor created.
				DataEvent event = new DataEvent( (Element)list.item(0));
				mapObject.setDataEvent(event);
			}

			model.add(mapObject);
		}

		return model;
	}

	/**
	 * Walks the component tree recursively. When moid is still null at a group that has an object,
	 * that object's MOID is passed down to the group and everything inside it. So the outermost
	 * group with a MOID wins: for group G (MOID A) containing group H (MOID B) containing node N,
	 * N gets A's resource id. Data events that use the parent RID take that resource id.
	 */
	private void resolveParentRIDs( LxComponent[] comps, MOID moid)
	{
		MOID org = moid;
		for(int i = 0; i < comps.length; i++)
		{
			MapObject object = get(comps[i]);
			if ( comps[i] instanceof LxAbstractGroup )
			{
				if ( moid == null && object != null )
					moid = object.getMOID();

				resolveParentRIDs( ((LxAbstractGroup)comps[i]).getComponents(), moid);
			}

			if ( object != null && moid != null )
			{
				DataEvent event = object.getDataEvent();
				if ( event != null && event.getUseParentRID() )
				{
					event.setResourceId(moid.getResourceId().toString());
				}
			}

			// Restored so that one group's MOID does not carry over to the next sibling component.
			moid = org;
		}
	}

	/**
	 * Create a DOM document from the model.
	 * @param id the ID of the map.
	 * @param prefSize the map preferred size, not the current map size.
	 */
	public Document getDOM( String id, Dimension prefSize) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();		

		// The graph must be an AxxMap, or this cast fails.
		String help = ((AxxMap)map).getHelp();

		// <map>
		Element root = document.createElement( "map");
		root.setAttribute( "version", "1.0");
		root.setAttribute( "id", id);
		root.setAttribute( "title", map.getName());
		root.setAttribute( "width", String.valueOf(prefSize.width));
		root.setAttribute( "height", String.valueOf(prefSize.height));
		// Stored as a packed ARGB int; opaque white, for example, is written as -1.
		root.setAttribute( "background", String.valueOf(map.getBackground().getRGB()));

		if ( help != null )
			root.setAttribute( "help", help);

		document.appendChild(root);

		// Give data events that use the parent RID the resource id of their group.
		resolveParentRIDs( map.getComponents(), null);

		// <object>
		Iterator iter = data.values().iterator();
		// This runs after resolveParentRIDs, so the sourceevent elements written below carry the
		// resolved resource ids.
		while(iter.hasNext())
		{
			MapObject mapObject = (MapObject)iter.next();
			LxComponent comp = mapObject.getComponent();

			// Check that the map still has the component.
			if ( map.getComponent(mapObject.getName()) != null )
			{
				// An object whose name no longer finds a component in the map gets no object
				// element. The name is both the lookup key and the id that is written.
				Element object = document.createElement("object");
				String name = mapObject.getName();
				object.setAttribute("id", name);
				root.appendChild(object);

				// <behavior>
				Element behavior = document.createElement("behavior");
				// An empty behavior element is written even when the object has no behavior,
				// tooltip, hyperlink or event.
				object.appendChild(behavior);

				if ( comp instanceof MapGroup && !((MapGroup)comp).isPropagate() )
					object.setAttribute("propagate", "false");

				if ( mapObject.isDynamicLinksEnabled() )
					object.setAttribute("dynamicLinksEnabled", "true");
			
				if ( mapObject.getMenu() != null )
					object.setAttribute("menu", mapObject.getMenu());

				// featureid is written only when it is neither null nor empty, which matches the
				// reader's check.
				String value;
				if ( (value = mapObject.getFeature()) != null )
					if ( !value.equals("") )
						object.setAttribute( "featureid", value);

				// <handlers>
				IBehavior beh = mapObject.getBehavior();
				if ( beh != null )
				{
					Element handlers = document.createElement("handlers");
					// Only one event element is written, naming the behavior's class; the reader
					// takes the last event it finds.
					handlers.setAttribute("template", beh.getTemplate());
					Element element = document.createElement("event");
					element.setAttribute( "class", beh.getClass().getName());
					handlers.appendChild(element);
					behavior.appendChild(handlers);
				}

				// <tooltip>
				if ( (value = mapObject.getTooltip()) != null )
				{
					Element element = document.createElement("tooltip");
					element.appendChild(document.createTextNode(value));
					behavior.appendChild(element);
				}

				// <hyperlink>
				if ( (value = mapObject.getHyperlink()) != null )
				{
					Element element = document.createElement("hyperlink");
					element.appendChild(document.createTextNode(value));
					behavior.appendChild(element);
				}

				// <sourceevent>
				DataEvent event;
				// Data events that report themselves empty are left out.
				if ( (event = mapObject.getDataEvent()) != null )
					if ( !event.isEmpty() )
						behavior.appendChild(event.getDOM(document));
			}
		}

		// Temporary set the ghost property to false.
		ArrayList locked = new ArrayList();
		// Only the top-level components of the map are checked. Their ghost flag is cleared so the
		// saved JLX records them as normal elements, and it is set again after saving.
		LxComponent[] comps = map.getComponents();
		for(int i = 0; i < comps.length; i++)
		{
			if ( comps[i].isGhost() )
			{
				locked.add(comps[i]);
				comps[i].setGhost(false);
			}
		}
			
		// Save the map as JLX.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	
		map.saveAsJLX(out);
		out.close();

		// <mapdata>
		Element mapData = document.createElement("mapdata");
		root.appendChild(mapData);
		// The JLX bytes are turned into text with the platform default charset.
		String data = out.toString();
		mapData.appendChild(document.createTextNode(data));

		// Restore the ghost property.
		for(int i = 0; i < locked.size(); i++)
		{
			((LxComponent)locked.get(i)).setGhost(true);
		}

		return document;
	}
}
