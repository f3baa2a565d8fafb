/*
 * Converts relation collections and MOID-keyed attribute maps into DOM trees, and parses the
 * attribute-map XML back into maps through SAX-style tag handlers. Relation parsing works through
 * shared context keys: RelationsTopTag creates fresh "relations" and "roles" lists, RoleTag adds
 * to "roles", and RelationTag turns the gathered roles into a Relation. XmlMBeanParser chains four
 * tag mappers for XmlMBeans, mbean, attribute and element, whose handlers pass state through
 * XmlContext keys such as "beans", "currentBean", "class", "valfactory" and "elts". Attribute
 * strings become objects again through ValueFactory instances, looked up by class name in a static
 * registry.
 */
package no.dravivio.il.db;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import no.dravivio.common.StringUtil;
import no.dravivio.common.val.Status;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.Role;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

public final class XmlHelper {
	/**
	 * Separator that MOIDListValueFactory splits on when it rebuilds a MOIDList from a single
	 * attribute string.
	 */
	public static final String LIST_TOKEN = ";";

	/**
	 * Static logger shared by the nested classes; DateValueFactory logs through it at debug level
	 * and attTag logs warnings through it.
	 */
	static Category cat = Category.getInstance("il.db.XmlHelper");
	
    //==========================================================================
    //
    // XML Tag handlers
    //
    //==========================================================================

    //--------------------------------------------------------------------------
    //
    // RelationTag
    //
    //--------------------------------------------------------------------------
    public static class RelationTag extends XmlTagHandler {
        public RelationTag(XmlTagMapper map) {
            super("relation", map);
        }

        /**
         * Clears the roles left by the previous relation so they do not leak into this one; this
         * relies on RelationsTopTag having already put a "roles" list in the context.
         */
        public void startElement(Attributes atts, XmlContext context) {
            context.getCollection("roles").clear();
            String id = atts.getValue("id");
            String type = atts.getValue("type");
            context.set("id", id);
            context.set("type", type);
        }


        /**
         * Runs after the nested role elements, so "roles" now holds exactly the roles that RoleTag
         * added since startElement cleared the list.
         */
        public void endElement(XmlContext context) {
            String relId = context.getString("id");
            String relType = context.getString("type");

            Collection rolesC = context.getCollection("roles");
            // Copies the roles into a new typed array, so clearing the list at the next relation
            // start leaves this Relation's roles intact.
            Role[] roles = (Role[])rolesC.toArray(
                new Role[rolesC.size()]);

            Relation rel = new Relation(relId, relType, roles);
            context.getCollection("relations").add(rel);
        }
    } // ~RelationTag


    //--------------------------------------------------------------------------
    //
    // RoleTag
    //
    //--------------------------------------------------------------------------
    public static class RoleTag extends XmlTagHandler {
        public RoleTag() {
            super("role");
        }

        /**
         * Each role element becomes one Role whose MOID is parsed from the moid attribute. It is
         * appended to the list that the enclosing relation collects.
         */
        public void startElement(Attributes atts, XmlContext context) {
            String rolename = atts.getValue("name");
            String moidstr = atts.getValue("moid");
            MOID moid = MOID.createMOID(moidstr);
            Role role = new Role(rolename, moid);
            context.getCollection("roles").add(role);
        }
    } // ~RoleTag


    //--------------------------------------------------------------------------
    //
    // RelationsTopTag
    //
    //--------------------------------------------------------------------------
    /**
     * Root tag of a relation collection; resets the collected relations
     * and roles.
     */
    public static class RelationsTopTag extends XmlTagHandler {
        public RelationsTopTag(XmlTagMapper map) {
            super("XmlRelations", map);
        }

        /**
         * Fresh lists per XmlRelations root keep relations from an earlier document out of this
         * parse.
         */
        public void startElement(Attributes atts, XmlContext context) {
            context.set("relations", new ArrayList());
            context.set("roles", new ArrayList());
        }
    } // ~RelationsTop

    /**
     * Converts a collection of relations to a DOM-model. If the given
     * DOM-document is null, a new document is created. Otherwise,
     * the relations are appended to the document.
     *
     * <pre>
	 * &lt;XmlRelations&gt
     * &lt;relation&gt
     * ...
     * &lt;/relation&gt
     * &lt;/XmlRelations&gt
     * </pre>
     *
     * @return Element instance
     */
    public static Element relationCollectionToDOM(Collection rels,
        Document extDoc) {
        // Both stay null until a document is obtained, so a failure before that point makes the
        // method return null.
        Element root = null;
        Document document = null;
        try {
            if (extDoc  == null) {
                DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                document = builder.newDocument();
                root = document.createElement("XmlRelations");
                document.appendChild(root);
            } else {
                document = extDoc;
                // Appends to the first XmlRelations element of the given document; if there is
                // none, root is null and the first append throws into the catch below, so null is
                // returned.
                NodeList objectNodeList =
                    document.getElementsByTagName("XmlRelations");
                root = (Element)objectNodeList.item(0);
            }

            Iterator iter = rels.iterator();
            while (iter.hasNext()) {
                Relation rel = (Relation) iter.next();

                Element relElement =
                    document.createElement("relation");
                root.appendChild(relElement);

                // The id and type attributes written here are the ones RelationTag reads back when
                // the XML is parsed.
                String id = rel.getId();
                String type = rel.getRelationTypeName();

                relElement.setAttribute("id", id);
                relElement.setAttribute("type", type);

                Role[] roles = rel.getRole();

                for (int i = 0; i < roles.length; i++) {
                    Role role = roles[i];

                    Element roleElt = document.createElement(
                        "role");
                    relElement.appendChild(roleElt);
                    roleElt.setAttribute("name",
                        role.getName());
                    // Writes the MOID through toString; RoleTag rebuilds it from this string with
                    // MOID.createMOID.
                    roleElt.setAttribute("moid",
                        role.getRoleValue().toString());
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a caller may get a partly filled root or
            // null rather than an error.
            cat.error("Error when generating DOM from relation collection.", e);
        }

        return root;
    } // ~relationCollectionToDOM


    //==========================================================================
    //
    // Converting memory db to DOM (beans)
    //
    //==========================================================================

    /**
     * Converts a moid-to-attribute-map map to a DOM-model.
     *
     * <pre>
     * &lt;XmlMBeans&gt
     * &lt;mbean&gt
     * ...
     * &lt;/mbean&gt
     * &lt;/XmlMBeans&gt
     * </pre>
     *
     * @return Element instance
     */
    public static Element mbeanMapToDOM(Map db, Document extDoc)
    throws TransformerException, ParserConfigurationException {
        // Unlike relationCollectionToDOM, parser and DOM errors propagate to the caller here and
        // are not caught.
        Document document = null;
        Element root = null;
        if (extDoc == null) {
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            root = document.createElement("XmlMBeans");
            document.appendChild(root);
        } else {
            document = extDoc;
            NodeList objectNodeList =
                document.getElementsByTagName("XmlMBeans");
            root = (Element)objectNodeList.item(0);
        }

        Iterator iter = db.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys must be MOIDs and values attribute maps; any other key type fails the cast.
            MOID moid = (MOID)entry.getKey();

            Element mbean = document.createElement("mbean");
            root.appendChild(mbean);

            mbean.setAttribute("moid", moid.toString());

            Object entryValue = entry.getValue();

            // A value that is not a Map still yields an mbean element, but one with no attribute
            // children.
            if (entryValue instanceof Map) {
                Map attMap = (Map)entryValue;

                Iterator attNames = attMap.entrySet().iterator();
                while (attNames.hasNext()) {
                    Map.Entry attElement = (Map.Entry) attNames.next();

                    String attName = (String) attElement.getKey();
                    Object attValue = attElement.getValue();

                    // Null attribute values are skipped entirely, so after parsing the bean has no
                    // key for them.
                    if (attValue != null) {
                        Element attribute = document.createElement("attribute");
                        mbean.appendChild(attribute);

                        Class clazz = attValue.getClass();
                        attribute.setAttribute("name", attName);
                        // The class name lets attTag choose a value factory. For arrays, getName
                        // gives the JVM form, for example "[Ljava.lang.String;", which
                        // Class.forName accepts and attTag reduces to its component type.
                        attribute.setAttribute("class", clazz.getName());

                        if (clazz.isArray()) {
                            // Each array slot becomes an element child. A null slot gets no value
                            // attribute, so eltTag later passes null to the factory.
                            Object[] arrVal = (Object[]) attValue;
                            for (int i = 0; i < arrVal.length; i++) {
                                Object object = arrVal[i];
                                Element elt = document.createElement("element");
                                if (object != null)
                                    elt.setAttribute("value", object.toString());
                                attribute .appendChild(elt);
                            }
                        } else {
                            // Dates use the same pattern that DateValueFactory parses, so they
                            // survive the round trip; any other scalar is written with toString.
                            if (attValue instanceof Date)
                                attribute.setAttribute("value", new SimpleDateFormat(
                                    XmlMBeanParser.DateValueFactory.format.toPattern()).format((Date) attValue));
                            else
                                attribute.setAttribute("value", attValue.toString());
                        }
                    } // ~ null-check
                } // ~ while-iter
            } // ~instanceof-check
        } // ~while-iter

        return root;
    } // ~mbeanMapToDOM

    //==========================================================================
    //
    // XMl MBean Parser
    //
    //==========================================================================
    public static class XmlMBeanParser {
        /**
         * Static registry keyed by Class.getName and shared by every parser instance;
         * addValueFactory replaces any factory already registered under that name.
         */
        public static Map<String, ValueFactory> valFactories = new HashMap<String, ValueFactory>();
        
        /**
         * Adds a custom value factory for instantiating object values of
         * the given class, keyed by the class name.
         */
        public static void addValueFactory(Class<?> clazz, ValueFactory factory) {
    		valFactories.put(clazz.getName(), factory);
    	}

        static {
    		// Types with a public String constructor use the reflective DefaultValueFactory; the
    		// remaining types need their own factories.
    		valFactories.put(String.class.getName(), new DefaultValueFactory(String.class));
    		valFactories.put(Integer.class.getName(), new DefaultValueFactory(Integer.class));
    		valFactories.put(Long.class.getName(), new DefaultValueFactory(Long.class));
    		valFactories.put(Boolean.class.getName(), new DefaultValueFactory(Boolean.class));
    		valFactories.put(TableRef.class.getName(), new TableRefValueFactory());
    		valFactories.put(AttRef.class.getName(), new AttRefValueFactory());
    		valFactories.put(Date.class.getName(), new DateValueFactory());
    		valFactories.put(MOID.class.getName(), new MOIDValueFactory());
    		valFactories.put(MOIDList.class.getName(), new MOIDListValueFactory());
    		valFactories.put(Status.class.getName(), new StatusValueFactory());
    	}

        /**
         * Instantiates a single object given a string value.
         */
        public static interface ValueFactory {
    		/**
    		 * strval is null when the XML attribute or element has no value attribute.
    		 */
    		public Object createValue(String strval);
    	}

        public static class AttRefValueFactory implements ValueFactory {
    		public Object createValue(String strval) {
    			MOID moid = MOID.createMOID(strval);
    			return new AttRef(moid);
    		}
    	}

        public static class TableRefValueFactory implements ValueFactory {
    		public Object createValue(String strval) {
    			MOID moid = MOID.createMOID(strval);
    			return new TableRef(moid);
    		}
    	}

        public static class DateValueFactory implements ValueFactory {
    		/**
    		 * Pattern shared with mbeanMapToDOM, which formats dates with a copy built from
    		 * toPattern.
    		 */
    		static SimpleDateFormat format = 
    			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS (z)");
    		
    		/**
    		 * Null or unparseable input gives null; a parse failure is logged only when debug
    		 * logging is enabled.
    		 */
    		public Object createValue(String strval) {
    			Date result = null;
    			try {
    				if (strval != null)
    					result = format.parse(strval);
    			} catch (ParseException e) {
    				if (cat.isDebugEnabled()) cat.debug("Failed parsing date " + strval, e);
    			}
    			return result;
    		}
    	}

        public static class MOIDValueFactory implements ValueFactory {
    		public Object createValue(String strval) {
    			return MOID.createMOID(strval);
    		}
    	}

        public static class MOIDListValueFactory implements ValueFactory {
    		public Object createValue(String strval) {
    		 	  // Null input gives an empty list. StringTokenizer skips empty tokens, so "x;;y"
    		 	  // yields two tokens, and any MOID that createMOID returns as null is dropped.
    		 	  MOIDList rc = new MOIDList();
    		 	  if (null != strval) {
    		 	      StringTokenizer st = new StringTokenizer(strval, LIST_TOKEN);
    		 	      while (st.hasMoreTokens()) {
    		 	    	  String mstr = st.nextToken();
    		 	    	  MOID result = MOID.createMOID(mstr);
    		 	    	  if (null != result)
    		 	    		  rc.add(result);
    		 	      }
    		 	  }
    		 	  return rc;
    		}
    	}

        public static class StatusValueFactory implements ValueFactory {
    		public Object createValue(String strval) {
    			// The label and the progress are taken from the text on either side of ':' through
    			// StringUtil. Progress stays 0 if its part is missing or not an integer, because
    			// the parse exception is ignored.
    			Status result = new Status();
    			String label = StringUtil.substring(strval, ':', 1);
    			int status = Status.getStatus(label);
    			
    			String progressStr = StringUtil.substringFrom(strval, ':', 1);
    			int progress = 0;
    			try {
    				progress = Integer.parseInt(progressStr);
    			} catch (Exception ign) {}
    			
    			result.setStatus(status);
    			result.setProgress(progress);
    							
    			return result;
    		}
    	}   

        public static class DefaultValueFactory implements ValueFactory {
    		/**
    		 * Constructor taking one String. It stays null if the class has none, and then
    		 * createValue fails into its catch and returns null.
    		 */
    		Constructor con;
    		
    		public DefaultValueFactory(Class clazz) {
    			try {
    				con = clazz.getConstructor(String.class);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		
    		public Object createValue(String strval) {
    			Object result = null;
    			try {
    				// Null is replaced by "", which gives an empty String and false for Boolean.
    				// For Integer and Long it throws NumberFormatException, which is caught, so
    				// the result is null.
    				if (null == strval) {
    					result = con.newInstance("");
    				} else {
    					result = con.newInstance(strval);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			return result;
    		}
    	}

        /**
         * One mapper per nesting level: beanTopMap accepts XmlMBeans, beansMap accepts mbean,
         * beanMap accepts attribute and attMap accepts element.
         */
        private XmlTagMapper beanTopMap = new XmlTagMapper();
        private XmlTagMapper beansMap = new XmlTagMapper();
        private XmlTagMapper beanMap = new XmlTagMapper();
        private XmlTagMapper attMap = new XmlTagMapper();

        public XmlMBeanParser() {
            // The handler fields are built during field initialisation, before this constructor
            // body runs, and receive mappers declared above them, so both sides are ready here.
            initHandlers();
        }

        private void initHandlers() {
            beanTopMap.addHandler(beansTag);
            beansMap.addHandler(beanTag);
            beanMap.addHandler(attTag);
            attMap.addHandler(eltTag);
        }

        /**
         * Each call builds a new DefaultXmlParser, so one XmlMBeanParser can parse several
         * documents; the result is the "beans" map that beansTag created.
         */
        public Map parse(InputStream is) throws Exception {
            DefaultXmlParser parser = new DefaultXmlParser();
            parser.initParser(beanTopMap);
            parser.parseDocument(is);
            return (Map)parser.getData("beans");
        }

        public Map parse(String xml) throws Exception {
            DefaultXmlParser parser = new DefaultXmlParser();
            parser.initParser(beanTopMap);
            StringReader reader = new StringReader(xml);
            parser.parseDocument(reader);
            return (Map)parser.getData("beans");
        }

        //----------------------------------------------------------------------
        //
        // Tags
        //
        //----------------------------------------------------------------------
        XmlTagHandler beansTag = new XmlTagHandler("XmlMBeans", beansMap) {
			public void startElement(Attributes atts, XmlContext context) {
				// Beans map keyed by MOID; "elts" is one scratch list that every array attribute
				// clears and reuses.
				Map beans = new HashMap();
				context.set("beans", beans);
				context.set("elts", new ArrayList());
			}
        };

        XmlTagHandler beanTag = new XmlTagHandler("mbean", beanMap) {
			public void startElement(Attributes atts, XmlContext context) {
				String moidstr = atts.getValue("moid");
				MOID moid = MOID.createMOID(moidstr);
				Map currentBean = null;
				// Table MOIDs get a MemoryDbAdapter.TableMap and all others a plain HashMap; a
				// repeated MOID replaces the earlier bean in the map.
				if (moid.getClassname().equals(AxxMBTable.class.getName()))
					currentBean = new MemoryDbAdapter.TableMap();
				else
					currentBean = new HashMap();
				Map beans = (Map) context.get("beans");
				beans.put(moid, currentBean);

				context.set("currentBean", currentBean);
			}
        };

        XmlTagHandler attTag = new XmlTagHandler("attribute", attMap) {
			public void startElement(Attributes atts, XmlContext context) throws ClassNotFoundException {
				String clname = atts.getValue("class");
				String strval = atts.getValue("value");
				// An unknown class name throws ClassNotFoundException out of the parse. For
				// arrays, the context key "class" holds the component type, and null marks a
				// scalar attribute.
				Class clazz = Class.forName(clname);
				if (clazz.isArray()) {
					clazz = clazz.getComponentType();
					clname = clazz.getName();
					context.set("class", clazz);
				} else {
					context.set("class", null);
				}

				ValueFactory factory = valFactories.get(clname);
				
				// A missing factory only logs a warning. A scalar attribute is then stored as
				// null, and array elements are dropped by eltTag.
				if (factory == null)
					cat.warn("Can not convert " + strval + " of class " + clname);

				context.set("valfactory", factory);

				context.set("name", atts.getValue("name"));
				context.set("value", atts.getValue("value"));

				// Clears elements from the previous array attribute before this attribute's
				// element children are collected.
				context.getCollection("elts").clear();
			}

			// Runs after all element children. For an attribute of class "[Ljava.lang.String;"
			// with two elements, clazz is String and the value becomes a String[2] filled from
			// elts.
			public void endElement(XmlContext context) {
				Map currentBean = (Map) context.get("currentBean");
				String name = context.getString("name");
				Class clazz = (Class) context.get("class");
				String strval = context.getString("value");
				Object val = null;
				if (clazz != null) {
					Collection elts = context.getCollection("elts");
					Object[] array = (Object[]) Array.newInstance(clazz, elts.size());
					val = elts.toArray(array);
				} else {
					ValueFactory factory = (ValueFactory) context.get("valfactory");
					if (factory != null)
						val = factory.createValue(strval);
				}

				// The value is stored even when null, so a failed conversion still leaves the name
				// in the bean; this needs the currentBean set by the enclosing mbean.
				currentBean.put(name, val);
			}
        };

        XmlTagHandler eltTag = new XmlTagHandler("element") {
			public void startElement(Attributes atts, XmlContext context) {
				// Converts each element with the factory chosen by the enclosing attribute.
				// Without a factory nothing is added, so the rebuilt array holds no elements.
				ValueFactory factory = (ValueFactory) context.get("valfactory");
				String strval = atts.getValue("value");
				if (factory != null) {
					Object val = factory.createValue(strval);
					context.getCollection("elts").add(val);
				}
			}
        };
    } // ~parser
}
