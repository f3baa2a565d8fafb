package no.dravivio.il.db.impl;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import no.dravivio.il.db.IXmlMBeanReader;
import no.dravivio.il.db.XmlHelper;
import no.dravivio.mgt.RID;

import org.apache.log4j.Category;

/**
 * A class that reads MBean data from disk.
 */
public class XmlFileReader extends XmlMBeanAccess
implements IXmlMBeanReader {
    // The logging subsystem
    private static Category cat = Category.getInstance (XmlMBeanAccess.CATEGORY_ROOT + ".reader");

    // The xml mbean parser used to parse the mbean data file.
    XmlHelper.XmlMBeanParser parser = new XmlHelper.XmlMBeanParser();

    public XmlFileReader(RID rid, Properties props) {
        super(rid, props);
    }

    /**
     * Read data from disk.
     */
    public Map read() {
        Map rc = new HashMap();
        try {
            // A missing file gives an empty map; other errors are logged and also give an empty
            // map.
            rc = parser.parse(getInputStream());
        } catch (FileNotFoundException fnfe) {
            cat.debug("Not readable.", fnfe);
        } catch (Exception e) {
            cat.error("Error reading file '" + mbeanFile + "'", e);
        }

        return rc;
    }

}
