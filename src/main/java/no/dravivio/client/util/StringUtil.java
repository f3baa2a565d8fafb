package no.dravivio.client.util;

/**
 * String utilities
 */
public class StringUtil {

    /**
     * Replace the pattern string in a string with a substitution.
     * @param str string possibly containing pattern
     * @param pattern pattern to replace
     * @param replace substitution
     * @return string with substitution
     */
   public static final String replace(String str, String pattern, String replace) {        
       // Returns "" for null input and the input unchanged for an empty pattern, which would
       // otherwise loop forever.
       if (str != null) {
        int len = pattern.length();
        if (len == 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        int found = -1;
        int start = 0;        
        while( (found = str.indexOf(pattern, start) ) != -1 ) {
            sb.append( str.substring(start, found) );
            sb.append( replace );
            // Search resumes after the replacement, so "aaa" with "aa" to "b" gives "ba".
            start = found + len;
        }
            sb.append( str.substring(start) );
    
            return sb.toString();
       }
       return "";
   }
        

    }
