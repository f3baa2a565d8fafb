/*
 * Reads constraint XML through tag handlers. The root constraints element holds one handler per
 * constraint kind, and each kind shares one mapper for its value, bit, name and param items. A
 * constraint start tag builds the matching constraint or factory and pushes it with its id onto
 * the shared XmlContext. Item tags peek at that object and add to it. The end tag pops both and
 * passes them to addConfig. Attributes left out of the XML fall back to defaults that differ by
 * kind.
 */
package no.dravivio.common.val;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loads <code>*.constraints.xml</code> files into a {@link ConstraintRepositoryImpl}, each
 * constraint keyed by its id:
 * <pre>
 * &lt;constraints&gt;
 *   &lt;enum id="ADMIN_STATE"&gt;&lt;value value="1" label="up" description="..." id="UP"/&gt;&lt;/enum&gt;
 *   &lt;stringenum id="..."&gt;&lt;value value="a" label="A"/&gt;&lt;/stringenum&gt;
 *   &lt;moidenum id="..."&gt;&lt;value value="0.0" label="none"/&gt;&lt;/moidenum&gt;
 *   &lt;bitinteger id="..." default="0"&gt;&lt;bit label="a" value="1" enabled="true" excludes="2" includes="0"/&gt;&lt;/bitinteger&gt;
 *   &lt;int id="..." min="0" max="100" default="0"&gt;&lt;name name="auto" value="-1"/&gt;&lt;/int&gt;
 *   &lt;intstep id="..." min="0" max="100" default="0" step="5"/&gt;
 *   &lt;doublestep id="..." min="0" max="1" default="0" step="0.1"/&gt;
 *   &lt;string id="..." minchars="1" maxchars="32" mask="0" accepted="" notaccepted="" default=""/&gt;
 *   &lt;bytearray id="..." min="6" max="6"/&gt;
 *   &lt;factory id="..." class="..." ttl="0"&gt;&lt;param name="..." value="..."/&gt;&lt;/factory&gt;
 * &lt;/constraints&gt;
 * </pre>
 */
public class ConstraintLoader extends XmlConfigLoader<Object> {

    /**
     * Key of the constraint being built on the XmlContext, shared by ConstraintTag and every item
     * handler.
     */
    private static final String CONSTRAINT = "constraint";

    /**
     * One mapper serves every constraint tag, so items are registered for all kinds alike. A
     * mismatched item fails at its cast: a bit inside an int throws ClassCastException.
     */
    private XmlTagMapper itemMap = new XmlTagMapper();

    public ConstraintLoader() {
        // The handler fields below are already set here, because instance field initialisers run
        // before the constructor body.
        itemMap.addHandlers(new XmlTagHandler[] {valueTag, bitTag, nameTag, paramTag});
        XmlTagMapper constraintsMap = new XmlTagMapper();
        // Every name here is also tested in ConstraintTag.startElement. The name matching no
        // earlier test, factory, takes the factory branch.
        String[] tags = {"enum", "stringenum", "moidenum", "bitinteger", "int", "intstep", "doublestep", "string", "bytearray", "factory"};
        for (int i = 0; i < tags.length; i++) {
            constraintsMap.addHandler(new ConstraintTag(tags[i]));
        }
        initParser(new XmlTagHandler("constraints", constraintsMap));
    }

    /**
     * A missing attribute gives def. Whitespace is trimmed, so " 5 " gives 5. Non-numeric text
     * throws NumberFormatException out of the parse.
     */
    private static long num(Attributes atts, String name, long def) {
        String v = atts.getValue(name);
        return v == null ? def : Long.parseLong(v.trim());
    }

    /**
     * Like num, but a missing attribute always gives 0.
     */
    private static double dbl(Attributes atts, String name) {
        String v = atts.getValue(name);
        return v == null ? 0 : Double.parseDouble(v.trim());
    }

    /** A constraint element: creates the constraint and stores it by id at the end tag. */
    private class ConstraintTag extends XmlTagHandler {
        /**
         * The element name this handler was registered for, tested in startElement to pick the
         * constraint class.
         */
        private String tag;

        ConstraintTag(String tag) {
            super(tag, itemMap);
            this.tag = tag;
        }

        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String id = atts.getValue("id");
            Object c;
            // getValue returns null for a missing id attribute, and that null is pushed and later
            // handed to addConfig unchanged.
            if (tag.equals("enum")) {
                c = new AxxEnumConstraint(id);
            } else if (tag.equals("stringenum")) {
                c = new AxxStringEnumConstraint(id);
            } else if (tag.equals("moidenum")) {
                c = new AxxMOIDEnumConstraint(id);
            } else if (tag.equals("bitinteger")) {
                c = new AxxBitIntegerConstraint(id, num(atts, "default", 0));
            } else if (tag.equals("int")) {
                // Without min or max the range spans all long values, so min="0" alone accepts 0
                // up to Long.MAX_VALUE.
                c = new AxxIntConstraint(id, num(atts, "min", Long.MIN_VALUE), num(atts, "max", Long.MAX_VALUE), num(atts, "default", 0));
            } else if (tag.equals("intstep")) {
                // Here min and max default to 0 instead, so an intstep without them has the range
                // 0..0. A step of 1 puts every in-range number on a step.
                c = new AxxIntStepConstraint(id, num(atts, "min", 0), num(atts, "max", 0), num(atts, "default", 0), num(atts, "step", 1));
            } else if (tag.equals("doublestep")) {
                // dbl gives 0 for every missing attribute, including step.
                c = new AxxDoubleStepConstraint(id, dbl(atts, "min"), dbl(atts, "max"), dbl(atts, "default"), dbl(atts, "step"));
            } else if (tag.equals("string")) {
                // The int casts keep the low 32 bits. accepted and notaccepted stay null when
                // absent.
                c = new AxxStringConstraint(id, (int) num(atts, "minchars", -1), (int) num(atts, "maxchars", -1), (int) num(atts, "mask", 0),
                        atts.getValue("accepted"), atts.getValue("notaccepted"), atts.getValue("default") == null ? "" : atts.getValue("default"));
            } else if (tag.equals("bytearray")) {
                // Both byte bounds default to 0, so newValue then yields an empty array.
                ByteArrayConstraint b = new ByteArrayConstraint(id);
                b.setMinBytes(Integer.valueOf((int) num(atts, "min", 0)));
                b.setMaxBytes(Integer.valueOf((int) num(atts, "max", 0)));
                c = b;
            } else {
                try {
                    // Any other tag loads the class named by the class attribute and calls its
                    // no-argument constructor. A missing attribute, an unknown class, or a class
                    // that is not a ConstraintFactory ends in the catch.
                    ConstraintFactory f = (ConstraintFactory) Class.forName(atts.getValue("class")).newInstance();
                    f.setConstraintId(id);
                    // ttl defaults to 0, which ConstraintFactory describes as creating the
                    // constraint anew each time.
                    f.setTimeToLive((int) num(atts, "ttl", 0));
                    c = f;
                } catch (Exception e) {
                    // Every failure is rethrown as SAXException naming the id and keeping the
                    // cause, so this element stops the parse.
                    throw new SAXException("Constraint factory " + id + ": " + e, e);
                }
            }
            // Both go under their own keys, so item handlers can peek at the constraint and
            // endElement can pop both.
            context.push("id", id);
            context.push(CONSTRAINT, c);
        }

        public void endElement(XmlContext context) throws SAXException {
            // Storing at the end tag means all child items have already been added to the
            // constraint.
            Object c = context.pop(CONSTRAINT);
            addConfig(context.popString("id"), c);
        }
    }

    /**
     * Adds one entry to the constraint being built. The branch follows the constraint's class, and
     * anything that is neither of the first two kinds is cast to AxxMOIDEnumConstraint.
     */
    XmlTagHandler valueTag = new XmlTagHandler("value") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            Object c = context.peek(CONSTRAINT);
            String value = atts.getValue("value");
            String label = atts.getValue("label");
            String desc = atts.getValue("description");
            // Enum values are parsed as int after trimming, so " 1 " gives 1. A missing value
            // attribute throws NullPointerException.
            if (c instanceof AxxEnumConstraint) {
                ((AxxEnumConstraint) c).addValue(Integer.parseInt(value.trim()), label, desc, atts.getValue("id"));
            } else if (c instanceof AxxStringEnumConstraint) {
                ((AxxStringEnumConstraint) c).addValue(value, label, desc);
            } else {
                ((AxxMOIDEnumConstraint) c).addValue(value, label, desc);
            }
        }
    };

    /**
     * Only the exact text "false" disables a bit, so "FALSE" or a missing attribute leaves it
     * enabled. excludes and includes default to 0.
     */
    XmlTagHandler bitTag = new XmlTagHandler("bit") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            ((AxxBitIntegerConstraint) context.peek(CONSTRAINT)).addBit(atts.getValue("label"), num(atts, "value", 0),
                    !"false".equals(atts.getValue("enabled")), num(atts, "excludes", 0), num(atts, "includes", 0));
        }
    };

    /**
     * The cast fits both int and intstep, because AxxIntStepConstraint extends AxxIntConstraint. A
     * missing value attribute names 0.
     */
    XmlTagHandler nameTag = new XmlTagHandler("name") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            ((AxxIntConstraint) context.peek(CONSTRAINT)).addName(atts.getValue("name"), num(atts, "value", 0));
        }
    };

    /**
     * Name and value are passed as raw text, and either may be null when absent.
     */
    XmlTagHandler paramTag = new XmlTagHandler("param") {
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            ((ConstraintFactory) context.peek(CONSTRAINT)).addParameterValue(atts.getValue("name"), atts.getValue("value"));
        }
    };
}
