/*
 * Parses trapdef XML, a TrapDefinition root whose trap children each become a
 * NotificationDictionary.ConfigEntry in the current container under the trap's id.
 */
package no.dravivio.mgt.notification;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

public class NotificationDictionaryLoader extends XmlConfigLoader {

    private XmlTagMapper definitionMap = new XmlTagMapper();

    public NotificationDictionaryLoader() {
        XmlTagHandler trapDefTag = new XmlTagHandler("TrapDefinition", definitionMap);

        // trapTag is a field initialiser, which runs before this constructor body, so it is
        // already set here.
        definitionMap.addHandlers(new XmlTagHandler[]{trapTag});

        super.initParser(trapDefTag);
    }

    XmlTagHandler trapTag = new XmlTagHandler("trap") {
        public void startElement(Attributes atts, XmlContext context) {
            String key = atts.getValue("id");
            String type = atts.getValue("type");
            String desc = atts.getValue("desc");
            // An absent attribute reads as null; an absent isc gives a non-clearable entry.
            String isc = atts.getValue("isc");

            NotificationDictionary.ConfigEntry ce = new NotificationDictionary.ConfigEntry(type, desc, isc);
            NotificationDictionaryLoader.this.getCurrentContainer().add(key, ce);
        }
    };
}
