/*
 * Defines a closed set of layer rates, each a short code paired with a shared LayerRate instance
 * built by the private constructor. from_short and createValue map a code back to its shared
 * instance, and toString gives a readable label. Equality and hashing depend only on the code, so
 * instances made by deserialization still match the constants.
 */
package no.dravivio.mgt.notification;

import java.io.Serializable;

import no.dravivio.common.Convertable;

public class LayerRate implements Serializable,  Convertable {
	static final long serialVersionUID = -3198074288493427509L;
 /**
  * Codes are sparse and kept in ascending order. Each LayerRate constant is built right after its
  * code, during class initialisation.
  */
 public static final short _LR_Not_Applicable = (short)1;
 public static final LayerRate LR_Not_Applicable = new LayerRate(LayerRate._LR_Not_Applicable);
 public static final short _LR_T3_and_DS3_45M = (short)4;
 public static final LayerRate LR_T3_and_DS3_45M = new LayerRate(LayerRate._LR_T3_and_DS3_45M);
 public static final short _LR_E1_2M = (short)5;
 public static final LayerRate LR_E1_2M = new LayerRate(LayerRate._LR_E1_2M);
 public static final short _LR_E3_34M = (short)7;
 public static final LayerRate LR_E3_34M = new LayerRate(LayerRate._LR_E3_34M);
 public static final short _LR_TU12_VC12 = (short)11;
 public static final LayerRate LR_TU12_VC12 = new LayerRate(LayerRate._LR_TU12_VC12);
 public static final short _LR_VT6_and_TU2_VC2 = (short)12;
 public static final LayerRate LR_VT6_and_TU2_VC2 = new LayerRate(LayerRate._LR_VT6_and_TU2_VC2);
 public static final short _LR_TU3_VC3 = (short)13;
 public static final LayerRate LR_TU3_VC3 = new LayerRate(LayerRate._LR_TU3_VC3);
 public static final short _LR_AU4_VC4 = (short)15;
 public static final LayerRate LR_AU4_VC4 = new LayerRate(LayerRate._LR_AU4_VC4);
 public static final short _LR_VC4_4c = (short)16;
 public static final LayerRate LR_VC4_4c = new LayerRate(LayerRate._LR_VC4_4c);
 public static final short _LR_VC4_16c = (short)17;
 public static final LayerRate LR_VC4_16c = new LayerRate(LayerRate._LR_VC4_16c);
 public static final short _LR_RS_STM1 = (short)20;
 public static final LayerRate LR_RS_STM1 = new LayerRate(LayerRate._LR_RS_STM1);
 public static final short _LR_RS_STM4 = (short)21;
 public static final LayerRate LR_RS_STM4 = new LayerRate(LayerRate._LR_RS_STM4);
 public static final short _LR_RS_STM16 = (short)22;
 public static final LayerRate LR_RS_STM16 = new LayerRate(LayerRate._LR_RS_STM16);
 public static final short _LR_MS_STM1 = (short)25;
 public static final LayerRate LR_MS_STM1 = new LayerRate(LayerRate._LR_MS_STM1);
 public static final short _LR_MS_STM4 = (short)26;
 public static final LayerRate LR_MS_STM4 = new LayerRate(LayerRate._LR_MS_STM4);
 public static final short _LR_MS_STM16 = (short)27;
 public static final LayerRate LR_MS_STM16 = new LayerRate(LayerRate._LR_MS_STM16);
 public static final short _LR_PHYSICAL_ELECTRICAL = (short)46;
 public static final LayerRate LR_PHYSICAL_ELECTRICAL = new LayerRate(LayerRate._LR_PHYSICAL_ELECTRICAL);
 public static final short _LR_PHYSICAL_OPTICAL = (short)47;
 public static final LayerRate LR_PHYSICAL_OPTICAL = new LayerRate(LayerRate._LR_PHYSICAL_OPTICAL);
 public static final short _LR_PHYSICAL_MEDIALESS = (short)48;
 public static final LayerRate LR_PHYSICAL_MEDIALESS = new LayerRate(LayerRate._LR_PHYSICAL_MEDIALESS);
 public static final short _LR_FAST_ETHERNET = (short)61;
 public static final LayerRate LR_FAST_ETHERNET = new LayerRate(LayerRate._LR_FAST_ETHERNET);
 public static final short _LR_GIGABIT_ETHERNET = (short)68;
 public static final LayerRate LR_GIGABIT_ETHERNET = new LayerRate(LayerRate._LR_GIGABIT_ETHERNET);
 public static final short _LR_STM1 = (short)73;
 public static final LayerRate LR_STM1 = new LayerRate(LayerRate._LR_STM1);
 public static final short _LR_STM4 = (short)74;
 public static final LayerRate LR_STM4 = new LayerRate(LayerRate._LR_STM4);
 public static final short _LR_STM16 = (short)76;
 public static final LayerRate LR_STM16 = new LayerRate(LayerRate._LR_STM16);
 public static final short _LR_DSR_Gigabit_Ethernet = (short)87;
 public static final LayerRate LR_DSR_Gigabit_Ethernet = new LayerRate(LayerRate._LR_DSR_Gigabit_Ethernet);
 public static final short _LR_Ethernet = (short)96;
 public static final LayerRate LR_Ethernet = new LayerRate(LayerRate._LR_Ethernet);
 public static final short _LR_DSR_Fast_Ethernet = (short)97;
 public static final LayerRate LR_DSR_Fast_Ethernet = new LayerRate(LayerRate._LR_DSR_Fast_Ethernet);
 public static final short _LR_Encapsulation = (short)98;
 public static final LayerRate LR_Encapsulation = new LayerRate(LayerRate._LR_Encapsulation);
 public static final short _LR_Fragment = (short)99;
 public static final LayerRate LR_Fragment = new LayerRate(LayerRate._LR_Fragment);

/**
 * ATM MEF equivalent to ATM, but whitout any ATM deviat/overhead.
 */
 public static final short _LR_PROPRIETARY_MEF_UNI =  (short) 20000;
 /**
  * This constant is missing from the toString switch: toString gives "Layer Rate not defined"
  * for it.
  */
 public static final LayerRate LR_PROPRIETARY_MEF_UNI = new LayerRate(LayerRate._LR_PROPRIETARY_MEF_UNI);


	/**
	 * Labels are not unique. Codes 61 and 97 both give "Fast_Ethernet", and 68 and 87 both give
	 * "Gigabit_Ethernet", so a label cannot be turned back into a code.
	 */
	public String toString() {
		// A switch over a short works here because every case label is a compile-time short
		// constant.
		switch (value) { 
		case _LR_Not_Applicable: return "Not_Applicable";
		case _LR_T3_and_DS3_45M: return "T3_45M";
		case _LR_E1_2M: return "E1_2M";
		case _LR_E3_34M: return "E3_34M";
		case _LR_TU12_VC12: return "TU12_VC12";
		case _LR_VT6_and_TU2_VC2: return "TU2_VC2";
		case _LR_TU3_VC3: return "TU3_VC3";
		case _LR_AU4_VC4: return "AU4_VC4";
		case _LR_VC4_4c: return "VC4_4c";
		case _LR_VC4_16c: return "VC4_16c";
		case _LR_RS_STM1: return "RS_STM1";
		case _LR_RS_STM4: return "RS_STM4";
		case _LR_RS_STM16: return "RS_STM16";
		case _LR_MS_STM1: return "MS_STM1";
		case _LR_MS_STM4: return "MS_STM4";
		case _LR_MS_STM16: return "MS_STM16";
		case _LR_PHYSICAL_ELECTRICAL: return "PHYSICAL_ELECTRICAL";
		case _LR_PHYSICAL_OPTICAL: return "PHYSICAL_OPTICAL";
		case _LR_PHYSICAL_MEDIALESS: return "PHYSICAL_MEDIALESS";
		case _LR_FAST_ETHERNET: return "Fast_Ethernet";
		case _LR_GIGABIT_ETHERNET: return "Gigabit_Ethernet";
		case _LR_STM1: return "STM1";
		case _LR_STM4: return "STM4";
		case _LR_STM16: return "STM16";
		case _LR_DSR_Gigabit_Ethernet: return "Gigabit_Ethernet";
		case _LR_Ethernet: return "Ethernet";
		case _LR_DSR_Fast_Ethernet: return "Fast_Ethernet";
		case _LR_Encapsulation: return "ENCAP";
		case _LR_Fragment: return "Fragment";

		default: return "Layer Rate not defined";
		}

	}
	

/**
 * This returns the raw code, which from_short accepts to get back the shared constant.
 */
public short value () {
	return value;
}

/**
 * The comparison is by code, not by identity. A LayerRate read back from a stream is a new object,
 * so compare with equals rather than ==.
 */
public boolean equals (Object obj) {
	if (obj instanceof LayerRate)
		return value == ((LayerRate)obj).value;
	else
		return false;
}

/**
 * The hash is the code itself, for example 5 for LR_E1_2M and 20000 for LR_PROPRIETARY_MEF_UNI.
 */
public int hashCode () {
	return (int)value;
}

/**
 * Each known code returns the one shared constant, so repeated calls with the same code give the
 * same object.
 */
public static LayerRate from_short(short value) {
	switch (value) {
		case _LR_Not_Applicable: return LR_Not_Applicable;
		case _LR_T3_and_DS3_45M: return LR_T3_and_DS3_45M;
		case _LR_E1_2M: return LR_E1_2M;
		case _LR_E3_34M: return LR_E3_34M;
		case _LR_TU12_VC12: return LR_TU12_VC12;
		case _LR_VT6_and_TU2_VC2: return LR_VT6_and_TU2_VC2;
		case _LR_TU3_VC3: return LR_TU3_VC3;
		case _LR_AU4_VC4: return LR_AU4_VC4;
		case _LR_VC4_4c: return LR_VC4_4c;
		case _LR_VC4_16c: return LR_VC4_16c;
		case _LR_RS_STM1: return LR_RS_STM1;
		case _LR_RS_STM4: return LR_RS_STM4;
		case _LR_RS_STM16: return LR_RS_STM16;
		case _LR_MS_STM1: return LR_MS_STM1;
		case _LR_MS_STM4: return LR_MS_STM4;
		case _LR_MS_STM16: return LR_MS_STM16;
		case _LR_PHYSICAL_ELECTRICAL: return LR_PHYSICAL_ELECTRICAL;
		case _LR_PHYSICAL_OPTICAL: return LR_PHYSICAL_OPTICAL;
		case _LR_PHYSICAL_MEDIALESS: return LR_PHYSICAL_MEDIALESS;
		case _LR_FAST_ETHERNET: return LR_FAST_ETHERNET;
		case _LR_GIGABIT_ETHERNET: return LR_GIGABIT_ETHERNET;
		case _LR_STM1: return LR_STM1;
		case _LR_STM4: return LR_STM4;
		case _LR_STM16: return LR_STM16;
		case _LR_DSR_Gigabit_Ethernet: return LR_DSR_Gigabit_Ethernet;
		case _LR_Ethernet: return LR_Ethernet;
		case _LR_DSR_Fast_Ethernet: return LR_DSR_Fast_Ethernet;
		case _LR_Encapsulation: return LR_Encapsulation;
		case _LR_Fragment: return LR_Fragment;
		// This case is handled here even though toString has no case for it.
		case _LR_PROPRIETARY_MEF_UNI: return LR_PROPRIETARY_MEF_UNI;

		// Any code not in the table, such as 2, throws IllegalArgumentException instead of
		// returning null.
		default: throw new IllegalArgumentException("LayerRate with value:"+ value +" not defined");
	}

}

/**
 * Because the constructor is private, the only instances outside deserialization are the static
 * constants above.
 */
private LayerRate(short value) {this.value = value;} 
	private short value;
	
  public Object createValue (Object value) {
	        if (value instanceof Number) {
	            // shortValue keeps only the low 16 bits. An Integer of 65541 becomes 5 and yields
	            // LR_E1_2M, while an Integer of 70 becomes an unknown code and makes from_short
	            // throw.
	            short val = ((Number)value).shortValue();
	            return from_short(val);
	        } else {
	            // Arguments that are not Numbers give null instead of an exception.
	            return null;
	        }
	    }
}
