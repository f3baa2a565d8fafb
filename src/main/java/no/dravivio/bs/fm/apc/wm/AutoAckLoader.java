/*
 * Parses the auto-acknowledge XML configuration: an apf element whose rule children each copy
 * their condition and signature attributes into the current config container.
 */
package no.dravivio.bs.fm.apc.wm;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Configuration loader
 */
public class AutoAckLoader extends XmlConfigLoader
{
    // Class Attributes
    private static Logger logger = Logger.getLogger();
    private XmlTagMapper apfMap = new XmlTagMapper();
    // End Attributes

    public AutoAckLoader()
    {
		XmlTagHandler apfTag  = new XmlTagHandler("apf", apfMap);
		// ruleTag is a field initializer, which Java runs before this constructor body, so it is
		// already non-null here.
		apfMap.addHandler(ruleTag);
		super.initParser(apfTag);
    }

    XmlTagHandler ruleTag = new XmlTagHandler("rule")
    {
        public void startElement(Attributes atts, XmlContext context)
        {
        	ConfigContainerImpl cc = getCurrentContainer();
            cc.add("condition", atts.getValue("condition"));
            cc.add("signature", atts.getValue("signature"));
        }
    };
}
