/*
 * Parses a configuration XML file by pushing the root builder's mapper onto one shared
 * DefaultXmlParser and then parsing; the constructor first asks the PluginManager singleton for
 * the ResourceBuilders plugin container from the named builder package.
 */
package no.dravivio.client.gui.configuration;

import java.io.IOException;

import no.dravivio.common.PluginManager;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.xml.DefaultXmlParser;

import org.xml.sax.SAXException;

public class ConfigNodeFactory {
    private DefaultXmlParser parser;
    PluginManager manager;
    public ConfigNodeFactory() {
        System.out.println("Initializing ConfigNodeFactory");
        parser = new DefaultXmlParser();
        PluginManager.getInstance().getPluginContainer("ResourceBuilders",
                ResourceBuilder.class.getName(), null, "no.dravivio.client.gui.configuration.builderplugins");
    }

    public void parse(ResourceBuilder rootBuilder, String file){
        parser.pushMapper(rootBuilder.getMapper());
        try {
            // SAX and IO errors are only printed, so callers get no sign that parsing failed.
            parser.parseDocument(file);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
