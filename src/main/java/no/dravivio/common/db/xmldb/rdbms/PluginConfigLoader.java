/*
 * Reads a database configuration file into the current PluginConfigContainer using nested tag
 * handlers. Database holds datasource and table tags, datasource holds property tags, and table
 * holds statement tags. Parent tags pass state to their children through the XmlContext. A
 * datasource puts its Properties there for its property tags to fill, and a table puts its name
 * there for its statement tags.
 */
package no.dravivio.common.db.xmldb.rdbms;

import java.util.Properties;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.db.DataSourceInfo;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Loading of <code>*.database.xml</code> files into a PluginConfigContainer:
 * <pre>
 * &lt;database>
 *   &lt;datasource name="alarmlog" class="no.dravivio.bs.log.AlarmStorage" description="..." local="false">
 *     &lt;property name="MaxLog" value="10000"/>
 *   &lt;/datasource>
 *   &lt;table name="alarmlog">
 *     &lt;statement name="insert" [vendor="..."] sql="INSERT INTO alarmlog ..."/>
 *   &lt;/table>
 * &lt;/database>
 * </pre>
 */
public class PluginConfigLoader extends XmlConfigLoader {

    public PluginConfigLoader() {
        XmlTagMapper dataSourceMap = new XmlTagMapper();
        dataSourceMap.addHandler(propertyTag);
        XmlTagMapper tableMap = new XmlTagMapper();
        tableMap.addHandler(statementTag);
        XmlTagMapper databaseMap = new XmlTagMapper();
        databaseMap.addHandler(new DataSourceTag(dataSourceMap));
        databaseMap.addHandler(new TableTag(tableMap));
        initParser(new XmlTagHandler("database", databaseMap));
    }

    private class DataSourceTag extends XmlTagHandler {
        DataSourceTag(XmlTagMapper map) {
            super("datasource", map);
        }

        /**
         * The Properties object is stored in the DataSourceInfo before any property is read, and
         * the property tags later fill this same object. Any local value other than "true",
         * including a missing one, makes the source non-local.
         */
        public void startElement(Attributes atts, XmlContext context) {
            Properties config = new Properties();
            DataSourceInfo info = new DataSourceInfo(atts.getValue("name"), atts.getValue("description"),
                atts.getValue("class"), "true".equals(atts.getValue("local")), config);
            ((PluginConfigContainer) getCurrentContainer()).addDataSource(info);
            context.set("datasource.config", config);
        }
    }

    /**
     * Depends on the enclosing datasource tag having set the context entry first; this handler is
     * mapped only under datasource.
     */
    private XmlTagHandler propertyTag = new XmlTagHandler("property") {
        public void startElement(Attributes atts, XmlContext context) {
            Properties config = (Properties) context.get("datasource.config");
            config.setProperty(atts.getValue("name"), atts.getValue("value"));
        }
    };

    private class TableTag extends XmlTagHandler {
        TableTag(XmlTagMapper map) {
            super("table", map);
        }

        public void startElement(Attributes atts, XmlContext context) {
            context.set("table", atts.getValue("name"));
        }
    }

    /**
     * The vendor attribute may be absent, which gives a statement that serves every vendor.
     */
    private XmlTagHandler statementTag = new XmlTagHandler("statement") {
        public void startElement(Attributes atts, XmlContext context) {
            ((PluginConfigContainer) getCurrentContainer()).addStatement((String) context.get("table"),
                atts.getValue("vendor"), atts.getValue("name"), atts.getValue("sql"));
        }
    };
}
