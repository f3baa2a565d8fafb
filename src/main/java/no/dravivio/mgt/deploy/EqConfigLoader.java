/*
 * Reads an equipment loader XML file into an EqConfigContainer through a tree of tag mappers
 * rooted at EquipmentLoader. The moids section gives the root oid and moid definitions with
 * optional params. The model section gives relations as one parent oid with several child oids.
 * The synchLoaders section gives the root class and the instance and relation loader definitions,
 * each with an attribute list, and loader elements name old synch loaders. Handlers pass values
 * from a start tag to its children and its end tag through XmlContext keys, and build a definition
 * at the end tag once all children are seen; invalid loader definitions are logged through cat and
 * dropped without throwing.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.AttributeList;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handling of <code>XXX.loader.xml</code> files.
 * <p/>
 * Maps to {@link EqConfigContainer}.
 * <p/>
 * Configures which services are to be registered initially, and optionally
 * which relations should be set up among them.
 */
public class EqConfigLoader extends XmlConfigLoader {

    static Category cat = Category.getInstance("mgt.deploy.EqConfigLoader");

    /**
     * Each mapper lists the child tags accepted inside one element; the constructor wires them
     * into a tree.
     */
    private XmlTagMapper eqloaderMap = new XmlTagMapper();
    private XmlTagMapper moidsMap = new XmlTagMapper();
    private XmlTagMapper relationMap = new XmlTagMapper();
    private XmlTagMapper moidMap = new XmlTagMapper();
    private XmlTagMapper modelMap = new XmlTagMapper();
    private XmlTagMapper childrenMap = new XmlTagMapper();
    private XmlTagMapper synchLoadersMap = new XmlTagMapper();
	private XmlTagMapper relationLoaderMap = new XmlTagMapper();
	private XmlTagMapper instanceLoaderMap = new XmlTagMapper();
	private XmlTagMapper attributesMap = new XmlTagMapper();

    public EqConfigLoader() {
        // Handlers without behaviour of their own only open a level of the tree; the ones with
        // behaviour are fields, initialized, like the mappers above, before this body runs.
        XmlTagHandler eqloaderTag = new XmlTagHandler("EquipmentLoader", eqloaderMap);
        XmlTagHandler moidsTag = new XmlTagHandler("moids", moidsMap);
        XmlTagHandler modelTag = new XmlTagHandler("model", modelMap);
        XmlTagHandler childrenTag = new XmlTagHandler("children", childrenMap);
		XmlTagHandler attributesTag = new XmlTagHandler("attributes", attributesMap);

        // The resulting tree: EquipmentLoader holds moids, model, synchLoaders and loader. Moids
        // holds root and moid, and moid holds param. Model holds relation, which holds parent and
        // children, and children holds child. SynchLoaders holds relationLoader and
        // instanceLoader, each holding attributes with attribute.
        eqloaderMap.addHandlers(new XmlTagHandler[]{moidsTag, modelTag, synchLoaderTag, loaderTag});
        moidsMap.addHandlers(new XmlTagHandler[]{rootTag, moidTag});
		synchLoadersMap.addHandlers(new XmlTagHandler[]{relationLoaderTag, instanceLoaderTag});
		moidMap.addHandlers(new XmlTagHandler[]{paramTag});
        modelMap.addHandlers(new XmlTagHandler[]{relationTag});
		instanceLoaderMap.addHandlers(new XmlTagHandler[]{attributesTag});
		relationLoaderMap.addHandlers(new XmlTagHandler[]{attributesTag});
		attributesMap.addHandlers(new XmlTagHandler[]{attributeTag});
		relationMap.addHandlers(new XmlTagHandler[]{parentTag, childrenTag});
        childrenMap.addHandlers(new XmlTagHandler[]{childTag});
        super.initParser(eqloaderTag);
    }

    XmlTagHandler rootTag = new XmlTagHandler("root") {
        public void startElement(Attributes atts, XmlContext context) {
            String rootOid = atts.getValue("id");
            EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();
            cont.setRootOid(rootOid);
        }
    };

    XmlTagHandler moidTag = new XmlTagHandler("moid", moidMap) {
        public void startElement(Attributes atts, XmlContext context) {
            // When the features attribute is absent, the moid gets null features.
            String features = atts.getValue("features");
            Collection featureList = null;
            if (features != null) {
                featureList = FeatureList.parseNameList(features);
            }
            context.set("features", featureList);
            context.set("oid", atts.getValue("oid"));
            context.set("class", atts.getValue("class"));
            // Reset so that params of an earlier moid do not carry over; it stays null when the
            // moid has no param children.
            context.set("params", null);
        }

        public void endElement(XmlContext context) throws SAXException {
            String oid = context.getString("oid");
            String classname = context.getString("class");
            Collection features = (Collection) context.get("features");
            List params = (List) context.get("params");

            EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();
            cont.addMoid(oid, classname, params, features);
        }
    };

    XmlTagHandler paramTag = new XmlTagHandler("param") {
        public void startElement(Attributes atts, XmlContext context) {
            String type = atts.getValue("type");
            String value = atts.getValue("value");
            List params = (List) context.get("params");
            // The first param creates the list and later ones reuse it, keeping document order.
            if (params == null) {
                params = new ArrayList();
                context.set("params", params);
            }
            params.add(new EqConfigContainer.Param(type, value));
        }
    };

    XmlTagHandler loaderTag = new XmlTagHandler("loader") {
        public void startElement(Attributes atts, XmlContext context) {
            String mainClass = atts.getValue("class");
            String strategy = atts.getValue("strategy");
            // Only this exact strategy value registers the class; any other value, or none, only
            // logs a warning.
            if ("deprecated_custom".equals(strategy)) {
                EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();
                cont.addOldSynchLoader(mainClass);
            } else {
				log.warn("Dead loader configuration. Should be replaced by instance loader [" + mainClass + "]");
            }
        }
    };

	XmlTagHandler synchLoaderTag = new XmlTagHandler("synchLoaders", synchLoadersMap) {
		public void startElement(Attributes atts, XmlContext context) {
			String rootclass = atts.getValue("rootclass");
			// Without rootclass, the container falls back to the root class of its included
			// containers.
			if (rootclass != null) {
				EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();
				cont.setRootClass(rootclass);
			}
		}
	};

	XmlTagHandler instanceLoaderTag = new XmlTagHandler("instanceLoader", instanceLoaderMap) {
		public void startElement(Attributes atts, XmlContext context) {
			context.set("beanclass",atts.getValue("beanclass"));
			context.set("loaderclass",atts.getValue("loaderclass"));
			context.set("autoinit",atts.getValue("autoinit"));
			AttributeList attributes = new AttributeList();
			// A fresh list for each element, filled by the attribute handler before this element's
			// end tag runs.
			context.set("attributes", attributes);
		}

		public void endElement(XmlContext context) throws SAXException {
			AttributeList attributes = (AttributeList) context.get("attributes");
			String beanclass = context.getString("beanclass");
			String loaderclass = context.getString("loaderclass");
			String autoinit = context.getString("autoinit");

			EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();

			// The beanclass becomes the InstanceDef class name, which is the key used for
			// duplicate detection.
			InstanceDef temp = new InstanceDef(beanclass,loaderclass, attributes);

			// Only the exact string true enables auto init; other values leave the default false.
			if ("true".equals(autoinit)) {
				temp.setAutoInit(true);
			}

			// The checks run in this order and only the first failure is logged; a rejected
			// element is not added. The duplicate check also covers loaders inherited from
			// included containers.
			if (beanclass == null){
				cat.error("Attribute 'beanclass' is missing in .loader.xml file near : \n" + temp.getXMLRepresentation());
			} else if (loaderclass == null) {
				cat.error("Attribute 'loaderclass' is missing in .loader.xml file near : \n" + temp.getXMLRepresentation());
			} else if (cont.instanceLoaderExsists(temp)) {
				cat.error("Duplicate instanceLoaders not allowed in .loader.xml file near : \n" + temp.getXMLRepresentation());
			} else {
				cont.addInstanceLoader(temp);
			}
		}
	};

	XmlTagHandler relationLoaderTag = new XmlTagHandler("relationLoader", relationLoaderMap) {
		public void startElement(Attributes atts, XmlContext context) {
			context.set("relationType",atts.getValue("relationType"));
			context.set("fromClass",atts.getValue("fromClass"));
			context.set("fromRole",atts.getValue("fromRole"));
			context.set("toRole",atts.getValue("toRole"));
			context.set("toClass",atts.getValue("toClass"));
			context.set("loaderclass",atts.getValue("loaderclass"));
			AttributeList attributes = new AttributeList();
			context.set("attributes", attributes);
		}

		public void endElement(XmlContext context) throws SAXException {
			AttributeList attributes = (AttributeList) context.get("attributes");
			String relationType = context.getString("relationType");
			String fromRole = context.getString("fromRole");
			String toRole = context.getString("toRole");
			String fromClass = context.getString("fromClass");
			String toClass = context.getString("toClass");
			String loaderclass = context.getString("loaderclass");

			// Defaults for omitted attributes: relation type AXXRelation, roles parent and child.
			if (relationType == null) {
				relationType = "AXXRelation";
			}
			if (fromRole == null) {
				fromRole = "parent";
			}
			if (toRole == null) {
				toRole = "child";
			}

			RelationDef temp = new RelationDef(relationType,fromClass,fromRole,toRole,toClass,loaderclass,attributes);

			// There is no duplicate check here; a later definition with the same id replaces the
			// earlier one in the container.
			if (fromClass == null) {
				cat.error("Attribute fromClass is missing in .loader.xml file near : \n" + temp.getXMLRepresentation());
			} else if (toClass == null) {
				cat.error("Attribute toClass is missing in .loader.xml file near : \n" + temp.getXMLRepresentation());
			} else if (loaderclass == null) {
				cat.error("Attribute loaderclass is missing in .loader.xml file near : \n" + temp.getXMLRepresentation());
			} else {
				EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();
				cont.addRelationLoader(temp);
			}
		}
	};

	XmlTagHandler attributeTag = new XmlTagHandler("attribute") {
		public void startElement(Attributes atts, XmlContext context) {
			AttributeList attributeList = (AttributeList) context.get("attributes");
			// Adds to the list created by the enclosing instanceLoader or relationLoader, the only
			// elements whose mappers accept attributes.
			attributeList.add(atts.getValue("name"),atts.getValue("value"));

			context.set("attributes",attributeList);
		}
	};

    XmlTagHandler relationTag = new XmlTagHandler("relation", relationMap) {
        public void startElement(Attributes atts, XmlContext context) {
            String reltype = atts.getValue("type");
            // Kept for the child handler, which builds one relation per child.
            context.set("reltype", reltype);
        }
    };

    XmlTagHandler parentTag = new XmlTagHandler("parent") {
        public void startElement(Attributes atts, XmlContext context) {
            String oid = atts.getValue("oid");
            context.set("parent", oid);
        }
    };

    XmlTagHandler childTag = new XmlTagHandler("child") {
        public void startElement(Attributes atts, XmlContext context) {
            String childOid = atts.getValue("oid");
            // The parent oid is read from the context, so the parent element has to precede
            // children for the intended oid to be used.
            String parentOid = context.getString("parent");
            String reltype = context.getString("reltype");
            EqConfigContainer cont = (EqConfigContainer) getCurrentContainer();
            // Example: relation type T with parent P and children C1 and C2 adds RelDef(T, P, C1)
            // and then RelDef(T, P, C2).
            cont.addRelation(reltype, parentOid, childOid);
        }
    };
}
