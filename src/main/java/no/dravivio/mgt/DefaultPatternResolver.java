/*
 * Builds text from a MOID's dot-separated index part, following a pattern that contains %.
 * resolvePattern first cuts off an optional ",format=" suffix. It then reads a single position or
 * a from-to range after %, collects those index tokens in forward or reverse order, and runs the
 * result through formatValue. Position 0 takes the first token instead. The result is null when
 * the pattern has no % or the MOID has no index part.
 */
package no.dravivio.mgt;

import java.util.StringTokenizer;

/**
 * Resolves Add-On pattern using actual MOID. This is used when defining MBeanInfo.
 * 
 */
public class DefaultPatternResolver {

    /**
     * True only for patterns longer than one character that contain %, so "%" alone gives false.
     */
    public static boolean isDefaultPattern(String pattern){
        if (pattern.length()>1 && 
                pattern.indexOf("%") >= 0){
            return true;
        }
        return false;
    }
    
    private static String formatValue(String currentValue,
            String format) {
        String formattedValue = currentValue;
        // No format value specified.
        if (format.equalsIgnoreCase("")) {
            return formattedValue;
            // mac_bit_array leaves the value unchanged.
        } else if (format.equalsIgnoreCase("mac_bit_array")) {
        	// Format string as XX:XX:XX:XX:XX:XX.
        } else if (format.equalsIgnoreCase("mac_octet")) {
            // Both slicing formats need at least 12 characters for MAC or 8 for IP, or substring
            // throws StringIndexOutOfBoundsException. For example, "001122334455" with mac_octet
            // gives "00:11:22:33:44:55".
            formattedValue = formattedValue.substring(0, 2)
                    + ":" + formattedValue.substring(2, 4) + ":"
                    + formattedValue.substring(4, 6) + ":"
                    + formattedValue.substring(6, 8) + ":"
                    + formattedValue.substring(8, 10) + ":"
                    + formattedValue.substring(10, 12);
            // Format string as XX.XX.XX.XX.
        } else if (format.equalsIgnoreCase("ip_octet")) {
            formattedValue = formattedValue.substring(0, 2)
                    + "." + formattedValue.substring(2, 4) + "."
                    + formattedValue.substring(4, 6) + "."
                    + formattedValue.substring(6, 8);
            // Format string as XX.XX.XX.XX in reverse octet order.
        } else if (format.equalsIgnoreCase("ip_octet_reverse")) {
            // For example, "0A0B0C0D" becomes "0D.0C.0B.0A".
            formattedValue = formattedValue.substring(6, 8)
                    + "." + formattedValue.substring(4, 6) + "."
                    + formattedValue.substring(2, 4) + "."
                    + formattedValue.substring(0, 2);
            // User defined formatting leaves the value unchanged.
        } else if (format.indexOf("{") > 0) {
        }
        return formattedValue;
    }

    public static String resolvePattern(String pattern, MOID moid){
        String result = null;
        if (pattern.indexOf("%") >= 0){
            String parentIndex = MOIDUtil.getIndexPart(moid);
            if (parentIndex != null) {
                String format = null;                            
                result = new String();
                int posBegin = 0, posEnd = 0;
                // Instance pattern is formatted.
                if (pattern.indexOf(",") > 0
                        && pattern.toLowerCase().indexOf("format=") > 0) {
                    // The format is everything after "format=", matched case-insensitively, and
                    // the pattern keeps only the text before its first comma. For example,
                    // "%2,format=ip_octet" gives format "ip_octet" and pattern "%2".
                    format = pattern.substring(pattern.toLowerCase()
                            .indexOf("format=") + 7);
                    pattern = pattern.substring(0, pattern.indexOf(","));
                }
                // Instance pattern is a number from/to.
                if (pattern.indexOf("-") > 0) {
                    // The text between % and - and the text after - must be integers, or
                    // NumberFormatException is thrown.
                    posBegin = Integer.valueOf(pattern.substring(pattern
                            .indexOf("%") + 1, pattern.indexOf("-")));
                    posEnd = Integer.valueOf(pattern
                            .substring(pattern.indexOf("-") + 1));
                    // Instance pattern is a number only.
                } else {
                    posBegin = Integer.valueOf(pattern.substring(pattern
                            .indexOf("%") + 1));
                    posEnd = posBegin;
                }                 
                // Instance pattern is a number (numbers).
                if (posBegin > 0) {
                    // Parse indexes.
                    StringTokenizer indexes = new StringTokenizer(parentIndex, ".");
                        int tokens = indexes.countTokens();
                        for (int t = 1; t <= tokens; t++) {
                            String index = indexes.nextToken();
                            // Indexes should come in reverse order.
                            if (posBegin > posEnd) {
                                if (t <= posBegin && t >= posEnd) {
                                    result = (t > posEnd ? index + "." : index) + result; 
                                }
                                // Indexes should come in normal order.
                            } else {
                                if (t >= posBegin && t <= posEnd) {
                                    result = result + (t > posBegin ? "." + index : index); 
                                }
                            }
                        }
                    // Instance pattern is INSTANCE.
                } else {                    
                    // Instance pattern contains parent indexes.                    
                    if (parentIndex.indexOf(".")>0){
                        result =  parentIndex.substring(0,parentIndex.indexOf("."));
                    }else{
                        result =  parentIndex;
                    }                    
                }
               
                if (format!=null){
                    result = formatValue(result, format);
                }
                
            }            
        }
        return result;
    }
}
