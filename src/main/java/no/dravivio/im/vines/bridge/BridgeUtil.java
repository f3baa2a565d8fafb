/*
 * Helpers for bridge data. They format a designated-root byte value as priority and MAC, and map a
 * slot and port pair to the MOID of the uplink object. The uplink type comes from the SwitchPort
 * PortType attribute, or from probing for a WANXPort when that attribute is missing.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.Logger;
import no.dravivio.im.common.ByteArray;
import no.dravivio.im.common.MacAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;

public class BridgeUtil
{
    private static Logger log = Logger.getLogger();

    public static String formatDesignatedRoot(Object droot)
    {
        if (droot instanceof ByteArray)
        {
            try
        {
                byte[] barr = ((ByteArray)droot).byteValue();
                int priPart = 0;
                // The first two bytes form a big-endian priority; for example, 0x80 then 0x00
                // gives 32768, shown as "32768 / " followed by the MAC from bytes 2 to 7.
                priPart = barr[0] & 0xFF;
                priPart <<= 8;
                priPart |= barr[1] & 0xFF;

                byte[] mac = new byte[6];
                System.arraycopy(barr, 2, mac, 0, 6);

                MacAddress macPart = new MacAddress(mac);
                return (priPart + " / " + macPart.toString());
            } catch(Exception ex)
            {
                // After a failure such as an array shorter than 8 bytes, it falls back to
                // toString; a null value throws NullPointerException there.
                log.error("formatDesignatedRoot. Unable to convert " + droot, ex);
            }
        }

        return droot.toString();
    }
    
    public static MOID formatRootSlotPort(ManagedResource resource, Object droot)
    {
        if (droot instanceof ByteArray)
        {
            try
        {
                byte[] barr = ((ByteArray)droot).byteValue();

                // The bytes are taken unmasked, so 0x80 reads as -128. A pair of zeros means no
                // port and gives MOID.NULL; a value that is not a ByteArray gives null.
                int slotNr = barr[0];
                int portNr = barr[1];
                if(slotNr == 0 && portNr == 0)
                {
                    return MOID.NULL;
                }
                else
                {
                    return resolveSwitchPort(resource, slotNr, portNr);
                }


            } catch(Exception ex)
            {
                log.error("formatRootSlotPort", ex);
                return null;
            }
        }
        return null;
    }
    
    public static MOID resolveSwitchPort(ManagedResource resource, int slotNr, int portNr)
    {
        try
        {
	        // Example: slot 3, port 2 gives ":3.2" and the SwitchPort object "177:3.2".
	        String portIdx = ":" + slotNr + "." + portNr;
	        MOID swpMoid = new MOID("no.dravivio.im.vines.bridge.SwitchPort", "177" + portIdx, resource.getRID());
	        Integer swpType = (Integer) resource.getAttribute(swpMoid, "PortType");
	        String className = null;
	        String oidName = null;
	        // Without a PortType, the port is treated as a WANXPort if PortLocking can be read
	        // there, and as a LANXPort otherwise.
	        if(swpType == null)
	        {
	            className = "no.dravivio.im.vines.ethernet.LANXPort";
	            oidName = "86" + portIdx;
	            MOID wanTest = new MOID("no.dravivio.im.vines.ethernet.WANXPort", "208" + portIdx, resource.getRID());
	            Integer portLock = (Integer) resource.getAttribute(wanTest, "PortLocking");
        
	            if(portLock != null)
	            {
			        className = "no.dravivio.im.vines.ethernet.WANXPort";
			        oidName = "208" + portIdx;
	            }
	        }
	        else
	        {
		        // Type 1 maps to LANXPort "86", 2 to WANXPort "208" and 4 to LinkAggregation
		        // "534"; any other type returns null.
		        switch(swpType.intValue())
		        {
		        case 1: 
		            className = "no.dravivio.im.vines.ethernet.LANXPort";
		            oidName = "86" + portIdx;
		            break;
		        case 2: 
		            className = "no.dravivio.im.vines.ethernet.WANXPort";
		            oidName = "208" + portIdx;
		            break;
		        case 4: 
		            className = "no.dravivio.im.vines.bridge.LinkAggregation";
		            oidName = "534" + portIdx;
		            break;
		        default:
		        }
	        }
	        if (className != null && oidName != null)
	        	return new MOID(className, oidName, resource.getRID());
	        else
	        	return null;
        }
        catch (Exception ex)
        {
        	log.error("resolveSwitchPort.", ex);
        	return null;
        }
            
    }

    /**
     * Create the corresponding uplink moid (LANXPort / WANXPort / LinkAggregation)
     * from the attribute values slotAtt and portAtt.
     * @return null for errors or unknown port types
     */
    public static MOID resolveSwitchPort(ManagedResource resource, MOID moid, String slotAtt, String portAtt)
    {
        try
        {
	        String[] atts = { slotAtt, portAtt };
	        AttributeList attList = resource.getAttributes(moid, atts);
	        // Both attributes are read in one call, and a missing value counts as 0. A 0/0 pair is
	        // not turned into MOID.NULL here.
	        Integer slotNr = attList.getIntegerValue(slotAtt, new Integer(0));
	        Integer portNr = attList.getIntegerValue(portAtt, new Integer(0));
	        return resolveSwitchPort(resource, slotNr.intValue(), portNr.intValue());
        }
        catch (Exception ex)
        {
        	log.error("resolveSwitchPort.", ex);
        	return null;
        }
            
    }
}
