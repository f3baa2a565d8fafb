/*
 * Parses an XML document whose MBeanImpl root holds mbean elements, storing each element's
 * interface attribute as a key mapped to its impl attribute in the container currently being
 * loaded.
 */
package no.dravivio.mgt.deploy;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MBeanImplLoader extends XmlConfigLoader {

  static Category cat = Category.getInstance("MBeanLoader"); // log4j Category

  private XmlTagMapper implMap = new XmlTagMapper();

  public MBeanImplLoader() {
    // Instance field initializers run before the constructor body, so mbeanTag already exists when
    // it is registered here.
    implMap.addHandlers(new XmlTagHandler[]{mbeanTag});
    XmlTagHandler implTag = new XmlTagHandler("MBeanImpl", implMap);
    super.initParser(implTag);
  }

  /** Maps an mbean interface to its implementation. */
  XmlTagHandler mbeanTag = new XmlTagHandler("mbean") {
    @Override
    public void startElement(Attributes atts, XmlContext context) throws SAXException {

      String key = atts.getValue("interface");
      String value = atts.getValue("impl");
      MBeanImplLoader.this.getCurrentContainer().add(key, value);
    }
  };
}
