package no.dravivio.im.common.struct;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import no.dravivio.im.common.CBKLM;
import no.dravivio.mgt.MOID;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Builds a Structure bottom-up from SAX events: points are created as their end tags close, so
 * children always exist before their parent.
 */
public class StructureXmlHandler implements ContentHandler{

    public static final String XML_HEAD = "<?xml version='1.0' encoding='utf-8'?>";
    public static final String XML_STRUCT_TAG = "structure";
    public static final String XML_POINT_TAG = "structure_point";
    public static final String XML_CLASS_ATT = "class";
    public static final String XML_SIG_ATT="signature";
    public static final String XML_ORIGIN_ATT = "origin";
    public static final String XML_CBKLM_ATT = "cbklm";

    public static final String XML_ENUM_ATT = "enum";

    /** Attribute table key holding the size of tempChildren when a point element opened. */
    private static final String CHILD_START_KEY = "child_start";

    public static final String LOG_CATEGORY = "dravivio.im.common.xml";
    private static Category cat = Category.getInstance(LOG_CATEGORY);

    /**
     * Holds one attribute table per open element; startElement pushes and endElement pops, so the
     * two must stay paired.
     */
    private Stack elementStack = new Stack ();
    /**
     * Points created so far and not yet taken by a parent; at the structure end tag this list
     * becomes the constructor argument.
     */
    private ArrayList tempChildren = new ArrayList ();
    private Structure currentStruct;

    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#characters(char[], int, int)
     *
     * @param ch  the characters
     * @param start  the start position in the array
     * @param length  the number of characters to read
     * @throws SAXException
     */
    public void characters (char[] ch, int start, int length) throws SAXException {
        //nothing here
    }
    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @throws SAXException
     */
    public void endDocument () throws SAXException {
        //nothing here
    }
    /** Handle end of elements: Instantiate structure points and structure
     *
     * @see org.xml.sax.ContentHandler#endElement(String, String, String)
     *
     * @param namespaceURI  Unused, but needed to implement interface
     * @param localName  The element tag type
     * @param qName Unused, but needed to implement interface
     *
     * @throws SAXException if unable to instantiate class or invalid XML tag is found
     */
    public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
        try{
            // A NullPointerException from a missing attribute anywhere in this block is caught at
            // the end and rethrown as a SAXException.
            Hashtable atts = (Hashtable)elementStack.pop();
            if (cat.isDebugEnabled() ){
                cat.info("Popping atts with class: "+atts.get("class")+" sz: "+elementStack.size());
            }

        if( XML_STRUCT_TAG.equalsIgnoreCase(localName) ){
            cat.info("End of Structure");
            String cls = (String)atts.get(XML_CLASS_ATT);
            if (cat.isDebugEnabled()) cat.info("Child list at Structure creation time: " + tempChildren.size());

            if (null == cls ){
                throw new SAXException("Struct contains no 'class' attribute! Cannot instantiate!");
            }
            else{
                try{
                    // The structure class must be public and have a public constructor that takes
                    // a single List.
                    Class structCls = Class.forName(cls);
                    Class [] argCls = {List.class};
                    // The live tempChildren list is passed as-is, so the structure receives the
                    // top-level points built so far.
                    Object [] args = {tempChildren};
                    Constructor ctor = structCls.getConstructor(argCls);
                    this.currentStruct= (Structure) ctor.newInstance(args);
                    MOID origination = null; /*TODO: If origin stuff is introduced to the new structure setssups */
                    // Always sets a null origin; the origin attribute read in startElement is not
                    // used.
                    this.currentStruct.setOriginatingMoid(origination);

                    if (cat.isDebugEnabled()) cat.info("Struct created: "+ currentStruct);
                }
                catch (ClassNotFoundException e1){
                    throw (new SAXException("ClassNotFound: "+cls+", unable to instantiate structure.", e1));
                }
                catch ( NoSuchMethodException nsme){
                    throw new SAXException("Structure implementation '"+cls+"' does not have a proper constructor signature.", nsme);
                }

                catch ( Exception ite /* InvocationTargetException, InstantiationException, IllegalAccessException  */){
                    throw new SAXException("Failed to instantiate '"+cls+"'", ite);
                }
            }
        }
        else if (XML_POINT_TAG.equalsIgnoreCase(localName)){
            cat.info("End of StructurePoint");

                String clsName = (String) atts.get(XML_CLASS_ATT);
                String cbklm = (String) atts.get(XML_CBKLM_ATT);

                String enumAtt=(String)atts.get(XML_ENUM_ATT);

                List myChildren= new ArrayList();
                //Check if I have children
                int childStart = ((Integer) atts.get(CHILD_START_KEY)).intValue();
                if (tempChildren.size() > childStart){
                    List adopted = tempChildren.subList(childStart, tempChildren.size());
                    cat.info("adopting children");
                    //this creates new references!
                    myChildren = new ArrayList(adopted);
                    adopted.clear();
                    //Lonesome tu3 in an au4
                }

                // Every point class needs a public (CBKLM, int, List) constructor.
                Class[] params = new Class[]{CBKLM.class,int.class, List.class};
                try{
                    Class pointClass = Class.forName(clsName);
                    Constructor ctor = pointClass.getConstructor(params);
                    Object[] args = new Object[3];

                    if (null != cbklm){
                        args[0] = new CBKLM(cbklm);
                    }
                    else{
                        args[0] = new CBKLM();
                    }


                    if (null != enumAtt) {
                        // The enum attribute must be a decimal integer, otherwise
                        // NumberFormatException leaves this method unwrapped; -1 marks it as
                        // absent.
                        args[1] = new Integer (enumAtt);
                    }else
                        args[1] = new Integer ((-1));


                    args[2] = myChildren;

                    // The created object must extend CommonAbstractStructurePoint, or a
                    // ClassCastException escapes.
                    CommonAbstractStructurePoint sp = (CommonAbstractStructurePoint)ctor.newInstance(args);
                    // Every parsed point starts out marked NEW.
                    sp.setState(StructurePoint.NEW);
                    if (cat.isDebugEnabled()) cat.info("Created: "+sp);
                    // The new point waits here until a parent point or the structure end tag
                    // collects it.
                    tempChildren.add(sp);
                }

                catch (SecurityException se){
                    throw new SAXException(se);
                }
                catch (IllegalArgumentException iae){
                    throw new SAXException (iae);
                }
                catch (ClassNotFoundException cnfe){
                    throw new SAXException(cnfe);
                }
                catch (NoSuchMethodException nsme){
                    throw new SAXException(nsme);
                }
                catch (InstantiationException ie) {
                    throw new SAXException(ie);
                }
                catch (IllegalAccessException iae) {
                    throw new SAXException(iae);
                }

                catch (InvocationTargetException ite) {
                    throw new SAXException(ite);
                }



        }
        else{
            cat.warn("Unknown element: "+localName);
            throw new SAXException("Unknown element: "+localName);
        }
        }/*End of top-try*/catch(NullPointerException npe){
            cat.error("NullPointer in Structure XML handler.",npe);
            throw new SAXException("NullPointer: "+npe.getMessage(),npe);
        }
    }

    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#endPrefixMapping(String)
     *
     * @param prefix
     * @throws SAXException
     */
    public void endPrefixMapping (String prefix) throws SAXException {
        //nothing here
    }

    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#ignorableWhitespace(char[], int, int)
     *
     * @param ch
     * @param start
     * @param length
     * @throws SAXException
     */
    public void ignorableWhitespace (char[] ch, int start, int length) throws SAXException {
        //nothing here
    }
    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#processingInstruction(String, String)
     *
     * @param target
     * @param data
     * @throws SAXException
     */
    public void processingInstruction (String target, String data) throws SAXException {
        //nothing here
    }
    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#setDocumentLocator(Locator)
     *
     * @param locator
     */
    public void setDocumentLocator (Locator locator) {
        //nothing here
    }
    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#skippedEntity(String)
     *
     * @param name
     * @throws SAXException
     */
    public void skippedEntity (String name) throws SAXException {
        //nothing here
    }
    /** Clears the Structure
     * @see ContentHandler#startDocument()
     *
     * @throws SAXException
     */
    public void startDocument () throws SAXException {
        cat.info("Starting new document - structure cleared ");
        tempChildren = new ArrayList();
        elementStack = new Stack();
        // Clears the previous result so a handler can be reused for more than one document.
        if ( null != this.currentStruct) {
            this.currentStruct.clear();
            this.currentStruct = null;
        }
    }
    /** StartElement:  remember element
     * @see ContentHandler#startElement(String, String, String, Attributes)
     *
     * @param namespaceURI Unused, but needed to implement interface
     * @param localName  The element tag type
     * @param qName Unused, but needed to implement interface
     * @param atts  Element attributes
     * @throws SAXException if unknown element is found or attributes cannot be read
     */
    public void startElement (String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        Hashtable hash= new Hashtable();
        if( XML_STRUCT_TAG.equalsIgnoreCase(localName) ) {
            String structClsVal = atts.getValue(XML_CLASS_ATT);
            if (null != structClsVal) hash.put(XML_CLASS_ATT, structClsVal);
            String sig = atts.getValue(XML_SIG_ATT);
            if (null != sig) hash.put(XML_SIG_ATT,sig);
            String originVal = atts.getValue(XML_ORIGIN_ATT);
            if (null != originVal) hash.put(XML_ORIGIN_ATT,originVal);
            if (null != sig) cat.info("Structure serialized  by "+sig);
            this.elementStack.push(hash);
            if (cat.isDebugEnabled() ) cat.info("Start of Structure : push class "+atts.getValue(XML_CLASS_ATT)+" sz: "+elementStack.size());
        }
        else if(XML_POINT_TAG.equalsIgnoreCase(localName) ){
            String pointClsVal = atts.getValue(XML_CLASS_ATT);
            if (null != pointClsVal) hash.put(XML_CLASS_ATT, pointClsVal);
            hash.put(CHILD_START_KEY, new Integer(tempChildren.size()));
            String cbklmVal = atts.getValue(XML_CBKLM_ATT);
            if (null != cbklmVal ) hash.put(XML_CBKLM_ATT, cbklmVal);

            String enumVal = atts.getValue(XML_ENUM_ATT);
            if (null != enumVal ) hash.put(XML_ENUM_ATT, enumVal);

            elementStack.push(hash);
            if (cat.isDebugEnabled()) cat.info("Start of StructurePoint : push class "+atts.getValue(XML_CLASS_ATT)+" sz: "+elementStack.size());
        }
        else{
            cat.warn("Unknown element: "+localName);
            throw new SAXException("Unknown element: "+localName);
        }
    }
    /** Unused, needed to maintain ContentHandler compatibility
     *
     * @see ContentHandler#startPrefixMapping(String, String)
     *
     * @param prefix
     * @param uri
     * @throws SAXException
     */
    public void startPrefixMapping (String prefix, String uri) throws SAXException {
        //nothing here  
    }
    /** Returns the structure built by this handler.
     *
     * @return the structure
     */
    public Structure getStructure(){
        return this.currentStruct;
    }
}
