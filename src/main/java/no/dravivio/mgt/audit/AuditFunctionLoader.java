/*
 * Builds audit functions from an XML document with a functions root and function children, storing
 * them in the loader's current container. The root start clears the container, each function start
 * creates an entry from its attributes and parks it in the parse context under func, and the
 * matching end adds it to the container.
 */
package no.dravivio.mgt.audit;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AuditFunctionLoader extends XmlConfigLoader {

  private XmlTagMapper topMap = new XmlTagMapper();
  private XmlTagMapper functionMap = new XmlTagMapper();
  XmlTagHandler topTag = new XmlTagHandler("functions", topMap) {
    public void startElement(Attributes atts, XmlContext context)
      throws SAXException {
      AuditFunctionContainer container =
        (AuditFunctionContainer) getCurrentContainer();
      container.clear();
    }
  };

  XmlTagHandler functionTag = new XmlTagHandler("function", functionMap) {

    public void startElement(Attributes atts, XmlContext context)
      throws SAXException {

      AuditFunction func = new AuditFunction();
      func.setFunction(atts.getValue("name"));
      String enabled = atts.getValue("enabled");
      // Only the literal true enables; any other value disables, and an absent attribute enables.
      if (enabled != null) {
        if (enabled.equals("true")) {
          func.setEnabled(true);
        } else {
          func.setEnabled(false);
        }
      } else {
        func.setEnabled(true);
      }

      // Locked is set after enabled because setEnabled is ignored while locked; only the literal
      // false unlocks, any other value locks, and absent means unlocked.
      String locked = atts.getValue("locked");
      if (locked != null) {
        if (locked.equals("false")) {
          func.setLocked(false);
        } else {
          func.setLocked(true);
        }
      } else {
        func.setLocked(false);
      }

      context.set("func", func);
    }
    public void endElement(XmlContext context) throws SAXException {
      AuditFunction func = (AuditFunction) context.get("func");
      AuditFunctionContainer container =
        (AuditFunctionContainer) getCurrentContainer();
      container.addFunction(func);
    }

  };

  public AuditFunctionLoader() {
    topMap.addHandler(functionTag);
    super.initParser(topTag);
  }
}
