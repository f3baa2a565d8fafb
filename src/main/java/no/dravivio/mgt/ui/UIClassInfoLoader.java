/*
 * Parses an XML configuration whose top-level UI element holds class elements, each holding
 * attribute elements, and registers one UIClassInfo per class name. Three tag mappers chain the
 * handlers: UI leads to class, and class leads to attribute. A class start pushes its XML
 * attributes and an empty attribute set onto the shared context. Each attribute end adds a
 * UIAttributeInfo to that set, and the class end pops everything and calls addConfig. Before an
 * include is handled, a UIClassInheritanceResolver is installed on the current container.
 */
package no.dravivio.mgt.ui;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import no.dravivio.common.config.ConfigEntityResolver;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	Creates a loader for the UIClassInfo.
 *	The class contains methods for initializing the parser and handling 
 *	tags when they start and end.
 */

public class UIClassInfoLoader extends XmlConfigLoader {

	private XmlTagMapper topMap = new XmlTagMapper();
	private XmlTagMapper classMap = new XmlTagMapper();
	private XmlTagMapper attMap = new XmlTagMapper();

	public UIClassInfoLoader()
	{
		// Field initializers, including the handler fields declared below, run before this body,
		// so classTag and attTag are already set here.
		topMap.addHandlers(new XmlTagHandler[]{classTag});
		classMap.addHandlers(new XmlTagHandler[]{attTag});
		super.initParser(topTag);
	}

	/**
	 * Tag handler that will handle the top-level UI tag
	 */
	XmlTagHandler topTag = new XmlTagHandler("UI", topMap) {};

	XmlTagHandler classTag = new XmlTagHandler("class", classMap) {

		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			context.push("name", atts.getValue("name"));
			context.push("userlabel", atts.getValue("userlabel"));
			context.push("extends", atts.getValue("extends"));
			String useOrdering = atts.getValue("useOrdering");
			if (useOrdering == null) {
				useOrdering = atts.getValue("userOrdering"); // also accept the alternative spelling
			}
			context.push("useOrdering", useOrdering);
			// This set is what nested attribute elements fill, via peek in attTag, before the
			// class end pops it.
			context.push("atts", new UIAttributeInfoSet());
			context.push("shortUserLabel", atts.getValue("shortUserLabel"));
			context.push("image", atts.getValue("image"));
			context.push("splitNames", atts.getValue("splitNames"));
		}

		public void endElement(XmlContext context) throws SAXException {
			String name = context.popString("name");
			UIClassInfo classInfo = new UIClassInfo(name);

			String userLabel = context.popString("userlabel");
			if (userLabel != null) {
				classInfo.setUserLabel(userLabel);
			}

			String shortUserLabel = context.popString("shortUserLabel");
			if (shortUserLabel != null) {
				classInfo.setShortUserLabel(shortUserLabel);
			}

			String image = context.popString("image");
			if (image != null) {
				classInfo.setImage(image);
			}

			String useOrdering = context.popString("useOrdering");
			if (useOrdering != null) {
				classInfo.setUseOrdering(useOrdering);
			}
			
			String splitNames = context.popString("splitNames");
			if (splitNames != null) {
				classInfo.setSplitNames(splitNames);
			}
			
			UIAttributeInfoSet attributes = (UIAttributeInfoSet) context.pop("atts");

			// An empty set is dropped, so a class without attribute elements keeps null
			// attributes; the resolver's merge and ordering code test for that null.
			if (attributes.size() > 0) {
				classInfo.setAttributes(attributes);
			}
			
			// The extends value may list several parents, e.g. "base, extra" gives the ordered set
			// {base, extra}.
			String extClass = context.popString("extends");
			if (extClass!=null)
				classInfo.setParentClasses(parseList(extClass));

			UIClassInfoLoader.this.addConfig(name, classInfo);
		}
	};

	XmlTagHandler attTag = new XmlTagHandler("attribute", attMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {

			context.push("name", atts.getValue("name"));
			context.push("userlabel", atts.getValue("userlabel"));
			context.push("image", atts.getValue("image"));
			context.push("shortUserlabel", atts.getValue("shortUserLabel"));
		}

		public void endElement(XmlContext context) throws SAXException {
			String name = context.popString("name");
			String userLabel = context.popString("userlabel");

			UIAttributeInfo attInfo = new UIAttributeInfo(name, userLabel);

			String image = context.popString("image");
			if (image != null) {
				attInfo.setImage(image);
			}

			String shortUserlabel = context.popString("shortUserlabel");
			if (shortUserlabel != null) {
				attInfo.setShortUserLabel(shortUserlabel);
			}
			
			// Peek rather than pop, so the set stays on the context for later sibling attributes
			// and for the enclosing class end.
			UIAttributeInfoSet att = (UIAttributeInfoSet) context.peek("atts");
			att.add(attInfo);
		}
	};

	/** Installs a UIClassInheritanceResolver on the current container
	 * before handling an include.
	 */
	@Override
	protected void handleInclude(String include) {
		ConfigEntityResolver res = this.getCurrentContainer().getEntityResolver();
		// An existing resolver of this type is kept; any other resolver, or none, is replaced.
		if ((res == null) || !(res instanceof UIClassInheritanceResolver)) {
			this.getCurrentContainer().setEntityResolver(new UIClassInheritanceResolver());
		}
		super.handleInclude(include);
	}

	private static final Set<String> parseList(String str)
	{
		Set<String> result = new LinkedHashSet<String>();
		if (str!=null) {
			// Both comma and space are delimiters, so runs like ",  " yield no empty tokens, and a
			// repeated name is stored once.
			StringTokenizer tok = new StringTokenizer(str,", ");
			while (tok.hasMoreTokens())
				result.add(tok.nextToken().trim());
		}
		return result;
	}
}
