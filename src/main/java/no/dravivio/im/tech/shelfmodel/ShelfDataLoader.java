/*
 * Builds slot entries for a shelf layout from XML through SAX tag handlers. Parsing starts at the
 * Shelf handler, which routes Slot and ModuleTypes children, and the Slot handler routes SlotType
 * children. A Slot start tag creates a SlotData from its number attribute and pushes it on the
 * parse context. A nested SlotType's text is mapped to a slot type code on its end tag and written
 * to that SlotData. The Slot end tag pops the SlotData and adds it to the current container under
 * "SLOT_" plus its number, which is the key ShelfData reads.
 */
package no.dravivio.im.tech.shelfmodel;

import no.dravivio.common.Logger;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShelfDataLoader extends XmlConfigLoader {

	//XML TAGS
	private static final String TAG_SHELF         ="Shelf";
	private static final String TAG_SLOT          ="Slot";
	private static final String TAG_SLOTTYPE      ="SlotType";
	private static final String TAG_MODULE_TYPES  ="ModuleTypes";
	
	//XML ATTRIBUTES
	private static final String ATT_SLOT_NUMBER   ="number";
	
	//KNOWN XML VALUES
	private static final String SLOTTYPE_VAL_SYSTEMCONTROLLER = "SystemController";
	private static final String SLOTTYPE_VAL_SERVICEMODULE    = "ServiceModule";
	private static final String SLOTTYPE_VAL_EXPANSIONMODULE  = "ExpansionModule";
	private static final String SLOTTYPE_VAL_FANMODULE        = "FanModule";
	
	//Context
	private static final String CTXKEY_SLOTMODEL = "CTX_SLOTMODEL";
	
	
	private static final Logger log = Logger.getLogger();
			
	/**
	 * shelfMap receives Shelf's child handlers and slotMap receives Slot's child handlers in the
	 * constructor, while moduleTypesMap never has handlers added.
	 */
	private XmlTagMapper shelfMap      = new XmlTagMapper();
	private XmlTagMapper slotMap       = new XmlTagMapper();
	private XmlTagMapper moduleTypesMap       = new XmlTagMapper();
	

	/**
	 * Field initializers, including the handler fields declared below this constructor, run before
	 * this body, so slotTag, slotTypeTag and moduleTypesTag are already non-null when they are
	 * added to the maps.
	 */
	public ShelfDataLoader() {

		shelfMap.addHandlers(new XmlTagHandler[] {slotTag, moduleTypesTag});
		slotMap.addHandlers(new XmlTagHandler[] {slotTypeTag});
		// The handlers must be added to the maps before the root handler is installed, so Shelf's
		// children are routed to them.
		super.initParser(shelfTag);
	}
	
	XmlTagHandler shelfTag = new XmlTagHandler(TAG_SHELF,shelfMap) 
	{
		// The Shelf start tag needs no work; the handler exists only to route its children through
		// shelfMap.
		public void startElement(Attributes atts, XmlContext context) 
				throws SAXException                                                                                                                                                                                                                          
		{	
		}
	};
	

	XmlTagHandler slotTag = new XmlTagHandler(TAG_SLOT,slotMap) 
	{
		public void startElement(Attributes atts, XmlContext context) 
				throws SAXException                                                                                                                                                                                                                          
		{	
			// SlotData parses this value with Integer.parseInt, so a missing or non-numeric number
			// attribute throws NumberFormatException.
			String slotNumber = atts.getValue(ATT_SLOT_NUMBER);
			SlotData sm = new SlotData(slotNumber);
			// The SlotData is pushed under a shared key so that the nested SlotType handler can
			// reach it with peek before the Slot end tag pops it.
			context.push(CTXKEY_SLOTMODEL, sm);
		}
		
		public void endElement(XmlContext context) 
				throws SAXException                                                                                                                                                                                                                          
		{
			// Example: a Slot with number="4" is stored under "SLOT_4" once its end tag is
			// reached, after its SlotType has been applied.
			SlotData sm = (SlotData)context.pop(CTXKEY_SLOTMODEL);			
			//Get the current container and add the slot into it.
			ShelfDataLoader.this.getCurrentContainer().
				add(ShelfData.SLOT_PREFIX + sm.getSlotNumber(), sm);
		}
		
	};	

	XmlTagHandler slotTypeTag = new XmlTagHandler(TAG_SLOTTYPE)
	{
		// This field lives on the single handler instance, so it keeps the last value that
		// setValue stored across SlotType elements.
		private String myValue = null;
	
		public void setValue(String value, XmlContext context) 
		{
			this.myValue = value;
		}
		
		public void endElement(XmlContext context) 
				throws SAXException                                                                                                                                                                                                                          
		{
			// -1 marks an unrecognised value; matching uses exact, case-sensitive equals, and a
			// null value matches none of the names.
			int slotType = -1;
			
			if(SLOTTYPE_VAL_SYSTEMCONTROLLER.equals(myValue)) 
			{
				slotType = ShelfData.ST_SYSTEM_CONTROLLER;
			}
			else if(SLOTTYPE_VAL_SERVICEMODULE.equals(myValue))
			{
				slotType = ShelfData.ST_SERVICE_MODULE;
			}
			else if(SLOTTYPE_VAL_EXPANSIONMODULE.equals(myValue)) 
			{
				slotType = ShelfData.ST_EXPANSION_MODULE;
			}
			else if(SLOTTYPE_VAL_FANMODULE.equals(myValue)) 
			{
				slotType = ShelfData.ST_FAN_MODULE;
			}
			
			
			// An unknown value is only logged with the source id; parsing carries on.
			if(slotType==-1)
			{
				log.warn("Found unknown SlotType '" + myValue + "' in " 
						+ getCurrentContainer().getSource().getId()); 
			}
			//Set the slot type on the slot currently being parsed
			SlotData sm = (SlotData)context.peek(CTXKEY_SLOTMODEL);
			// An unknown value still replaces the SlotData default with -1, so every ShelfData
			// role query answers false for that slot, while a Slot without any SlotType keeps the
			// system-controller default.
			sm.slotType = slotType; 
			
		}
	};
	
	/**
	 * ModuleTypes is given a handler so the element is accepted, but its empty map routes none of
	 * its children.
	 */
	XmlTagHandler moduleTypesTag = new XmlTagHandler(TAG_MODULE_TYPES,moduleTypesMap)
	{
	};
		
}// end class
