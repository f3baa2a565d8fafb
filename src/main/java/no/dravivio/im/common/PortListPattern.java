/*
 * Represents a port membership bit list held in eight chars, reading the low eight bits of each
 * char as ports and rendering the set ports as a bracketed, comma separated list.
 */
package no.dravivio.im.common;

import java.io.Serializable;

public class PortListPattern implements Serializable {

    static final long serialVersionUID = 7632520843859152538L;

    /**
     * Stays empty unless the char[] constructor runs, so toString then gives [].
     */
    private char[] charVal = { };

    public PortListPattern() {
    }

    public PortListPattern(String s) {
    }

    public PortListPattern(char[] chars) {
        // Shorter input is zero-padded to 8 chars, longer input is cut to its first 8, and an
        // array of exactly 8 chars is kept without copying.
        if(chars.length < 8) {
            charVal = new char[8];
            System.arraycopy(chars,0,charVal,0,chars.length);
        } else if(chars.length == 8) {
            charVal = chars;
        } else {
            charVal = new char[8];
            System.arraycopy(chars, 0, charVal, 0, 8);
        }
    }

    public char[] getValue() {
        return getCharVal();
    }

    protected char[] getCharVal() {
        return charVal;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");

        for(int i = 0; i < getCharVal().length; i++) {

            // Bit j of char i marks port i*8+j+1; e.g. chars {5,1,0,...} set bits 0 and 2 of char
            // 0 and bit 0 of char 1, printed as [1,3,9].
            char mask = 1;
            for (int j = 0; j < 8; j++) {
                if ((getCharVal()[i] & (mask << j)) > 0) {
                // The buffer holds only "[" until the first port, so a comma goes before every
                // port except the first.
                if(buffer.length() > 1) {
                buffer.append(",");
                }
                buffer.append(j+(i*8)+1);
                }
          }
      }

        buffer.append("]");

        return buffer.toString();
    }





}
