package no.dravivio.im.common.pm;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * <p>This is a config loader that makes a list of collector classes to the pm classes the
 * collectors may process.
 * </p>
 *
 * <code>
 * <?xml version="1.0" encoding="UTF-8"?>
 * <pmcollectors>
 *      <property name="equipmentname">
 *				<pmclass name="G826">
 *					<collector name="no.dravivio.classes.GenericCollector"/>
 *					<collector name="no.dravivio.classes.OngenericCollector"/>
 *					<collector name="no.dravivio.classes.OneMoreCollector"/>
 *				</pmclass>
 *      </property>
 * </pmcollectors>
 * </code>
 */
public class PMDataCollectorConfigLoader extends XmlConfigLoader
{
	/**
	 * Parser context keys shared between the pmclass and collector handlers while one pmclass
	 * element is open.
	 */
	private static final String CURRENT_PMCLASS = "curr_pmclass";
	private static final String CURRENT_COLLECTORS = "curr_collectors";

	private XmlTagMapper configMap = new XmlTagMapper();
	private XmlTagMapper pmclassMap = new XmlTagMapper();

	public PMDataCollectorConfigLoader()
	{
		configMap.addHandlers(new XmlTagHandler[] { pmclassTag });
		XmlTagHandler pmcollectorsTag = new XmlTagHandler("pmcollectors", configMap); // top level
		pmclassMap.addHandlers(new XmlTagHandler[] { collectorTag });

		super.initParser(pmcollectorsTag);
	}

	/**
	 * Opening a pmclass starts a fresh collector list; closing it stores that list under the
	 * pmclass name in the current container, so a repeated pmclass name in one property replaces
	 * the earlier list.
	 */
	XmlTagHandler pmclassTag = new XmlTagHandler("pmclass", pmclassMap)
		{
			public void startElement(Attributes atts, XmlContext stack)
			{
				String name = atts.getValue("name");
				stack.set(CURRENT_PMCLASS, name);
				stack.set(CURRENT_COLLECTORS, new ArrayList<String>());
			}

			public void endElement(XmlContext stack)
			{
				String name = (String) stack.get(CURRENT_PMCLASS);
				List<String> collectors = (List<String>) stack.get(CURRENT_COLLECTORS);
				PMDataCollectorConfigLoader.this.getCurrentContainer().add(name, collectors);
			}
		};

	/**
	 * Appends to the list opened by the enclosing pmclass, so a collector element must sit inside
	 * a pmclass.
	 */
	XmlTagHandler collectorTag = new XmlTagHandler("collector")
		{
			public void startElement(Attributes atts, XmlContext stack)
			{
				String name = atts.getValue("name");
				List<String> collectors = (List<String>) stack.get(CURRENT_COLLECTORS);
				collectors.add(name);
			}
		};

}
