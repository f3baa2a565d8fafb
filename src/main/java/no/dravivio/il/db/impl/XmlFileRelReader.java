package no.dravivio.il.db.impl;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.il.db.IXmlRelReader;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

import org.apache.log4j.Category;

/**
 * The one who reads the xml document which contains relations.
 */
public class XmlFileRelReader extends XmlRelAccess
implements IXmlRelReader {
    // The logging subsystem
    private static Category cat = Category.getInstance (XmlRelAccess.CATEGORY_ROOT + ".reader");

    private XmlTagMapper topMap = new XmlTagMapper();
    private XmlTagMapper relationMap = new XmlTagMapper();

    public XmlFileRelReader (RID rid, Properties props) {
        super(rid, props);
        // The handlers are nested: top-level relation tags are handled through topMap, and role
        // tags inside a relation through relationMap.
        topMap.addHandler(new XmlHelper.RelationTag(relationMap));
        relationMap.addHandler(new XmlHelper.RoleTag());
    }

    /**
     * Read the relation data from disk.
     * @return Collection containing the parsed relations.
     */
    public Collection read() {
        Collection rc = null;
        try {
            // Unlike the MBean reader, a missing or unreadable file gives null, not an empty
            // collection.
            rc = read (getInputStream());
        } catch (FileNotFoundException fnfe) {
            cat.debug("File not readable.", fnfe);
        } catch (Exception e) {
            cat.error("Error reading file '" + relFile + "'", e);
        }

        return rc;
    }

    /**
     * Parse the relation data by using the inputstream.
     * @return Collection containing the parsed relations.
     */
    public Collection read (InputStream is) throws Exception {
        DefaultXmlParser parser = new DefaultXmlParser();
        parser.initParser (new XmlHelper.RelationsTopTag (topMap));
        parser.parseDocument (is);
        // The parsed relations are read back under the key "relations".
        return (Collection) parser.getData("relations");
    }

}
