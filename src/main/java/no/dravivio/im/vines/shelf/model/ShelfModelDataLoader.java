/*
 * Parses a shelf description XML document into a ShelfModelDataContainer, with one XmlTagHandler
 * per element and one XmlTagMapper per parent that decides which handler sees which child. Because
 * of this, the same tag name (mode, location, connector, shelf) is read differently under
 * different parents. Handlers pass objects to each other through the XmlContext, which the code
 * uses as stacks keyed by name: a start handler pushes a new object, and the matching end handler
 * pops it and attaches it to the object beneath, often by popping, changing and re-pushing that
 * parent. Cards and modes are gathered in a helper and only linked by name when the shelf element
 * closes, and protection groups are built when the backplane closes. Models of included documents
 * are merged into the current one through handleInclude.
 */
package no.dravivio.im.vines.shelf.model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.IgnoreHandler;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class ShelfModelDataLoader extends XmlConfigLoader {

	/**
	 * Key of the main object stack: the model sits at the bottom, and while layout is read the
	 * managed element, rack, shelf and slot layouts are stacked above it. Each end handler
	 * therefore pops its own object and finds its parent next.
	 */
	private static final String CONTEXT_KEY = "MODEL_CONTEXT_KEY";

	/**
	 * The same name serves both the root element and the shelf element nested in a layout rack;
	 * the mapper a handler is registered in decides which one applies.
	 */
	private static final String TAG_SHELF = "shelf";
	private static final String TAG_LAYOUT = "layout";
	private static final String TAG_MANAGEDELEMENT = "managedElement";
	private static final String TAG_RACK = "rack";
	private static final String TAG_SLOT = "slot";
	private static final String TAG_CARDS = "cards";
	private static final String TAG_CARD = "card";
	private static final String TAG_MODES = "modes";
	private static final String TAG_MODE = "mode";
	private static final String TAG_PORT = "port";
	
	private static final String TAG_FUNCTION = "function";
	private static final String TAG_ICP = "icp";
	private static final String TAG_CONNECTOR = "connector";
	private static final String TAG_UPGRADABLETO = "upgradableTo";
	private static final String TAG_ESWFUNCTION = "eswFunction";
	private static final String TAG_MULTISLOT = "multislot";
	private static final String TAG_MULTISLOTS = "multislots";

	private static final String TAG_GEOMETRY = "geometry";

	private static final String TAG_BACKPLANE = "backplane";
	private static final String TAG_ICPLINK = "icplink";
	private static final String TAG_FUNCTIONSLOT = "functionslot";

	private static final String TAG_LOCATION = "location";

	private static final String TAG_PROTECTION = "protection";

	private static final String TAG_BUSINESSRULES = "businessRules";

	private static final String TAG_DENY = "deny";

	private static final String TAG_SET = "set";

	private static final String TAG_SLOTMAP = "slotMap";

	/**
	 * Each mapper is declared before the handler field that takes it, and Java runs field
	 * initializers in textual order, so every handler receives an already created mapper; moving a
	 * mapper below its handler would hand that handler null. Child handlers are added to the
	 * mappers in the constructor, once all fields exist.
	 */
	private XmlTagMapper shelfMap = new XmlTagMapper();
	private XmlTagMapper layoutMap = new XmlTagMapper();
	private XmlTagMapper layoutNEMap = new XmlTagMapper();
	private XmlTagMapper layoutRackMap = new XmlTagMapper();
	private XmlTagMapper layoutShelfMap = new XmlTagMapper();
	private XmlTagMapper cardsMap = new XmlTagMapper();
	private XmlTagMapper cardMap = new XmlTagMapper();
	private XmlTagMapper modesMap = new XmlTagMapper();
	private XmlTagMapper modeMap = new XmlTagMapper();
	private XmlTagMapper icpMap = new XmlTagMapper();
	private XmlTagMapper upgradableToMap = new XmlTagMapper();
	private XmlTagMapper multislotMap = new XmlTagMapper();
	private XmlTagMapper multislotIcpMap = new XmlTagMapper();
	private XmlTagMapper backplaneMap = new XmlTagMapper();
	private XmlTagMapper icpLinkMap = new XmlTagMapper();
	private XmlTagMapper functionSlotMap = new XmlTagMapper();
	private XmlTagMapper multislotsMap = new XmlTagMapper();
	private XmlTagMapper businessRulesMap = new XmlTagMapper();
	private XmlTagMapper brDenyMap = new XmlTagMapper();
	private XmlTagMapper brSetMap = new XmlTagMapper();

	private static final Logger log = Logger.getLogger();

	/**
	 * Wires each parent mapper to its child handlers, then starts the parser with shelfTag as
	 * root. The three mode handlers differ by parent: cardModeTag under card, modeTag under modes
	 * and upgradableToModeTag under upgradableTo.
	 */
	public ShelfModelDataLoader() {

		shelfMap.addHandlers(layoutTag, cardsTag, modesTag, backplaneTag, businessRulesTag, slotMapTag);
		layoutMap.addHandler(managedElementTag);
		layoutNEMap.addHandler(rackTag);
		layoutRackMap.addHandler(layoutShelfTag);
		layoutShelfMap.addHandler(layoutSlotTag);

		cardsMap.addHandler(cardTag);
		cardMap.addHandler(cardModeTag);
		modesMap.addHandler(modeTag);
		modeMap.addHandlers(portTag, functionTag, icpTag, upgradableToTag, eswFunctionTag, multislotTag);
		icpMap.addHandlers(icpConnectorTag, icpProtectionTag);
		upgradableToMap.addHandler(upgradableToModeTag);
		multislotMap.addHandler(multislotIcpTag);
		multislotIcpMap.addHandler(multislotIcpConnectorTag);
		backplaneMap.addHandlers(icpLinkTag, functionSlotTag, multislotsTag);
		icpLinkMap.addHandlers(icpLinkConnectorTag, icpLinkProtectionTag);
		functionSlotMap.addHandler(functionSlotLocationTag);
		multislotsMap.addHandler(multislotsGeometryTag);
		businessRulesMap.addHandlers(brDenyTag, brSetTag);
		brDenyMap.addHandler(brDenyLocationTag);
		brSetMap.addHandler(brSetModeTag);
		super.initParser(shelfTag);
	}

	@Override
	protected void handleInclude(String include) {
		ConfigContainerImpl currCont = getCurrentContainer();
		ConfigTypeManagerImpl mgr = currCont.getManager();
		ConfigContainerImpl incCont = (ConfigContainerImpl) mgr.getContainer(include, true);
		if (incCont != null) {
			ShelfModelDataContainer current = (ShelfModelDataContainer) currCont.get("model");
			ShelfModelDataContainer included = (ShelfModelDataContainer) incCont.get("model");
			mergeModels(current, included);
		}
	}

	/**
	 * The included layout replaces the current one. Module types, modes, ICP links, function
	 * slots, deny and set rules and protection groups are appended through the add methods, so
	 * those methods decide what happens to duplicates.
	 */
	private void mergeModels(ShelfModelDataContainer current, ShelfModelDataContainer included) {
		current.setLayout(included.getLayout());
		for (ModuleType type : included.getModuleTypes()) {
			current.addModuleType(type);
		}
		for (ModuleMode mode : included.getModuleModes()) {
			current.addModuleMode(mode);
		}
		for (ICPLink link : included.getICPLinks()) {
			current.addICPLink(link);
		}
		for (FunctionSlot fs : included.getFunctionSlots()) {
			current.addFunctionSlot(fs);
		}
		for (DenyModeRule rule : included.getDenyModeRules()) {
			current.addDenyModeRule(rule);
		}
		for (SetModeRule rule : included.getSetModeRules()) {
			current.addSetModeRule(rule);
		}
		for (EquipmentProtectionGroup group : included.getEquipmentProtectionGroups()) {
			current.addEquipmentProtectionGroup(group);
		}
	}

	/**
	 * The root handler creates the model named by the name attribute and registers it in the
	 * current container under "model", the key handleInclude reads back. It also pushes a fresh
	 * card/mode helper for the card and mode handlers below.
	 */
	XmlTagHandler shelfTag = new XmlTagHandler(TAG_SHELF, shelfMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String shelfType = atts.getValue("name");
			ShelfModelDataContainer model = new ShelfModelDataContainer(shelfType);
			context.push(CONTEXT_KEY, model);
			context.push(CARD_MODE_HOLDER, new ModuleTypeModuleModeHelper());
			ShelfModelDataLoader.this.getCurrentContainer().add("model", model);
		}

		// Runs after all children, so every card and mode is known by now. Modes go into the model
		// first, then each card type with its modes resolved by name; the helper is only peeked.
		public void endElement(XmlContext context) throws Exception {
			ModuleTypeModuleModeHelper helper = (ModuleTypeModuleModeHelper) context.peek(CARD_MODE_HOLDER);
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			Iterator<ModuleMode> modesIterator = helper.getModuleModes().iterator();
			while (modesIterator.hasNext()) {
				model.addModuleMode(modesIterator.next());
			}
			Iterator<ModuleType> typesIterator = helper.resolveModesForTypes().iterator();
			while (typesIterator.hasNext()) {
				model.addModuleType(typesIterator.next());
			}
		}
	};

	/**
	 * Has no behaviour of its own; it only routes its managedElement child.
	 */
	XmlTagHandler layoutTag = new XmlTagHandler(TAG_LAYOUT, layoutMap);
	
	/**
	 * width and height must be integers, or parseInt throws NumberFormatException; render is true
	 * only for "true" in any letter case, and a missing render gives false.
	 */
	XmlTagHandler managedElementTag = new XmlTagHandler(TAG_MANAGEDELEMENT, layoutNEMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String widthAttr = atts.getValue("width");
			String heightAttr = atts.getValue("height");
			String renderAttr = atts.getValue("render");
			int gridWidth = Integer.parseInt(widthAttr);
			int gridHeight = Integer.parseInt(heightAttr);
			boolean doRender = Boolean.valueOf(renderAttr);
			ManagedElementLayout layout = new ManagedElementLayout(gridWidth, gridHeight, doRender);
			context.push(CONTEXT_KEY, layout);
		}

		// The layout lies above the model on the CONTEXT_KEY stack, so two pops yield the layout,
		// then the model. The model is pushed back because later siblings such as cards and
		// backplane pop it again.
		public void endElement(XmlContext context) throws Exception {
			ManagedElementLayout layout = (ManagedElementLayout) context.pop(CONTEXT_KEY);
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.setLayout(layout);
			context.push(CONTEXT_KEY, model);
		}
	};
	
	/**
	 * Racks, shelves and slots follow one pattern: start builds the element from the common
	 * attributes and pushes it, and end pops it, adds it to the parent layout and pushes that
	 * parent back for the next sibling.
	 */
	XmlTagHandler rackTag = new XmlTagHandler(TAG_RACK, layoutRackMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			RackLayout layout = createLayoutElement(atts, RackLayout.class);
			context.push(CONTEXT_KEY, layout);
		}

		public void endElement(XmlContext context) throws Exception {
			RackLayout rack = (RackLayout) context.pop(CONTEXT_KEY);
			ManagedElementLayout layout = (ManagedElementLayout) context.pop(CONTEXT_KEY);
			layout.addRackLayout(rack);
			context.push(CONTEXT_KEY, layout);
		}
	};
	
	XmlTagHandler layoutShelfTag = new XmlTagHandler(TAG_SHELF, layoutShelfMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			ShelfLayout layout = createLayoutElement(atts, ShelfLayout.class);
			context.push(CONTEXT_KEY, layout);
		}

		public void endElement(XmlContext context) throws Exception {
			ShelfLayout shelf = (ShelfLayout) context.pop(CONTEXT_KEY);
			RackLayout rack = (RackLayout) context.pop(CONTEXT_KEY);
			rack.addShelfLayout(shelf);
			context.push(CONTEXT_KEY, rack);
		}
	};
	
	/**
	 * Only the exact lower-case value "true" marks a slot read-only; any other value, or none,
	 * leaves setReadOnly uncalled.
	 */
	XmlTagHandler layoutSlotTag = new XmlTagHandler(TAG_SLOT) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			SlotLayout layout = createLayoutElement(atts, SlotLayout.class);
			String readOnlyAttr = atts.getValue("readonly");
			if ("true".equals(readOnlyAttr)) {
				layout.setReadOnly(true);
			}
			context.push(CONTEXT_KEY, layout);
		}

		public void endElement(XmlContext context) throws Exception {
			SlotLayout slot = (SlotLayout) context.pop(CONTEXT_KEY);
			ShelfLayout shelf = (ShelfLayout) context.pop(CONTEXT_KEY);
			shelf.addSlotLayout(slot);
			context.push(CONTEXT_KEY, shelf);
		}
	};

	// Shelf key
	private static final String CARD_MODE_HOLDER = "CARD_MODE_HOLDER";

	// local keys
	private static final String CURRENT_CARD = "CURRENT_CARD";
	/**
	 * Holds a ModuleMode while a mode definition is read, but a mode name String inside deny and
	 * set rules. Those subtrees are siblings under different parents, so the two uses never share
	 * the stack at once.
	 */
	private static final String CURRENT_MODE = "CURRENT_MODE";
	private static final String CURRENT_MULTISLOT = "CURRENT_MULTISLOT";
	private static final String CURRENT_MULTISLOTS = "CURRENT_MULTISLOTS";
	private static final String CURRENT_ICP = "CURRENT_ICP";
	private static final String CURRENT_FUNCTION = "CURRENT_FUNCTION";

	/**
	 * Collects card types and mode definitions separately, so cards may name modes defined
	 * anywhere in the shelf, before or after the cards element; resolveModesForTypes joins them by
	 * name.
	 */
	private final class ModuleTypeModuleModeHelper {

		/**
		 * Insertion-ordered, so resolved types come out in document order; each value lists the
		 * mode names the card refers to.
		 */
		private Map<ModuleType, List<String>> mtHolder = new LinkedHashMap<ModuleType, List<String>>();

		/**
		 * Keyed by mode name. A second mode with the same name replaces the first but keeps the
		 * first one's place in the order, as LinkedHashMap does when an existing key is put again.
		 */
		private Map<String, ModuleMode> mmHolder = new LinkedHashMap<String, ModuleMode>();

		public void addModuleType(ModuleType mt) {
			// Putting the same type again resets its name list to empty.
			mtHolder.put(mt, new ArrayList<String>());
		}

		/**
		 * Names for a type that was never added are dropped without a message.
		 */
		public void addModuleModeToType(ModuleType type, String mode) {
			List<String> modes = mtHolder.get(type);
			if (modes != null) {
				modes.add(mode);
			}
		}

		public void addModuleMode(ModuleMode mode) {
			mmHolder.put(mode.getModeName(), mode);
		}

		/**
		 * For each type, looks up each of its mode names and adds every mode found to the type;
		 * unknown names are logged and skipped, and the type is still returned. For example, a
		 * card naming modes A and B with only A defined gets A plus one error line for B.
		 */
		public List<ModuleType> resolveModesForTypes() {
			List<ModuleType> rc = new ArrayList<ModuleType>();
			Iterator<Map.Entry<ModuleType, List<String>>> mtIter = mtHolder.entrySet().iterator();
			while (mtIter.hasNext()) {
				Map.Entry<ModuleType, List<String>> next = mtIter.next();
				ModuleType moduleType = next.getKey();
				Iterator<String> modeKeysIter = next.getValue().iterator();
				while (modeKeysIter.hasNext()) {
					String nextKey = modeKeysIter.next();
					ModuleMode mode = mmHolder.get(nextKey);
					if (mode != null) {
						moduleType.addModuleMode(mode);
					} else {
						log.error("Mode " + nextKey + " is not defined");
					}
				}
				rc.add(moduleType);
			}
			return rc;
		}

		public List<ModuleMode> getModuleModes() {
			return new ArrayList<ModuleMode>(mmHolder.values());
		}
	}

	/**
	 * Reads the shared id, description, x, y, width, height and render attributes and calls the
	 * class's public constructor taking (String, String, Integer, Integer, Integer, Integer,
	 * Boolean) in that order, so each layout type passed in must declare exactly that constructor.
	 * A reflective failure prints the stack trace and yields null.
	 */
	private <T extends AbstractLayoutElement> T createLayoutElement(Attributes atts, Class<T> toReturn) {
		String idAttr = atts.getValue("id");
		String descrAttr = atts.getValue("description");
		String widthAttr = atts.getValue("width");
		String xposAttr = atts.getValue("x");
		String yposAttr = atts.getValue("y");
		String heightAttr = atts.getValue("height");
		String renderAttr = atts.getValue("render");
		// A missing or non-numeric x, y, width or height makes Integer.valueOf throw
		// NumberFormatException before the constructor is looked up.
		Integer xpos = Integer.valueOf(xposAttr);
		Integer ypos = Integer.valueOf(yposAttr);
		Integer width = Integer.valueOf(widthAttr);
		Integer height = Integer.valueOf(heightAttr);
		Boolean doRender = Boolean.valueOf(renderAttr);
		try {
			Constructor<T> constr = toReturn.getConstructor(String.class, String.class, Integer.class,
					Integer.class, Integer.class, Integer.class, Boolean.class);
			return constr.newInstance(idAttr, descrAttr, xpos, ypos, width, height, doRender);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only routes card children.
	 */
	XmlTagHandler cardsTag = new XmlTagHandler(TAG_CARDS, cardsMap);

	/**
	 * name and an integer id are required, and visibleName is optional. The type is registered
	 * with the helper at start, so nested mode references find its entry, and it is also pushed as
	 * CURRENT_CARD for them.
	 */
	XmlTagHandler cardTag = new XmlTagHandler(TAG_CARD, cardMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String nameAttr = atts.getValue("name");
			String idAttr = atts.getValue("id");
			String lblAttr = atts.getValue("visibleName");
			ModuleType mt = new ModuleType(nameAttr, Integer.parseInt(idAttr));
			if (lblAttr != null) {
				mt.setVisibleName(lblAttr);
			}
			// The helper is a mutable object popped and pushed back unchanged, which has the same
			// effect as a peek.
			ModuleTypeModuleModeHelper helper = (ModuleTypeModuleModeHelper) context.pop(CARD_MODE_HOLDER);
			helper.addModuleType(mt);
			context.push(CARD_MODE_HOLDER, helper);
			context.push(CURRENT_CARD, mt);
		}

		// Drops the current card; the type itself stays in the helper.
		public void endElement(XmlContext context) throws Exception {
			context.pop(CURRENT_CARD);
		}
	};

	/**
	 * Under a card, mode is only a reference: its name is queued on the current type and resolved
	 * against the modes section when the shelf ends.
	 */
	XmlTagHandler cardModeTag = new XmlTagHandler(TAG_MODE) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String nameAttr = atts.getValue("name");
			ModuleType mt = (ModuleType) context.pop(CURRENT_CARD);
			ModuleTypeModuleModeHelper helper = (ModuleTypeModuleModeHelper) context.pop(CARD_MODE_HOLDER);
			helper.addModuleModeToType(mt, nameAttr);
			context.push(CARD_MODE_HOLDER, helper);
			context.push(CURRENT_CARD, mt);
		}
	};

	XmlTagHandler modesTag = new XmlTagHandler(TAG_MODES, modesMap);

	/**
	 * Under modes, mode is a definition. provisioning is applied only when present, and then any
	 * value other than exactly "false" makes the mode provisionable; when it is absent, the
	 * constructor default stays.
	 */
	XmlTagHandler modeTag = new XmlTagHandler(TAG_MODE, modeMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String nameAttr = atts.getValue("name");
			String valueAttr = atts.getValue("id");
			String lblAttr = atts.getValue("visibleName");
			String provAttr = atts.getValue("provisioning");
			ModuleMode mode = new ModuleMode(nameAttr, Integer.parseInt(valueAttr));
			if (lblAttr != null) {
				mode.setVisibleName(lblAttr);
			}
			if (provAttr != null) {
				mode.setProvisionable(!"false".equals(provAttr));
			}
			context.push(CURRENT_MODE, mode);
		}

		// The mode reaches the helper only here, after its ports, functions, ICPs, upgrade targets
		// and multislot have been added to it.
		public void endElement(XmlContext context) throws Exception {
			ModuleMode mode = (ModuleMode) context.pop(CURRENT_MODE);
			ModuleTypeModuleModeHelper helper = (ModuleTypeModuleModeHelper) context.pop(CARD_MODE_HOLDER);
			helper.addModuleMode(mode);
			context.push(CARD_MODE_HOLDER, helper);
		}
	};

	/**
	 * index is one number or a range joined by a dash. "3-6" gives start 3 and end 6, while "4"
	 * splits into one part, so lastIndex is 0 and both ends are 4. A third part, as in "1-2-3", is
	 * ignored, giving 1 to 2.
	 */
	XmlTagHandler portTag = new XmlTagHandler(TAG_PORT) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String typeAttr = atts.getValue("type");
			String indexAttr = atts.getValue("index");
			String[] indexes = indexAttr.split("-");
			int start = Integer.parseInt(indexes[0]);
			int lastIndex = indexes.length == 1 ? 0 : 1;
			int end = Integer.parseInt(indexes[lastIndex]);
			ProvisionPorts ports = new ProvisionPorts(typeAttr, start, end);
			ModuleMode mode = (ModuleMode) context.pop(CURRENT_MODE);
			mode.addProvisionPorts(ports);
			context.push(CURRENT_MODE, mode);
		}
	};

	XmlTagHandler functionTag = new XmlTagHandler(TAG_FUNCTION) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String functionName = atts.getValue("type");
			ModuleMode mode = (ModuleMode) context.pop(CURRENT_MODE);
			mode.addFunction(functionName);
			context.push(CURRENT_MODE, mode);
		}
	};

	/**
	 * The role text is upper-cased and must then equal an ICPRole constant name, or valueOf throws
	 * IllegalArgumentException. min, max and remoteprov are optional and applied only when
	 * present.
	 */
	XmlTagHandler icpTag = new XmlTagHandler(TAG_ICP, icpMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String typeAttr = atts.getValue("type");
			String roleAttr = atts.getValue("role");
			String minAttr = atts.getValue("min");
			String maxAttr = atts.getValue("max");
			String remoteAttr = atts.getValue("remoteprov");
			ICP icp = new ICP(typeAttr, ICP.ICPRole.valueOf(roleAttr.toUpperCase()));
			if (minAttr != null) {
				icp.setNumberMastersRequired(Integer.parseInt(minAttr));
			}
			if (maxAttr != null) {
				icp.setMaximumNumberOfPeers(Integer.parseInt(maxAttr));
			}
			if (remoteAttr != null) {
				icp.setRemoteProvisionMode(remoteAttr);
			}
			context.push(CURRENT_ICP, icp);
		}

		// Connector and protection children have already filled the ICP, so it is attached to the
		// current mode complete.
		public void endElement(XmlContext context) throws Exception {
			ICP icp = (ICP) context.pop(CURRENT_ICP);
			ModuleMode mode = (ModuleMode) context.pop(CURRENT_MODE);
			mode.addICP(icp);
			context.push(CURRENT_MODE, mode);
		}
	};

	XmlTagHandler icpConnectorTag = new XmlTagHandler(TAG_CONNECTOR) {

		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String positionAttr = atts.getValue("position");
			ICP icp = (ICP) context.pop(CURRENT_ICP);
			icp.addConnectorPosition(positionAttr);
			context.push(CURRENT_ICP, icp);
		}
	};

	/**
	 * Passes remoteprov on even when the attribute is absent, in which case Attributes.getValue
	 * returns null and null is what gets set.
	 */
	XmlTagHandler icpProtectionTag = new XmlTagHandler(TAG_PROTECTION) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			ICP icp = (ICP) context.pop(CURRENT_ICP);
			icp.setProtectionProvisionMode(atts.getValue("remoteprov"));
			context.push(CURRENT_ICP, icp);
		}
	};

	XmlTagHandler upgradableToTag = new XmlTagHandler(TAG_UPGRADABLETO, upgradableToMap);

	/**
	 * Stores only the target mode's name, as text, on the mode being defined.
	 */
	XmlTagHandler upgradableToModeTag = new XmlTagHandler(TAG_MODE) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String nameAttr = atts.getValue("name");
			ModuleMode mode = (ModuleMode) context.pop(CURRENT_MODE);
			mode.addUpgradableToMode(nameAttr);
			context.push(CURRENT_MODE, mode);
		}
	};

	/**
	 * Hands eswFunction elements to an IgnoreHandler instead of building anything from them.
	 */
	XmlTagHandler eswFunctionTag = new IgnoreHandler(TAG_ESWFUNCTION);

	/**
	 * A mode holds one multislot, set at end once the nested ICP has been attached to it.
	 */
	XmlTagHandler multislotTag = new XmlTagHandler(TAG_MULTISLOT, multislotMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String directionAttr = atts.getValue("direction");
			MultiSlot slot = new MultiSlot(directionAttr);
			context.push(CURRENT_MULTISLOT, slot);
		}

		public void endElement(XmlContext context) throws Exception {
			MultiSlot slot = (MultiSlot) context.pop(CURRENT_MULTISLOT);
			ModuleMode mode = (ModuleMode) context.pop(CURRENT_MODE);
			mode.setMultiSlot(slot);
			context.push(CURRENT_MODE, mode);
		}
	};

	/**
	 * Reads the same attributes as icpTag, but the ICP goes to the current multislot instead of
	 * the mode. It has its own mapper so that its connector children reach
	 * multislotIcpConnectorTag.
	 */
	XmlTagHandler multislotIcpTag = new XmlTagHandler(TAG_ICP, multislotIcpMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String typeAttr = atts.getValue("type");
			String roleAttr = atts.getValue("role");
			String minAttr = atts.getValue("min");
			String maxAttr = atts.getValue("max");
			String remoteAttr = atts.getValue("remoteprov");
			ICP icp = new ICP(typeAttr, ICP.ICPRole.valueOf(roleAttr.toUpperCase()));
			if (minAttr != null) {
				icp.setNumberMastersRequired(Integer.parseInt(minAttr));
			}
			if (maxAttr != null) {
				icp.setMaximumNumberOfPeers(Integer.parseInt(maxAttr));
			}
			if (remoteAttr != null) {
				icp.setRemoteProvisionMode(remoteAttr);
			}
			context.push(CURRENT_ICP, icp);
		}

		public void endElement(XmlContext context) throws Exception {
			ICP icp = (ICP) context.pop(CURRENT_ICP);
			MultiSlot slot = (MultiSlot) context.pop(CURRENT_MULTISLOT);
			slot.setICP(icp);
			context.push(CURRENT_MULTISLOT, slot);
		}
	};

	XmlTagHandler multislotIcpConnectorTag = new XmlTagHandler(TAG_CONNECTOR) {

		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String positionAttr = atts.getValue("position");
			ICP icp = (ICP) context.pop(CURRENT_ICP);
			icp.addConnectorPosition(positionAttr);
			context.push(CURRENT_ICP, icp);
		}
	};

	/**
	 * Key of the protection group store, which exists only while a backplane element is open.
	 */
	private static final String EQP_GROUPS = "EQP_GROUPS";

	/**
	 * slots must be an integer. Each backplane gets a new store that collects the working and
	 * protecting links registered by icplink elements. Groups are built only at end, because a
	 * group needs both of its links.
	 */
	XmlTagHandler backplaneTag = new XmlTagHandler(TAG_BACKPLANE, backplaneMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.setNumberOfSlots(Integer.parseInt(atts.getValue("slots")));
			context.push(CONTEXT_KEY, model);
			EqpGroupStore eqpGroups = new EqpGroupStore();
			context.push(EQP_GROUPS, eqpGroups);
		}

		public void endElement(XmlContext context) throws Exception {
			EqpGroupStore eqpGroups = (EqpGroupStore) context.pop(EQP_GROUPS);
			List<EquipmentProtectionGroup> groups = eqpGroups.createGroups();
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			for (EquipmentProtectionGroup group : groups) {
				model.addEquipmentProtectionGroup(group);
			}
			context.push(CONTEXT_KEY, model);
		}
	};

	/**
	 * Pairs links by group number: each group keeps at most one working and one protecting link,
	 * and a later registration with the same number and role replaces the earlier one.
	 */
	class EqpGroupStore {

		private Map<String, ICPLink> working = new HashMap<String, ICPLink>();

		private Map<String, ICPLink> protecting = new HashMap<String, ICPLink>();

		void registerBranch(String gid, String eqpRole, ICPLink link) {
			// Any role other than exactly "working", including null, counts as protecting.
			if ("working".equals(eqpRole)) {
				this.working.put(gid, link);
			} else {
				this.protecting.put(gid, link);
			}
		}

		/**
		 * Walks the working links, taking each group's two links to share one slot. When both A
		 * ends match, that A slot is the shared third slot and the Z ends are the working and
		 * protecting slots; otherwise the working link's Z end is taken as shared and the A ends
		 * are used. Example: working 3→5 with protecting 3→7 gives 5, 7, 3, and working 5→3 with
		 * protecting 7→3 gives 5, 7, 3 as well. Group order follows HashMap iteration, and keys
		 * must parse as integers.
		 */
		List<EquipmentProtectionGroup> createGroups() {
			List<EquipmentProtectionGroup> rc = new ArrayList<EquipmentProtectionGroup>();
			for (String key : this.working.keySet()) {
				ICPLink w = this.working.get(key);
				ICPLink p = this.protecting.get(key);
				boolean sameA = (w.getSlotA() == p.getSlotA());
				int gid = Integer.parseInt(key);
				int wSlot = sameA ? w.getSlotZ() : w.getSlotA();
				int pSlot = sameA ? p.getSlotZ() : p.getSlotA();
				int eSlot = sameA ? w.getSlotA() : w.getSlotZ();
				rc.add(new EquipmentProtectionGroup(gid, wSlot, pSlot, eSlot));
			}
			return rc;
		}
	}

	/**
	 * One stack shared by icplink and its connectors: icplink pushes its type, then each connector
	 * pushes its slot and then its position.
	 */
	private static final String ICPLINK_ATTS = "ICPLINK_ATTS";

	private static final String ICPLINKPROTECTIONGROUP = "ICPLINKPROTECTIONGROUP";

	private static final String ICPLINKPROTECTIONROLE = "ICPLINKPROTECTIONROLE";

	XmlTagHandler icpLinkTag = new XmlTagHandler(TAG_ICPLINK, icpLinkMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			context.push(ICPLINK_ATTS, atts.getValue("type"));
		}

		// Pops in reverse order of the pushes, so exactly two connector children are expected, the
		// first being the A end and the second the Z end. For type T with connectors (2, left)
		// then (9, right), the pops give right, 9, left, 2, T, and the link runs T from 2/left to
		// 9/right.
		public void endElement(XmlContext context) throws Exception {
			String zPosition = (String) context.pop(ICPLINK_ATTS);
			Integer zSlot = (Integer) context.pop(ICPLINK_ATTS);
			String aPosition = (String) context.pop(ICPLINK_ATTS);
			Integer aSlot = (Integer) context.pop(ICPLINK_ATTS);
			String type = (String) context.pop(ICPLINK_ATTS);
			ICPLink link = new ICPLink(type, aSlot, aPosition, zSlot, zPosition);

			// The protection child is optional. When present it pushed a group and a role, and
			// both are popped here so they do not carry over to the next link. A null group number
			// is still popped but registers nothing.
			if (!context.isEmpty(ICPLINKPROTECTIONGROUP)) {
				String eqpGroup = (String) context.pop(ICPLINKPROTECTIONGROUP);
				String eqpRole = (String) context.pop(ICPLINKPROTECTIONROLE);
				if (eqpGroup != null) {
					EqpGroupStore eqpGroups = (EqpGroupStore) context.pop(EQP_GROUPS);
					eqpGroups.registerBranch(eqpGroup, eqpRole, link);
					context.push(EQP_GROUPS, eqpGroups);
				}
			}
			// Every link, protected or not, is added to the model.
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.addICPLink(link);
			context.push(CONTEXT_KEY, model);
		}
	};

	XmlTagHandler icpLinkConnectorTag = new XmlTagHandler(TAG_CONNECTOR) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			// slot must be an integer; Integer.valueOf throws NumberFormatException on a missing
			// or non-numeric value.
			context.push(ICPLINK_ATTS, Integer.valueOf(atts.getValue("slot")));
			context.push(ICPLINK_ATTS, atts.getValue("position"));
		}
	};

	XmlTagHandler icpLinkProtectionTag = new XmlTagHandler(TAG_PROTECTION) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String groupNo = atts.getValue("groupNo");
			String role = atts.getValue("role");
			context.push(ICPLINKPROTECTIONGROUP, groupNo);
			context.push(ICPLINKPROTECTIONROLE, role);
		}
	};

	/**
	 * Holds the function type while its location children are read. Each location becomes one
	 * FunctionSlot for that type, so one function may list several slots.
	 */
	XmlTagHandler functionSlotTag = new XmlTagHandler(TAG_FUNCTIONSLOT, functionSlotMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String typeAttr = atts.getValue("type");
			context.push(CURRENT_FUNCTION, typeAttr);
		}

		public void endElement(XmlContext context) throws Exception {
			context.pop(CURRENT_FUNCTION);
		}
	};

	XmlTagHandler functionSlotLocationTag = new XmlTagHandler(TAG_LOCATION) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String type = (String) context.peek(CURRENT_FUNCTION);
			String slotAttr = atts.getValue("slot");
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.addFunctionSlot(new FunctionSlot(Integer.parseInt(slotAttr), type));
			context.push(CONTEXT_KEY, model);
		}
	};

	/**
	 * Collects geometry entries under one mode value and adds the finished set to the model at
	 * end.
	 */
	XmlTagHandler multislotsTag = new XmlTagHandler(TAG_MULTISLOTS, multislotsMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			Multislots multislots = new Multislots(atts.getValue("mode"));
			context.push(CURRENT_MULTISLOTS, multislots);
		}

		public void endElement(XmlContext context) throws Exception {
			Multislots multislots = (Multislots) context.pop(CURRENT_MULTISLOTS);
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.addMultislots(multislots);
			context.push(CONTEXT_KEY, model);
		}
	};

	/**
	 * baseSlot and otherSlot must be integers; otherSlot is stored as the geometry's occupied
	 * slot.
	 */
	XmlTagHandler multislotsGeometryTag = new XmlTagHandler(TAG_GEOMETRY) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			Multislots multislots = (Multislots) context.pop(CURRENT_MULTISLOTS);
			int baseSlot = Integer.valueOf(atts.getValue("baseSlot"));
			String direction = atts.getValue("direction");
			int occupiedSlot = Integer.valueOf(atts.getValue("otherSlot"));
			MultislotsGeometry geometry = new MultislotsGeometry(baseSlot, direction, occupiedSlot);
			multislots.addGeometry(geometry);
			context.push(CURRENT_MULTISLOTS, multislots);
		}
	};

	XmlTagHandler businessRulesTag = new XmlTagHandler(TAG_BUSINESSRULES, businessRulesMap);

	/**
	 * Holds the mode name on CURRENT_MODE so that each location child makes one rule for that
	 * mode, and pops the name at end; brSetTag works the same way.
	 */
	XmlTagHandler brDenyTag = new XmlTagHandler(TAG_DENY, brDenyMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String modeAttr = atts.getValue("mode");
			context.push(CURRENT_MODE, modeAttr);
		}

		public void endElement(XmlContext context) throws Exception {
			context.pop(CURRENT_MODE);
		}
	};

	/**
	 * Each location adds one DenyModeRule for the held mode name and its slot number, so mode X
	 * with locations 2 and 4 gives two rules.
	 */
	XmlTagHandler brDenyLocationTag = new XmlTagHandler(TAG_LOCATION) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String nameAttr = (String) context.peek(CURRENT_MODE);
			String slotAttr = atts.getValue("slot");
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.addDenyModeRule(new DenyModeRule(nameAttr, Integer.parseInt(slotAttr)));
			context.push(CONTEXT_KEY, model);
		}
	};

	XmlTagHandler brSetTag = new XmlTagHandler(TAG_SET, brSetMap) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String modeAttr = atts.getValue("mode");
			context.push(CURRENT_MODE, modeAttr);
		}

		public void endElement(XmlContext context) throws Exception {
			context.pop(CURRENT_MODE);
		}
	};

	/**
	 * Works like brDenyLocationTag but adds SetModeRule entries for the mode held by brSetTag.
	 */
	XmlTagHandler brSetModeTag = new XmlTagHandler(TAG_LOCATION) {
		public void startElement(Attributes atts, XmlContext context) throws SAXException {
			String nameAttr = (String) context.peek(CURRENT_MODE);
			String slotAttr = atts.getValue("slot");
			ShelfModelDataContainer model = (ShelfModelDataContainer) context.pop(CONTEXT_KEY);
			model.addSetModeRule(new SetModeRule(nameAttr, Integer.parseInt(slotAttr)));
			context.push(CONTEXT_KEY, model);
		}
	};

	/**
	 * Hands slotMap elements to an IgnoreHandler instead of reading them into the model.
	 */
	XmlTagHandler slotMapTag = new IgnoreHandler(TAG_SLOTMAP);

}
