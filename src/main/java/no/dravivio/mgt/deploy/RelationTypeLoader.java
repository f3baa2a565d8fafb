/*
 * Reads relationtype elements under an MBeanDeployment root and registers each as a RelationType
 * keyed by its name. A relationtype start tag pushes its name and sets a fresh role type list.
 * Each nested roletype element turns its XML attributes into a RoleType and appends it to that
 * list, and the end tag builds the RelationType from the collected roles. A relation type the
 * constructor rejects is logged as a warning and not registered.
 */
package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Collection;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.mgt.relation.InvalidRelationTypeException;
import no.dravivio.mgt.relation.RelationType;
import no.dravivio.mgt.relation.RoleProp;
import no.dravivio.mgt.relation.RoleType;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RelationTypeLoader extends XmlConfigLoader 
{
  static Category cat = Category.getInstance("RelationTypeLoader");
  
  
  private XmlTagMapper deployMap = new XmlTagMapper();
  private XmlTagMapper reltypeMap = new XmlTagMapper();
  private XmlTagMapper roletypeMap = new XmlTagMapper();
  
	/**
	 * deployTag is a field initializer and already exists here; the maps it and reltypeTag hold
	 * are filled in this body before the parser is started.
	 */
	public RelationTypeLoader()
	{
		deployMap.addHandlers( new XmlTagHandler[] { reltypeTag } );
		reltypeMap.addHandlers( new XmlTagHandler[] { roletypeTag } );
		initParser(deployTag);
	}
	
//	<MBeanDeployment>
  XmlTagHandler deployTag = new XmlTagHandler("MBeanDeployment", deployMap);
  
  
  

  // <relationtype name="CONTAINMENT" >
  XmlTagHandler reltypeTag = new XmlTagHandler("relationtype", reltypeMap) 
	{

		public void startElement(Attributes atts, XmlContext context) throws SAXException 
		{
			context.push("reltypename", atts.getValue("name"));
			// set replaces the list, so each relationtype starts with no role types.
			context.set("roletypes", new ArrayList());
		}

		
//		</relationtype>
		public void endElement(XmlContext context) throws SAXException 
		{
			String name = context.popString("reltypename");
			Collection rt = (Collection) context.get("roletypes");
			RoleType[] roletypes = (RoleType[])rt.toArray(new RoleType[rt.size()]);
			try
			{
				// An InvalidRelationTypeException leaves this name unregistered, and parsing goes
				// on with the next element.
				RelationType reltype = new RelationType(name, roletypes);
				addConfig(name, reltype);
			}
			catch(InvalidRelationTypeException irte)
			{
				cat.warn("Failed creating relation type " + name + 
						" - " + irte.getMessage() );
			}
		}
	};

  
  
 //	<relationtype name="CONTAINMENT" >
 // <roletype name="adapter" refclass="no.ericsson.mgt.im.PhysicalContainer" readable="true" writable="true" description="" property="strict"/>
 // <roletype name="connection" refclass="no.ericsson.mgt.im.Adapter" readable="true" writable="true" description="" property="strict"/>
 //</relationtype>
  
  XmlTagHandler roletypeTag = new XmlTagHandler("roletype", roletypeMap)
	{

		public void startElement(Attributes atts, XmlContext context) 
			throws SAXException, InvalidRelationTypeException, ClassNotFoundException
		{
			String name = atts.getValue("name");
			String refclass = atts.getValue("refclass");
  		String readable = atts.getValue("readable");
  		String writeable = atts.getValue("writable");
  		String descr = atts.getValue("description");  		
  		String rolePropStr = atts.getValue("property");
  		
  		RoleProp roleProp = null;
  		// strict maps to strict dependency, and loose or a missing property to loose; any other
  		// value also maps to loose but is logged as an error. Matching is case-sensitive.
  		if( rolePropStr != null )
  		{
  			if( rolePropStr.equals("strict"))
  				roleProp = RoleProp.STRICT_REL_DEPENDENCY;
  			else if( rolePropStr.equals("loose") )
  				roleProp = RoleProp.LOOSE_REL_DEPENDENCY;
  			else
  			{
  				roleProp = RoleProp.LOOSE_REL_DEPENDENCY;
  				cat.error("Role property " + rolePropStr + " could not be recognized");
  			}
  		}
  		else
  			roleProp = RoleProp.LOOSE_REL_DEPENDENCY;
  		
  		// Only the text true, in any case, enables these flags; a missing attribute gives false.
  		boolean isReadable = "true".equalsIgnoreCase(readable);
  		boolean isWriteable = "true".equalsIgnoreCase(writeable);
  			
			RoleType rt = new RoleType(name, refclass, isReadable, isWriteable, descr, roleProp);
			((Collection)context.get("roletypes")).add( rt );
		}
	};
	
}
