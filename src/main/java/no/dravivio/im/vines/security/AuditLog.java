/*
 * Reads the device's audit log table and turns each row into an AuditRecordNotification.
 * fetchFilteredLog stacks three iterator wrappers over the table rows. Rows whose Source cannot be
 * resolved to a MOID are dropped, the rest are transformed, and the caller's filter is applied to
 * the resulting notifications. The transformer resolves the Source and InvokeName ids. It rewrites
 * the AttrValue text through handleOIDs, split or parseAttributeInvokeList, the XML-RPC mapping
 * table and the source's MBeanInfo, ending as "name: value" lines. The mapping table is loaded
 * once per instance and shared by all lookups.
 */
package no.dravivio.im.vines.security;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.SimpleEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcBeanMapping;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.il.xmlrpc.vc.XmlRpcValueConverter;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.tech.security.AuditLogMBean;
import no.dravivio.im.util.IMUtil;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.notification.AuditRecordNotification;
import no.dravivio.mgt.notification.filter.NotExprFilter;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * DefaultDynamicMBean representation of the Audit log on the NE.
 * 
 * This implementation is specific to the vines resource.
 * 
 */
public class AuditLog extends DefaultDynamicMBean implements AuditLogMBean, IMC
{
    /**
     * Columns fetched for each row; the predicate and transformer read rows by these exact names,
     * so renaming one here breaks the matching getValue call.
     */
    private static final String[] AUDIT_FIELDS = new String[]{"Id", "SequenceNo", "TimeStamp", "Location",  //NON-NLS
                                                      "Operation", "InvokeName", "SecurityViolation",  //NON-NLS
                                                      "UserName", "AttrValue", "Source"};              //NON-NLS

    /**
     * Constuctor used by the manangement server to create DynamicMBean
     * @param info  MBeanInfo object describing interface of AuditLog
     */
    public AuditLog(MBeanInfo info)
    {
        super(info);
    }

    /**
     * Returns an iterator over AuditRecord notifications that match given filter
     * @param filter filter to match against
     * @return iterator over AuditRecord objects matching given filter
     */
    public AxxIterator fetchFilteredLog(NotExprFilter filter)
    {
        // The AuditLogEntry attribute holds an AttRef whose MOID names the log table; a proxy for
        // that table supplies rows limited to AUDIT_FIELDS.
        MOID logTblMoid = ((AttRef) super.defaultGetObject("AuditLogEntry")).getMoid();
        AxxMBTableMBean tbl = (AxxMBTableMBean) IMLookup.createProxy(logTblMoid);
        AxxIterator it = tbl.getRowIterator(AUDIT_FIELDS);
        // Each wrapper takes the previous iterator, so raw rows pass PreTransformPredicate first,
        // AuditRecordTransformer only sees rows with a resolvable Source, and AuditRecordPredicate
        // filters the finished notifications.
        it = new AxxIteratorWrapper(it, new PreTransformPredicate());
        it = new AxxIteratorWrapper(it, new AuditRecordTransformer());
        it = new AxxIteratorWrapper(it, new AuditRecordPredicate(filter));
        return it;
    }

    /**
     * Helper class implementing the predicate
     */
    private class AuditRecordPredicate implements Predicate
    {
        /**
         * May be null, in which case every record is accepted.
         */
        private NotExprFilter filter = null;

        /**
         * Constructor taking filter as parameter
         * @param filter the filter to use for the predicate
         */
        public AuditRecordPredicate(NotExprFilter filter)
        {
            this.filter = filter;
        }

        public boolean evaluate(Object item)
        {
            boolean res = true;
            // The cast relies on the transformer wrapper running before this predicate, so items
            // are already notifications rather than table rows.
            AuditRecordNotification n = (AuditRecordNotification) item;
            if (filter != null)
            {
                res = filter.match(n);
            }
            return res;
        }
    }

    /**
     * Helper method used to map the value string coming from the background process to the
     * an AttributeList with correct Java types and referenced, namely AxxEnum and MOID
     * @param source Which attributes target source the attList belongs to
     * @param attStr String containing the attribute values
     * @return an AttributeList with converted entries
     * @throws InstanceNotFoundException if the source does not exist in the management database
     * @throws IntrospectionException if the MBeanInfo of the source cannot be obtained
     * @throws ReflectionException if the MBeanInfo of the source cannot be obtained
     */
    private AttributeList mapAttributes(MOID source, String attStr) throws InstanceNotFoundException,
                                                      IntrospectionException, ReflectionException
    {
        XmlRpcResource xml_resource = (XmlRpcResource) context.getResource();
        AttributeList attList = new AttributeList();
        // Pairs come back flat, names at even indexes and each value at the following odd index,
        // so the loop steps by two.
        String[] nameValues = parseAttributeList(attStr);
        for (int i = 0; i < nameValues.length; i += 2)
        {
            Object value = null;
            String name = nameValues[i];
            String valueStr = nameValues[i + 1];
            // Turns the attribute id sent by the device into the attribute name through the
            // mapping table; unknown ids stay unchanged.
            name = mapAttributeId(source.getClassname(), name);
            // Values rewritten by handleOIDs start with MOID and become MOIDs directly, without
            // any type lookup.
            if (isMOID(valueStr))
            {
                value = toMOID(valueStr);
                attList.add(name, value);
            }
            else
            {           
                // Converts by the conversion type the mapping table gives for this attribute; with
                // no type the string is kept as it is.
                value = mapAttributeValue(xml_resource, source, name, valueStr);
                ManagementServer server = context.getManagementServer();                        
                // The MBeanInfo of the source is fetched for every pair; if the attribute is not
                // found by its name the Tmn-prefixed name is tried, so for Status the fallback is
                // TmnStatus.
                MBeanInfo info = server.getMBeanInfo(source);
                MBeanAttributeInfo attInfo = info.getAttribute(name);
                String type = null;
                if (attInfo != null)
                {
                    type = attInfo.getType();
                }
                else
                {

                    attInfo = info.getAttribute("Tmn" + name);
                    if (attInfo != null)
                    {
                        type = attInfo.getType();
                    }
                }
                if (type != null)
                {
                    // For enum attributes the converted value is replaced; valueStr must be a
                    // decimal integer or parseInt throws NumberFormatException, which
                    // mapAuditAttributes catches.
                    if (type.equals(AxxEnum.class.getName()) && attInfo != null)
                    {
                        String cId = attInfo.getConstraintId();
                        value = new AxxEnum(Integer.parseInt(valueStr), cId, getContainerId());
                    }
                }
                attList.add(name, value);
            }
        }
        return attList;
    }

    private MOID toMOID(String moidStr)
    {
        // Restores the commas that handleOIDs replaced with ';' so MOID.createMOID can parse the
        // string, e.g. MOID[3;3:6.5;RID] becomes MOID[3,3:6.5,RID].
        moidStr = moidStr.replaceAll(";", ",");
        MOID orgMoid = MOID.createMOID(moidStr);
        MOID rc = null;
        String clsName = null;
        if (orgMoid != null)
        {
            // Class id 0 maps to MOID.NULL; any other class id is looked up in the mapping table,
            // and an unknown id leaves the result null.
            if ("0".equals(orgMoid.getClassname()))
            {
                rc = MOID.NULL;
            }
            else
            {
                clsName = getMappingTable().getClassName(orgMoid.getClassname());
            }
        }
        if (rc == null && clsName != null && orgMoid != null)
        {
            // The object id is kept, and the resource id of this resource replaces the RID
            // placeholder written by handleOIDs.
            rc = new MOID(clsName, orgMoid.getObjectId().getId(), resource.getRID());
        }
        return rc;
   }

    private boolean isMOID(String value)
    {        
        // Detects the MOID[ form produced by handleOIDs; any value beginning with the letters MOID
        // is treated as one.
        return value.startsWith("MOID");
    }

    /**
     * Parses the values in given invoke record
     * @param attListStr String containing entries of the form name=(value),
     *  each entry separated from the next by one character.
     * @return a String array containing name/value pairs,
     * name at even and value at odd positions.
     * All values are treated as String elements
     * although some of them might be intended to be f.inst. Integers
     */
    public static String[] parseAttributeInvokeList(String attListStr)
    {
        List<String> res = new ArrayList<String>();
        boolean execute = true;
        int nameValueStart = 0;
        while(execute)
        {
            // Each round searches for the next '(' and ')' from nameValueStart; a lone bracket of
            // either kind throws IllegalArgumentException, and no brackets left ends the loop, so
            // text without brackets yields an empty array.
            int startBrak = attListStr.indexOf('(', nameValueStart);
            int endBrak = attListStr.indexOf(')', nameValueStart);
            if(startBrak != -1 && endBrak != -1)
            {
                // The name ends one character before '(' which drops the '=' separator, and after
                // ')' one separator character is skipped; "1=(a=b),2=(c=d)" gives 1, a=b, 2, c=d.
                int idEnd = startBrak - 1;
                int idStart = nameValueStart;
                String name = attListStr.substring(idStart, idEnd);
                String value = attListStr.substring(startBrak + 1, endBrak);
                nameValueStart = endBrak + 2;
                res.add(name);
                res.add(value);
                
            }
            else if(startBrak != -1 || endBrak != -1)
            {
                throw new IllegalArgumentException(attListStr);
            }
            else
            {
                execute = false;            
            }
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Parses the values in given list
     * @param attListStr String containing fields separated by ','
     *  and values separated by '='.
     * @return a String array containing name/value pairs,
     * name at even and value at odd positions.
     * All values are treated as String elements
     * although some of them might be intended to be f.inst. Integers
     */
    public static String[] parseAttributeList(String attListStr)
    {
        // OIDs must be rewritten first, because their inner commas and '=' signs would otherwise
        // be split as separate entries.
        attListStr = handleOIDs(attListStr);
        return split(attListStr);
    }

    private static String[] split(String attListStr)
    {
        // Every entry needs an '=' or the index 1 access throws ArrayIndexOutOfBoundsException;
        // only the text between the first and second '=' is kept as the value.
        String[] attArray = attListStr.split(",");
        String[] res = new String[attArray.length * 2];
        for (int i = 0; i < attArray.length; i++)
        {
            String nameValueStr = attArray[i];
            String[] nameValueArray = nameValueStr.split("=");
            String name = nameValueArray[0];
            String value = nameValueArray[1];
            res[i * 2] = name;
            res[i * 2 + 1] = value;
        }
        return res;
    }

    /* ------------------ OID section ---------------------------- */

    /**
     * Handles input strings containing oids.
     * OIDs are formated [expr] where expr equals expression we can parse
     * using the split method
     * The OIDs is replaced by a valid string representing the oid.
     * Names starting with 'c' give the class id; the other values are
     * joined by '.' in the order of their numeric names.
     * The string "Test[c0=2,c1=3,2=5,1=6]Test=1"
     * will be translated to "TestMOID[3;3:6.5;RID]Test=1" 
     * @param attListStr the string containg the oids
     * @return string containing valid oids and attributes
     */
    public static String handleOIDs(String attListStr)
    {
        StringBuilder builder = new StringBuilder(attListStr);
        boolean execute = true;
        int pos = 0;
        while(execute)
        {
            // pos moves past each inserted replacement, so the scan resumes after it and never
            // re-reads the new text.
            int start = builder.indexOf("[", pos);
            if (start == -1)
            {
                execute = false;
            }
            else
            {
                int end = builder.indexOf("]", start);
                if(end == -1)
                {
                    throw new RuntimeException("Incomplete OID");
                }
                String oid = builder.substring(start + 1, end);
                String[] nameValues = split(oid);
                String clsId = null;
                // TreeMap orders the numeric names ascending, which fixes the order of the object
                // id parts whatever order they arrive in.
                TreeMap<Integer, String> oidMap = new TreeMap<Integer, String>();
                for (int i = 0; i < nameValues.length; i += 2)
                {
                    String name = nameValues[i];
                    String value = nameValues[i + 1];
                    // Names starting with c set the class id, the last one winning if several
                    // appear; all other names must parse as integers or NumberFormatException is
                    // thrown.
                    if (name.startsWith("c"))
                    {
                        clsId = value;
                    }
                    else
                    {
                        Integer key = new Integer(name);
                        oidMap.put(key, value);
                    }
                }
                StringBuilder moidStr = new StringBuilder(50);
                moidStr.append("MOID[");
                moidStr.append(clsId);
                moidStr.append(";");
                moidStr.append(clsId);
                moidStr.append(":");
                Iterator<String> iter = oidMap.values().iterator();
                while (iter.hasNext())
                {
                    String oidIdx = iter.next();
                    moidStr.append(oidIdx);
                    moidStr.append(".");
                }
                // Drops the trailing '.'; with no numeric names it removes the ':' instead, giving
                // MOID[3;3;RID].
                moidStr.deleteCharAt(moidStr.length() - 1);
                moidStr.append(";RID]");
                builder.replace(start, end + 1, moidStr.toString());
                // Continues after the inserted text, whose length may differ from the bracketed
                // original.
                pos = start + moidStr.length();
            }
       }

       return builder.toString();
    }

    private AttributeList mapAuditAttributes(MOID auditSource, AxxEnum operation, String opName,
                                             String attStr)
    {
        // Null or empty text, or no source, yields an empty list.
        if ((attStr != null) && (!attStr.equals("")) && (auditSource != null))
        {
            AttributeList attList = null;
            try
            {
                // Operation values 1 and 2 give an empty list, 3 to 5 parse the text as a
                // name=value list, and 6 treats it as invoke parameters. Any other value leaves
                // attList null, so mapToNewLineString later throws and the transformer falls back
                // to the raw text.
                switch (operation.value())
                {
                    case 1:
                    case 2:
                    {
                        attList = new AttributeList();
                        break;
                    }
                    case 3:
                    case 4:
                    {
                        attList = mapAttributes(auditSource, attStr);
                        break;
                    }
                    case 5:
                    {
                        attList = mapAttributes(auditSource, attStr);
                        break;
                    }
                    case 6:
                    {
                        attList = new AttributeList();
                        // Parameter classes come from the mapping table's operation entry for the
                        // source's class; if there are none, the result stays empty.
                        String[] paramClasses = getParameterClasses(auditSource.getClassname(), opName);
                        if ((paramClasses != null) && (paramClasses.length > 0))
                        {
                            String[] nameValues = parseAttributeInvokeList(attStr);
                            int pClsIdx = 0;
                            for (int i = 0; i < nameValues.length; i += 2)
                            {
                                String name = nameValues[i];
                                String value = nameValues[i + 1];
                                // Parameter names are 1-based positions, so name 2 selects
                                // paramClasses[1]. Each value is parsed as its own attribute list
                                // against a MOID of that class, stored under the class's simple
                                // name, e.g. a.b.Pwd becomes Pwd.
                                String pCls = paramClasses[Integer.parseInt(name) - 1];
                                String paramName = pCls.substring(pCls.lastIndexOf('.') + 1,
                                                                  pCls.length());
                                MOID pMoid = new MOID(pCls, "", auditSource.getResourceId());
                                AttributeList l = mapAttributes(pMoid, value);
                                attList.add(paramName, l);                                
                                pClsIdx++;
                            }
                        }
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including parse errors above, keeps the raw text under a single
                // attribute instead of losing it.
                attList = new AttributeList();
                attList.add("Incomplete parameterset", attStr);
            }
            return attList;
        }
        else
        {
            return new AttributeList();
        }
    }

    /**
     * Helper class implementing the predicate that skips records without a known source
     */
    private class PreTransformPredicate implements Predicate
    {
        public boolean evaluate(Object item)
        {
            // Performs the same Source resolution as the transformer; rows resolving to MOID.NULL
            // are kept, and only unresolvable ones are dropped.
            MoAttributeList moRec = (MoAttributeList) item;
            String sourceOidStr = (String) moRec.getValue("Source");
            String sourceMoidStr = handleOIDs(sourceOidStr);
            MOID source = toMOID(sourceMoidStr);
            return source != null;
        }
    }

    /**
     * Helper class implementing the Transformer
     */
    private class AuditRecordTransformer implements Transformer
    {
        public Object transform(Object item)
        {
            MoAttributeList moRec = (MoAttributeList) item;
            MOID id = moRec.getMOID();
            // The sequence number is the index part of the row's own MOID.
            long seqNum = new Long(MOIDUtil.getIndexPart(id));
            String sourceOidStr = (String) moRec.getValue("Source");
            String sourceMoidStr = handleOIDs(sourceOidStr);
            MOID source = toMOID(sourceMoidStr);
            // Fallback for a Source that does not resolve, so the notification always has a
            // source.
            if (source == null)
            {
                source = MOID.NULL;
            }
            AuditRecordNotification n = new AuditRecordNotification(source, seqNum, true);
            Date neTime = (Date) moRec.getValue("TimeStamp");
            n.setNeTimeStamp(neTime.getTime());
            IPAddress location = (IPAddress) moRec.getValue("Location");
            n.setLocation(location.toString());
            AxxEnum operation = (AxxEnum) moRec.getValue("Operation");
            n.setOperation(operation);
            Boolean sv = (Boolean) moRec.getValue("SecurityViolation");
            n.setSecurityViolation(sv);
            String userName = (String) moRec.getValue("UserName");
            n.setUser(userName);

            Integer invokeNameVal = (Integer) moRec.getValue("InvokeName");
            // Invoke id 0 or an unknown id gives an empty name.
            String invokeName = mapInvokeId(source.getClassname(), invokeNameVal);
            n.setInvokeName(invokeName);

            String attStr = (String) moRec.getValue("AttrValue");
            // Any failure while formatting the attributes leaves the unformatted AttrValue text on
            // the notification.
            try
            {
                AttributeList attList = mapAuditAttributes(source, operation, invokeName, attStr);
                String mappedString = mapToNewLineString(attList);
                n.setAttributes(mappedString);
            }
            catch (Exception e)
            {
                n.setAttributes(attStr);
            }
            return n;
        }
    }

    private String mapValue(Object value)
    {
        // Enums and MOIDs are shown by their labels. Nested lists become name=value pairs joined
        // by ',' with each value mapped recursively, e.g. user=x,level=2. An empty nested list
        // makes deleteCharAt throw, which reaches the transformer's catch.
        if (value instanceof AxxEnum)
        {
            value = ((AxxEnum) value).getLabel();
        }
        else if (value instanceof MOID)
        {
            IMUtil imUtil = IMUtil.getInstance();
            value = imUtil.getLabel((MOID) value);
        }
        else if (value instanceof AttributeList)
        {
            StringBuilder sb = new StringBuilder(100);
            AttributeList list = (AttributeList) value;
            Iterator<Attribute> listIt = list.iterator();
            while (listIt.hasNext())
            {
                Attribute attribute = listIt.next();
                sb.append(attribute.getName());
                sb.append("=");
                Object v = mapValue(attribute.getValue());
                sb.append(v);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            value = sb.toString(); 
        }
        // Other values, such as Strings, Integers and Booleans, are shown with toString.
        return value.toString();
    }

    private String mapToNewLineString(AttributeList attList)
    {
        String colon = ": ";
        String newLine = "\n";
        StringBuilder sb = new StringBuilder(100);
        Iterator<Attribute> it = attList.iterator();
        while (it.hasNext())
        {
            // The newline goes before every attribute but the first, so there is no trailing line
            // break, e.g. "A: 1\nB: x".
            if (sb.length() > 0)
            {
                sb.append(newLine);
            }
            Attribute att = it.next();
            sb.append(att.getName());
            sb.append(colon);
            String value = mapValue(att.getValue());
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Loaded on first use by getMappingTable and then reused for every lookup of this instance.
     */
    private XmlRpcMappingTable mappingTable = null;
    private XmlRpcValueConverter converter = new XmlRpcValueConverter();

    private String[] getParameterClasses(String mbeanClass, String operationName)
    {
        String[] res = new String[0];
        // A null class or operation name gives an empty array; an empty invoke name from
        // mapInvokeId is not null and is still looked up.
        if( mbeanClass != null && operationName != null)
        {
            XmlRpcBeanMapping m = getMappingTable().getBeanMapping(mbeanClass);
            OperationEntry entry = m.getOperationEntry(operationName);
            res = entry.getParameterClasses();
        }
        return res;
    }

    private Object mapAttributeValue(XmlRpcResource resource, MOID moid, String attribute,
                                     Object value)
    {
        // Looks up the conversion type for this attribute of the MOID's class and leaves the
        // conversion to convertToJava.
        String convType = getMappingTable().getAttributeType(moid, attribute);
        return convertToJava(convType, value);
    }

    private String mapAttributeId(String mbeanClass, String attId)
    {
        String attName = attId;
        if (mbeanClass != null && attId != null)
        {
            boolean execute = true;
            XmlRpcBeanMapping m = getMappingTable().getBeanMapping(mbeanClass);
            Iterator<XmlRpcMappingEntry> it = m.values().iterator();
            // Scans all entries in order; only SimpleEntry objects carry attribute ids, and the
            // first whose id equals attId supplies the name.
            while (execute && it.hasNext())
            {
                Object o = it.next();
                if (o instanceof SimpleEntry)
                {
                    SimpleEntry entry = (SimpleEntry) o;
                    if (entry.getAttributeId().equals(attId))
                    {
                      attName = entry.getAttribute();
                      execute = false;
                    }
                }
            }
        }
        return attName;
    }

    private String mapInvokeId(String mbeanClass, Integer invokeId)
    {
        String res = "";
        // Id 0 yields an empty name without touching the mapping table; otherwise operation
        // entries are compared by their string id, so 7 matches operation id "7".
        if( invokeId.intValue() != 0)
        {
            boolean execute = true;
            String invokeIdStr = invokeId.toString();
            XmlRpcBeanMapping m = getMappingTable().getBeanMapping(mbeanClass);
            Iterator< OperationEntry > opIt = m.getOpEntries().iterator();
            if (opIt != null)
            {
                while (execute && opIt.hasNext())
                {
                    OperationEntry entry = opIt.next();
                    if (entry.getOperationId().equals(invokeIdStr))
                    {
                        res = entry.getOperationName();
                        execute = false;
                    }
                }
            }
        }
        return res;
    }

    private Object convertToJava(String convType, Object value)
    {
        // With a conversion type the shared converter decides. Without one, only XmlRpcOID values
        // change, class id 0 becoming MOID.NULL and others a MOID in this resource; anything else
        // passes through unchanged.
        if (convType != null)
        {
            return converter.convertToJava(convType, value);
        }
        else if (value instanceof XmlRpcOID)
        {
            XmlRpcOID xoid = (XmlRpcOID) value;
            String clazzId = xoid.getClassId();
            if ("0".equals(clazzId))
            {
                value = MOID.NULL;
            }
            else
            {
                String clName = getMappingTable().getClassName(clazzId);
                String objId = xoid.getObjectId();
                value = new MOID(clName, objId, context.getResource().getRID());
            }
        }
        return value;
    }

    private XmlRpcMappingTable getMappingTable()
    {
        if (mappingTable == null)
        {
            // Resolved once per instance from the xmlrpc configuration, keyed by the resource's
            // equipment type; the cached table is never reset afterwards.
            String mappingType = context.getResource().getEquipmentType();
            ConfigManager confmgr = ConfigManager.Default.lookup();
            ConfigTypeManager typemgr = confmgr.getTypeManager("xmlrpc");
            mappingTable = (XmlRpcMappingTable) typemgr.getContainer(mappingType, true);
        }
        return mappingTable;
    }
}
