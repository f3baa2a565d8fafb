/*
 * Parses an "apc" XML configuration into execution managers. Each exeinfo element creates an
 * ExeManager holding its APF name and class, and the nested output and extension elements add
 * symbolic APF references to it. At the exeinfo end tag that manager is added to the current
 * config container. The manager being built passes between the handlers through the XmlContext key
 * "exemanager". Every handler logs and swallows its own exceptions, so parsing goes on after a bad
 * element.
 */
package no.dravivio.bs.fm.apc;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class APCLoader extends XmlConfigLoader
{
  private Category cat = Category.getInstance("bs.fm.apc.APCLoader");
  
  private XmlTagMapper apcMap = new XmlTagMapper();
  private XmlTagMapper exeInfoMap = new XmlTagMapper();
   
  public APCLoader()
  {
    XmlTagHandler apcTag = new XmlTagHandler("apc", apcMap);   
    // The handler fields are instance initializers, which run before this constructor body, so
    // they are already set here. Output and extension tags only take effect when nested inside
    // exeinfo.
    apcMap.addHandler(execInfoTag);
    exeInfoMap.addHandlers(new XmlTagHandler[] {outputTag, extensionTag});
    super.initParser(apcTag);
  }
  
  XmlTagHandler execInfoTag = new XmlTagHandler("exeinfo", exeInfoMap)
  {
    public void startElement(Attributes atts, XmlContext context)
    {
      try
      {
        ExeManager exeManager = new ExeManager();
        exeManager.setApfName(atts.getValue("apf"));
        exeManager.setApfClassName(atts.getValue("class"));
        context.set("exemanager", exeManager); 
      }
      catch (Exception e)
      {
        cat.error("APC loader error", e); 
      }
    }
    
    public void endElement(XmlContext context)
    {
      try 
      {
        APCConfigContainer cc = (APCConfigContainer)getCurrentContainer();
        ExeManager exeInfo = (ExeManager)context.get("exemanager");
        cc.addExecutionManager(exeInfo);
      }
      catch (Exception e)
      {
        cat.error("APC loader error", e); 
      }
    }
  };
  
  XmlTagHandler extensionTag = new XmlTagHandler("extension")
  {
    public void startElement(Attributes atts, XmlContext context)
    {
      try
      {
        ExeManager exeInfo = (ExeManager)context.get("exemanager");
        // Stores just the symbolic APF name; APC.resolve later swaps it for the referenced
        // ExeManager.
        exeInfo.addExtension(atts.getValue("apf"));
      }
      catch (Exception e)
      {
        cat.error("APC loader error", e); 
      }
    }
  };
  
  XmlTagHandler outputTag = new XmlTagHandler("output")
  {
    public void startElement(Attributes atts, XmlContext context)
    {
      try
      {
        ExeManager exeInfo = (ExeManager)context.get("exemanager");
        // The output channel name and the name of the APF it feeds, both kept symbolic until the
        // circuit is resolved.
        exeInfo.addOutput(atts.getValue("name"), atts.getValue("apf"));
      }
      catch (Exception e)
      {
        cat.error("APC loader error", e); 
      }
    }
  };
   
}
