package no.dravivio.im.common.struct;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.CBKLM;
import no.dravivio.mgt.MOID;

import org.apache.log4j.Category;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class represents the structure of children below a MOID obj.
 *
 */
public abstract class Structure implements Serializable {

    /** The system property that will control the implementation of how Structure's toString is to be implemented. */
    public static final String TO_STRING_MULTILINE = "im.common.Structure.StringIsMultiline";

    /** The originating moid. */
    private MOID originatingMoid = null;

    /** The structurePoints. */
    protected List structurePoints = new ArrayList();

    /**
     * Do remove XCs?
     * This flag controls whether the generic structure
     * algoritm should remove XC descriptions.
     */
    private boolean removeXcs = true;

    // Constructors

    /**
     * Empty constructor for subclasses.
     */
    protected Structure() {
    }

    /**
     * Convenience constructor that will accept an MOID as argument to immediately set the originating MOID.
     * @param originatingMoid MOID MOID to set as originating MOID to this Structure.
     */
    protected Structure(MOID originatingMoid) {
        // Goes through the public setter, so the set-once rule holds here too. A null argument
        // leaves the origin unset.
        setOriginatingMoid(originatingMoid);
    }

    /**
     * This method sets the originating object (logical config node), for this structure.
     * It can only be set once.
     * @param originatingMoid MOID the logical MOID from where the structure originates.
     * @throws IllegalArgumentException Thrown if attempting to set the originating Moid twice.
     */
    public void setOriginatingMoid(MOID originatingMoid) throws IllegalArgumentException {
        // Only null counts as unset, so a call with null never locks the value and a real MOID may
        // follow.
        if (null == this.originatingMoid) {
            this.originatingMoid = originatingMoid;
        } else {
            // The message shows the rejected argument. If that argument is null, a
            // NullPointerException is thrown instead.
            throw new IllegalArgumentException("Originating MOID already set for this structure: " + originatingMoid.toString());
        }
    }

    /**
     * @return the value of the "removeXcs" flag
     */
    public boolean getRemoveXcs() {
        return this.removeXcs;
    }

    /**
     * Sets the value of the "removeXcs" flag
     * @param flag boolean new value. Default is true.
     */
    public void setRemoveXcs(boolean flag) {
        this.removeXcs = flag;
    }

    /**
     * This method returns the originating object (logical config node), for this structure.
     * @return MOID the MOID that this this structure originated from.
     */
    public MOID getOriginatingMoid() {
        return this.originatingMoid;
    }

    /**
     * This method return a list with MoModification objects.
     * @param target MOID target to configure for.
     * @return List of MoModification to perform the procedure.
     */
    public abstract List getApplyCommands(MOID target);

    /**
     * This method applies the supplied targets to the local StructurePoint tree.
     * @param target List containing targets to be used to manipulate the local StructurePoint tree.
     * @throws IllegalArgumentException Thrown if attempting to merge incompatible structures.
     * @throws StructureTargetMismatchException Thrown if data in target list does not match existing structure.
     */
    public abstract void applyStructure(List target) throws IllegalArgumentException, StructureTargetMismatchException;

    /**
     * This method returns the top level structure points for this object.
     * @return a list containing CommonAbstractStructurePoint objects.
     */
    public List getStructurePointList() {
        // Returns the live list, which is null after clear().
        return this.structurePoints;
    }

    /**
     * This method drills down all structure points to find instances of the StructurePoint
     * subclass specified by 'cl'.
     * @param cl Class of the desired StructurePoint.
     * @return a List consisting of all points found in the Structure. Empty list if no points found.
     */
    public List getStructurePointList(Class cl) {
        // Searches every depth, including deleted children.
        return recursiveGetStructurePoint(this.structurePoints, cl);
    }

    /**
     * This method recursively finds all structure points of the class specified by 'cl'.
     * @param sps a List containing CommonAbstractStructurePoint objects to search.
     * @param cl Class of the desired StructurePoint.
     * @return a List consisting of all points found in the supplied list. This List is empty if no points are found.
     */
    public List recursiveGetStructurePoint(List sps, Class cl) {
        List rc = new ArrayList();
        Iterator iter = sps.iterator();
        while (iter.hasNext()) {
            CommonAbstractStructurePoint sp = (CommonAbstractStructurePoint) iter.next();
            // isAssignableFrom matches subclasses and implementors, so a marker such as
            // AUG1Point.class selects every point implementing it. Duplicates are dropped by
            // equals.
            if (cl.isAssignableFrom(sp.getClass()) && !rc.contains(sp)) {
                rc.add(sp);
            }
            // recurse down the structure
            List rest = recursiveGetStructurePoint(sp.getAltredStructurePoints(), cl);
            Iterator restIter = rest.iterator();
            while (restIter.hasNext()) {
                StructurePoint element = (StructurePoint) restIter.next();
                if (!rc.contains(element)) {
                    rc.add(element);
                }
            }
        }
        return rc;
    }

    /**
     * This method clears the lists holding child structure elements.
     */
    public void clear() {
        // The null check lets clear() run twice. Afterwards toString, reset and the class-filtered
        // search throw NullPointerException.
        if (null != this.structurePoints) {
            this.structurePoints.clear();
        }
        this.structurePoints = null;
    }

    /**
     * Returns the signature as a string.
     * @return printable representation of the signature
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // This literal repeats TO_STRING_MULTILINE and the one in CommonAbstractStructurePoint, so
        // changing the constant alone changes neither lookup.
        String propValue = System.getProperty("im.common.Structure.StringIsMultiline", "true");
        if (propValue.equals("true")) {
            // multiline option
            sb.append(this.getClass().getName());
            MOID m = this.getOriginatingMoid();
            if (null != m) {
                sb.append(" - origin: ");
                sb.append(this.getOriginatingMoid().toString());
            }
            sb.append(":\n----------------------------------------\n");
            // Top-level points are always rendered from indent level 0.
            getStructurePointStrings(sb, '\n');
            sb.append("\n----------------------------------------\n");
        } else {
            // one line option
            String basicClassName = this.getClass().getName();
            // Keeps the part after the last dot, e.g. a.b.Foo becomes Foo. A name with no dot is
            // kept whole, since -1 + 1 is 0.
            basicClassName = basicClassName.substring(basicClassName.lastIndexOf('.') + 1);
            sb.append(basicClassName);
            MOID m = this.getOriginatingMoid();
            if (null != m) {
                sb.append('(');
                sb.append(this.getOriginatingMoid().toString());
                sb.append(") - ");
            }
            sb.append("[");
            getStructurePointStrings(sb, ',');
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Convenience method that will append all Structure points strings to the supplied argument StringBuffer.
     * @param sb StringBuffer buffer to append to.
     * @param separator char the character to use as separator. Should be ',' or \n'.
     */
    private void getStructurePointStrings(StringBuffer sb, char separator) {
        Iterator it = this.structurePoints.iterator();
        while (it.hasNext()) {
            CommonAbstractStructurePoint element = (CommonAbstractStructurePoint) it.next();
            sb.append(element.toString(0));
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
    }

    /**
     * This method persists the signature to an XML file.
     * @param struct Structure structure to persist.
     * @param file File file to store structure to.
     * @return true if successful
     * @throws IOException only if problems occur accessing target file.
     */
    public static final boolean toXml(Structure struct, java.io.File file) throws IOException {
        boolean rc = false;
        String xml = Structure.toXml(struct);
        // Opened with append false, so an existing file is overwritten.
        FileOutputStream fos = new FileOutputStream(file.getAbsolutePath(), false);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        BufferedWriter bw = new BufferedWriter(osw);
        bw.write(xml);
        bw.flush();
        // Closing the BufferedWriter also closes the wrapped writer and stream, so the two later
        // closes have no further effect.
        bw.close();
        osw.close();
        fos.close();
        rc = true;
        return rc;
    }

    /**
     * This method persists the signature to an XML file with the given path.
     * @param struct Structure structure to persist.
     * @param path String path to persist signature to
     * @return true if persist succeeded
     * @throws IOException only if problems occur accessing target file.
     */
    public static final boolean toXml(Structure struct, String path) throws IOException {
        boolean rc = false;
        File theFile = new File(path);
        rc = Structure.toXml(struct, theFile);
        return rc;
    }

    /**
     * This method inserts the head/prefix part for a XML serialized Structure.
     * @param sb StringBuffer buffer to append to
     * @param struct Structure to store to buffer
     */
    private static void insertHeader(StringBuffer sb, Structure struct) {
        sb.append("<?xml version='1.0' encoding='utf-8'?>");
        sb.append("\n<").append("structure").append("\n\t");

        sb.append("class").append("=\"").append(struct.getClass().getName());

        sb.append("\"\n\t");
        // The origin attribute is written only when an origin is set.
        if (null != struct.getOriginatingMoid()) {
            sb.append("origin").append("=\"");
            sb.append(struct.getOriginatingMoid().toString());
            sb.append("\"\n\t");
        }
        sb.append("signature").append("=\"");
        // The signature takes the form user@host/address at time, with the user read from the JVM
        // system properties.
        sb.append(System.getProperty("user.name"));
        sb.append("@");
        sb.append(getHostIp());
        sb.append(" at ");
        sb.append(getDateTime());
        sb.append("\">\n");
    }

    /**
     * This method inserts the footer for a XML serialized Structure.
     * @param sb StringBuffer buffer to append to.
     * @param unused Structure unused.
     */
    private static void insertFooter(StringBuffer sb, Structure unused) {
        sb.append("</").append("structure").append(">\n");
    }

    /**
     * This method appends a single structure point and all its children to the supplied buffer.
     * @param sb StringBuffer target buffer to append Structure Point XML to.
     * @param pt CommonAbstractStructurePoint structure point to insert as String
     * @param indent String indent to add before tag
     */
    private static final void insertPoint(StringBuffer sb,
            CommonAbstractStructurePoint pt,
            String indent) {
        sb.append(indent).append("<").append("structure_point").append("\n");
        sb.append(indent).append("\t");
        sb.append("class").append("=\"").append(pt.getClass().getName());

        sb.append("\"\n");
        // Only the class, the cbklm and the enum value are written. State, initState, the DCBKLM
        // and deleted children are lost when the structure is written and read back.
        CBKLM klm = pt.getCbklm();
        if (null != klm) {
            sb.append(indent).append("\t");
            sb.append("cbklm").append("=\"").append(klm.toString());
            sb.append("\"\n");
        }

        AxxEnum struct = pt.getStructureValue();
        if (null != struct) {
            sb.append(indent).append("\t");
            sb.append("enum").append("=\"");
            sb.append(struct.value());
            sb.append("\"");
        }
        sb.append(">\n");

        // Do all children
        List list = pt.getChildren();
        // Only current children are written, each one tab deeper than its parent.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            CommonAbstractStructurePoint child = (CommonAbstractStructurePoint) it.next();
            insertPoint(sb, child, indent + "\t");
        }

        sb.append(indent);
        // Closing tag
        sb.append("</").append("structure_point").append(">\n");
    }

    /**
     * This method marshalls the structure into XML format.
     * @param struct Structure to persist to String
     * @return String Encoded structure
     */
    public static final String toXml(Structure struct) {
        StringBuffer rc = new StringBuffer();
        Structure.insertHeader(rc, struct);
        // Insert root level plus it's children
        List points = struct.getStructurePointList();
        Iterator it = points.iterator();
        while (it.hasNext()) {
            CommonAbstractStructurePoint point = (CommonAbstractStructurePoint) it.next();
            // Top-level points start at two tabs inside the structure element, and their children
            // at three.
            insertPoint(rc, point, "\t\t");
        }
        Structure.insertFooter(rc, struct);
        return rc.toString();
    }

    /**
     * This method reads a (supposed) signature from a File, and returns a Structure instance that reflects
     * the contents therein.
     * @param file File the persisted structure.
     * @return the resulting Structure.
     * @throws IOException propagated from reading the file.
     * @throws SAXException propagated from underlying parser.
     */
    public static final Structure toStructure(File file) throws IOException, SAXException {
        Structure rc = null;
        StringBuffer sb = new StringBuffer();
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);
        String line = br.readLine();
        while (null != line) {
            // Each line is rejoined with '\n', so line endings become '\n' and the text always
            // ends with one.
            sb.append(line).append('\n');
            line = br.readLine();
        }

        rc = Structure.parseStructure(sb.toString());

        br.close();
        fr.close();
        return rc;
    }

    /**
     * This method reads a (supposed) signature from a File, and returns a Structure instance that reflects
     * the contents therein.
     * @param path String path to file where signature is stored as XML.
     * @return the resulting Structure.
     * @throws IOException propagated from reading the file.
     * @throws SAXException propagated from underlying parser.
     */
    public static final Structure toStructure(String path) throws IOException, SAXException {
        Structure rc = null;
        File file = new File(path);
        rc = Structure.toStructure(file);
        return rc;
    }

    /**
     * This method unmarshalls a XML structure.
     * @param xml String xml-string containing signature.
     * @return the Structure held by the XML handler.
     * @throws SAXException if problems occur parsing input data.
     */
    public static final Structure parseStructure(String xml) throws SAXException {
        Structure rc = null;
        StructureXmlHandler xmlHandler = new StructureXmlHandler();
        Category cat = Category.getInstance("dravivio.im.common.xml");
        try {
            // Create an XML reader
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(xmlHandler);
            // External general and parameter entities are switched off before parsing where the
            // parser allows it. A parser that rejects either feature keeps its default behaviour.
            disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
            disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
            InputSource is = new InputSource(new StringReader(xml));
            // Gives the input a system id for parser locations and for resolving relative
            // references.
            is.setSystemId("string");
            reader.parse(is);
        } catch (IOException e) {
            // An IOException is logged, not thrown, and whatever the handler holds is still
            // returned. A SAXException propagates to the caller.
            cat.error("IOException occurred", e);
        }
        rc = xmlHandler.getStructure();
        return rc;
    }

    /**
     * Turns off a parser feature, ignoring parsers that do not support it.
     * @param reader XMLReader the reader to configure.
     * @param feature String the feature name.
     */
    private static void disableFeature(XMLReader reader, String feature) {
        try {
            // Unknown or fixed features are ignored, so this method never throws.
            reader.setFeature(feature, false);
        } catch (SAXNotRecognizedException e) {
            // feature unknown to this parser
        } catch (SAXNotSupportedException e) {
            // feature cannot be changed on this parser
        }
    }

    /**
     * This method retrieves the host name and IP address of the local host.
     * The format is  "myHostname/myIPaddress". If the host name cannot be
     * resolved, string "N/A" is returned instead.
     * @return String my hostname and IP address
     */
    private static String getHostIp() {
        String rc = "N/A";
        try {
            // If the second lookup fails, the host name is kept without an address. If the first
            // fails, N/A remains.
            rc = InetAddress.getLocalHost().getHostName();
            rc += "/" + InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // keep what was found so far
        }
        return rc;
    }

    /**
     * This method returns the current time in human readable format.
     * @return String my time now formatted using pattern "yyyy-MM-dd HH:mm:ss (z)"
     */
    private static String getDateTime() {
        String rc = null;
        // Uses the local time zone with its short name in parentheses. A new formatter per call
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z)");
        rc = sdf.format(new Date());
        return rc;
    }

    /**
     * This method returns a list of all configured points in a readable format.
     * This method will return a String that is indented in a way
     * that reflects its placement in the Structure tree.
     * No additional whitespace is added prior to the return string,
     * and no trailing newline characters are added.
     * Each point is printed as:
     *     displayHint: value-string
     * @return the formatted String.
     */
    public String formattedString() {
        // 2048 is only the starting capacity; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(2048);
        // Top-level points get no newline before them, so consecutive top-level points run on in
        // the same line.
        for (Iterator it = this.structurePoints.iterator(); it.hasNext();) {
            appendPoint(buf, 0, (CommonAbstractStructurePoint) it.next());
        }
        return buf.toString();
    }

    /**
     *
     * @param buf the buffer object to append point representation to.
     * @param indent the indentation level at which to add point
     * @param point A CommonAbstractStructurePoint point, assumed non-null
     */
    private void appendPoint(StringBuffer buf, int indent, CommonAbstractStructurePoint point) {
        int curSpc = 0;
        // Children start on a new line, indented two spaces per level, e.g. depth 3 gets six
        // spaces.
        if (0 < indent) {
            buf.append("\n");
            for (; curSpc < indent * 2; curSpc++) {
                buf.append(' ');
            }
        }

        buf.append(point.getDisplayHint());
        buf.append(": ");
        if (null != point.getStructureValue()) {
            // Appends the AxxEnum through its own toString, not value() as the other renderers do.
            buf.append(point.getStructureValue());
        }
        List l = point.getChildren();
        // A null child list, as on a cleared point, is skipped.
        if (null != l) {
            Iterator it = l.iterator();
            while (it.hasNext()) {
                appendPoint(buf, indent + 1, (CommonAbstractStructurePoint) it.next());
            }
        }
    }

    /**
     * This method resets the status of the structure tree to its initial view.
     */
    public synchronized void reset() {
        // Locks the structure, then each point locks itself in turn. After clear() this throws
        // NullPointerException.
        Iterator it = this.structurePoints.iterator();
        while (it.hasNext()) {
            CommonAbstractStructurePoint pt = (CommonAbstractStructurePoint) it.next();
            pt.reset();
        }
    }
}
