/*
 * Builds a ManagementTreeQueryNode tree from a tree XML file during a SAX-style parse. Each mapper
 * lists the tags allowed inside one element. Each node-creating handler appends a new node to
 * current and makes it current on start, then climbs back through getParentNode on end. Tags
 * without nesting, such as moid, class, exclude, filter, from, parent and type, configure
 * whichever node is current. Parsing runs entirely in the constructor, after which getRoot returns
 * the root node.
 */
package no.dravivio.client.appl.mgttree;

import java.util.ArrayList;
import java.util.StringTokenizer;

import no.dravivio.client.gui.Client;
import no.dravivio.common.Env;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ManagementTreeXmlParser {
    /**
     * The mapper fields must stay above the handler fields. Instance initializers run in textual
     * order, so each handler has to receive a mapper that already exists.
     */
    private XmlTagMapper treeMapper = new XmlTagMapper();
    private XmlTagMapper queryMapper = new XmlTagMapper();
    private XmlTagMapper relationMapper = new XmlTagMapper();
    private XmlTagMapper recursiveMapper = new XmlTagMapper();
    private XmlTagMapper folderMapper = new XmlTagMapper();
    private XmlTagMapper moidMapper = new XmlTagMapper();
    
    private ManagementTreeQueryNode rootNode;
    /**
     * Innermost open node; every attribute-only tag writes into it.
     */
    private ManagementTreeQueryNode current;

    static String treeRoot = Client.configRoot;

    static String COMBO_ROOT = "../res/tree/";
    static String rootExt = ".tree.xml";
    
    
    public ManagementTreeXmlParser(String id) {

        // The constructor body runs after all field initializers, so every handler exists by this
        // point. A recursive tag is not accepted directly under tree, only inside query, relation
        // or folder.
        treeMapper.addHandlers(new XmlTagHandler[]{xmlQuery, xmlFolder, xmlRelation, xmlRoot});
        queryMapper.addHandlers(new XmlTagHandler[]{xmlQuery, xmlRelation, xmlRecursive, xmlFolder, xmlMoid});
        relationMapper.addHandlers(new XmlTagHandler[]{xmlQuery, xmlRelation, xmlRecursive, xmlFolder, xmlParent, xmlType, xmlMoid, xmlFrom, xmlFilter});
        // Recursive nodes may not nest further nodes; they only describe themselves.
        recursiveMapper.addHandlers(new XmlTagHandler[]{xmlParent, xmlType, xmlMoid, xmlFilter});
        folderMapper.addHandlers(new XmlTagHandler[]{xmlQuery, xmlRelation, xmlRecursive, xmlFolder});
        // exclude and class are read only inside moid, yet they change the node that owns that
        // moid.
        moidMapper.addHandlers(new XmlTagHandler[]{xmlClass, excludeClass});
        
        
    	try {
            DefaultXmlParser parser = new DefaultXmlParser();
            XmlTagHandler[] handlers = {xmlTree};
            parser.initParser(handlers);

            // A plain id is looked up in the tree configuration directory
            String filename = "";
            // A name without a slash or backslash is looked up under treeRoot, e.g. "net" gives
            // treeRoot+"net.tree.xml". Anything containing a separator is used as a path, with
            // only the extension added.
            if (id.indexOf('\\')==-1 && id.indexOf('/')==-1) {
            	filename = treeRoot+id+rootExt;
            } else {
            	filename = id+rootExt;
            }
            parser.parseDocument(filename);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public ManagementTreeQueryNode getRoot() {
    	return rootNode;
    }
    
    private XmlTagHandler xmlTree = new XmlTagHandler("tree", treeMapper) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
        	// The root is also stored in the parse context under "root" and becomes current for
        	// nested tags.
        	rootNode = new ManagementTreeQueryNode(ManagementTreeQueryNode.Q_ROOT);
        	context.set("root", rootNode);
        	
            current = rootNode;
        }
    };

    private XmlTagHandler xmlRoot = new XmlTagHandler("root") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String ref = atts.getValue("ref");
            MOID rootMoid = null;
            // A ref names a MOID stored in Env under "TREE." plus the ref. An unresolved ref is
            // logged, and the root's moid is then set to null.
            if (ref != null) {
                MOID moid = (MOID) Env.getInstance().getObject("TREE."+ref);
                if (moid != null) {
                	rootMoid = moid;
                } else {
                	log.error("Unable to resolve reference to MOID: "+ref);
                }
            } else {
	            String mClass = atts.getValue("class");
	            String mOid = atts.getValue("oid");
	            String mRid = atts.getValue("rid");

	        	// Otherwise class, oid and rid come straight from the attributes, without the ANY
	        	// and empty-string handling of setMoid(String, String, String).
	        	rootMoid = new MOID(mClass, mOid, new RID(mRid));
            }
            rootNode.setMoid(rootMoid);
        }
    };
    
    private XmlTagHandler xmlQuery = new XmlTagHandler("query", queryMapper) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
        	ManagementTreeQueryNode newNode = new ManagementTreeQueryNode(ManagementTreeQueryNode.Q_QUERY);
        	
        	// addQuery also sets parentNode, which endElement uses to restore current.
        	current.addQuery(newNode);
        	
        	current = newNode;
        }
        public void endElement(XmlContext context) throws SAXException {
            current = current.getParentNode();
        }
    };

    private XmlTagHandler xmlRelation = new XmlTagHandler("relation", relationMapper) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
        	ManagementTreeQueryNode newNode = new ManagementTreeQueryNode(ManagementTreeQueryNode.Q_RELATION);
        	
        	current.addQuery(newNode);
        	
        	current = newNode;
        }
        public void endElement(XmlContext context) throws SAXException {
            current = current.getParentNode();
        }
    };

    private XmlTagHandler xmlRecursive = new XmlTagHandler("recursive", recursiveMapper) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
        	// The constructor already made this node its own child and parent. addQuery resets
        	// parentNode to current, so endElement climbs back to the enclosing node.
        	ManagementTreeQueryNode newNode = new ManagementTreeQueryNode(ManagementTreeQueryNode.Q_RECURSIVE);
        	
        	current.addQuery(newNode);
        	
        	current = newNode;
        }
        public void endElement(XmlContext context) throws SAXException {
            current = current.getParentNode();
        }
    };

    private XmlTagHandler xmlFolder = new XmlTagHandler("folder", folderMapper) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
        	ManagementTreeQueryNode newNode = new ManagementTreeQueryNode(ManagementTreeQueryNode.Q_FOLDER);
        	
        	current.addQuery(newNode);
        	current = newNode;
        }
        public void endElement(XmlContext context) throws SAXException {
            current = current.getParentNode();
        }
    };

    private XmlTagHandler excludeClass = new XmlTagHandler("exclude") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
        	// An exclude entry may set class, oid, condition or several of these; passExcludes
        	// checks each one separately.
        	ManagementTreeQueryNode.ExcludeInfo ei = new ManagementTreeQueryNode.ExcludeInfo();
        	ei.className = atts.getValue("class");
        	ei.oid = atts.getValue("oid");
        	ei.setCondition(atts.getValue("condition"));
        	current.addExclude(ei);
        }
    };

    private XmlTagHandler xmlClass = new XmlTagHandler("class") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String cls = atts.getValue("name");
            if (cls != null) current.addClass(cls);
        }
    };
    
    private XmlTagHandler xmlMoid = new XmlTagHandler("moid", moidMapper) {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            try {
                // A missing or non-numeric maxdepth throws NumberFormatException, which leaves the
                // node's depth unchanged (1 unless set earlier).
                String depth = atts.getValue("maxdepth");
                current.setMaxDepth(new Integer(depth).intValue());
            } catch (NumberFormatException nfe) {}
            
            String ref = atts.getValue("ref");
            if (ref != null) {
                MOID moid = (MOID) Env.getInstance().getObject("TREE."+ref);
                if (moid != null) {
                    current.setMoid(moid);
                } else {
                    log.error("Unable to resolve reference to MOID: "+ref);
                }
            } else {
                String mClass = atts.getValue("class");
                String mOid = atts.getValue("oid");
                String mRid = atts.getValue("rid");
                
                // Goes through setMoid(String, String, String), which turns an empty class into
                // ANY and an empty oid into null.
                current.setMoid(mClass, mOid, mRid);
            }
        }
    };
    
    private XmlTagHandler xmlFilter = new XmlTagHandler("filter") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String filter = atts.getValue("value");
            
            // Split comma separated filter and fill up list
            StringTokenizer st = new StringTokenizer(filter, ",");
            ArrayList<String> list = new ArrayList<String>();
            while (st.hasMoreTokens()) {
                list.add(st.nextToken());
            }
            
            current.setFilter(list);
        }
    };

    private XmlTagHandler xmlFrom = new XmlTagHandler("from") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String ref = atts.getValue("ref");
            // Same ref lookup as for root and moid; the result overrides the instance a parent
            // passes to this node's query.
            if (ref != null) {
                MOID moid = (MOID) Env.getInstance().getObject("TREE."+ref);
                if (moid != null) {
                    current.setFromMoid(moid);
                } else {
                    log.error("Unable to resolve reference to MOID: "+ref);
                }
            } else {
                String mClass = atts.getValue("class");
                String mOid = atts.getValue("oid");
                String mRid = atts.getValue("rid");
                
                current.setFromMoid(mClass, mOid, mRid);
            }
        }
    };

    private XmlTagHandler xmlParent = new XmlTagHandler("parent") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String pClass = atts.getValue("class");
            current.setParent(pClass);
        }
    };

    private XmlTagHandler xmlType = new XmlTagHandler("type") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String name = atts.getValue("name");
            String from = atts.getValue("from");
            String to = atts.getValue("to");
            
            // Missing or empty parts become ANY inside setType.
            current.setType(name, from, to);
        }
    };

}
