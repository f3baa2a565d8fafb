/*
 * Computes the SignalLabelReceived custom attribute as readable text. The raw integer is looked up
 * by its lowercase hex form in one of two static tables and returned with a two-digit hex code in
 * parentheses. getAttribute takes the raw value from the one required attribute that
 * getRequiredAttributes declares. It uses the VC-12 table when the object's index does not end in
 * "00" and the VC-x table otherwise.
 */
package no.dravivio.im.vines.sdh;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * This class is a custom attribute getter implementation for attribute 'SignalLabelReceived'. <br>
 * It presents the attribute number plus description.
 */

public class SignalLabelReceivedAttribute extends AbstractCustomImplementation implements CustomAttributeGetter {

    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
        boolean isVc12 = isVc12(moid);
        Integer value = (Integer)requiredAttributes.getValue(getRequiredAttributes()[0]);
        return getSignalLabelText(value, isVc12);
    }
    
    public String[] getRequiredAttributes() {
        return new String[] { "SignalLabelReceived" };
    }

    
    /**
     * A null MOID or a null index counts as not VC-12, so such objects use the VC-x table.
     */
    private boolean isVc12(MOID m) {
        if (m != null) {
            String idx = MOIDUtil.getIndexPart(m);
            if (idx != null) {
                return !idx.endsWith("00");
            }
        }
        return false;
    }

    
    /**
     * Both tables are filled once in the static block and only read afterwards. Keys are hex
     * strings without padding, such as "1a" for 26.
     */
    private static Map<String, String> VCx_TEXT_MAP = new HashMap<String, String> ();
    private static Map<String, String> VC12_TEXT_MAP;

    static {
        VCx_TEXT_MAP.put("0", "Unequipped or supervisory-unequipped");
        VCx_TEXT_MAP.put("1", "Equipped (non-specific)");
        VCx_TEXT_MAP.put("2", "TUG structure");
        VCx_TEXT_MAP.put("3", "Locked TU-n");
        VCx_TEXT_MAP.put("4", "Asynchronous mapping into the VC-3");
        VCx_TEXT_MAP.put("5", "Experimental mapping");
        VCx_TEXT_MAP.put("12", "Asynchronous mapping into the VC-4");
        VCx_TEXT_MAP.put("13", "ATM mapping");
        VCx_TEXT_MAP.put("14", "MAN DQDB mapping");
        VCx_TEXT_MAP.put("15", "FDDI mapping");
        VCx_TEXT_MAP.put("16", "Mapping of HDLC/PPP framed signal");
        VCx_TEXT_MAP.put("17", "Reserved");
        VCx_TEXT_MAP.put("18", "Mapping of HDLC/LAPS framed signal");
        VCx_TEXT_MAP.put("19", "Reserved");
        VCx_TEXT_MAP.put("1a", "Mapping of 10 Gbit/s Ethernet frames");
        VCx_TEXT_MAP.put("1b", "GFP mapping");
        VCx_TEXT_MAP.put("1c", "Mappnig of 10 Gbit/s fibre frames");
        VCx_TEXT_MAP.put("20", "Asynchronous mapping into the VC-4-Xv");
        VCx_TEXT_MAP.put("cf", "Reserved");
        VCx_TEXT_MAP.put("ff", "VC-AIS");

        VC12_TEXT_MAP = new HashMap<String, String> ();
        VC12_TEXT_MAP.put("8", "Experimental mapping");
        VC12_TEXT_MAP.put("9", "ATM mapping");
        VC12_TEXT_MAP.put("a", "Mapping of HDLC/PPP framed signal");
        VC12_TEXT_MAP.put("b", "Mapping of HDLC/LAPS framed signal");
        VC12_TEXT_MAP.put("c", "Virtually concatenated test signal, O.181 specific mapping");
        VC12_TEXT_MAP.put("d", "GFP mapping");
    }
    
    
    private String getSignalLabelText(Integer value, boolean isVc12) {
        // toHexString gives lowercase digits with no leading zeros, matching the table keys. For
        // example, 27 becomes "1b" and is shown as "GFP mapping (1b)" for VC-x.
        String hexVal = Integer.toHexString(value);
        String retval = null;
        if (isVc12) {
            retval = VC12_TEXT_MAP.get(hexVal);
        } else {
            retval = VCx_TEXT_MAP.get(hexVal);
        }
        // Single digits are padded for display only, after the lookup. So 9 on a VC-12 gives "ATM
        // mapping (09)", while an unlisted value such as 6 gives just "(06)".
        String reportedHexVal = (hexVal.length() == 1) ? "0" + hexVal : hexVal; 
        
        if (retval == null) {
            return "(" + reportedHexVal + ")";
        } else {
            return retval + " (" + reportedHexVal + ")";
        }
    }
}
