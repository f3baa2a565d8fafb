/*
 * Holds an IPv4 address as dotted text plus a validity flag that is recomputed each time text is
 * set through the String constructor or setIPAddress. Equality and hashing use only the text.
 * Loading the class registers an IPAddressValueFactory with the MBean XML parser, so stored
 * strings can be read back as IPAddress values.
 */
package no.dravivio.im.common;

import java.io.Serializable;

import no.dravivio.common.Convertable;
import no.dravivio.il.db.XmlHelper;

public class IPAddress implements Serializable, Convertable {

	static final long serialVersionUID = 2355501299372629096L;

	/**
	 * The no-argument constructor does not call validate, so valid starts false with this default
	 * text.
	 */
	private String stringValue = "0.0.0.0";
	private boolean valid;

	static {
		// Add factory for converting String to IPAddress:
		XmlHelper.XmlMBeanParser.addValueFactory(IPAddress.class, new IPAddressValueFactory());
	}

	public IPAddress() {
	}

	public IPAddress(String s) {
		stringValue = s;
		valid = validate(stringValue);
	}
	
	public void setIPAddress(String newIP) {
		stringValue = newIP;
		valid = validate(stringValue);
	}

	public boolean isValid() {
		return valid;
	}

	public String toString() {
		return stringValue;
	}

	public boolean equals(String ip) {
		return toString().equals(ip);
	}

	public boolean equals(IPAddress ip) {
		return toString().equals(ip.toString());
	}

	public static boolean validate(String address) {
		boolean error = false;
		if (address == null) {
			error = true;
		} else {
			String[] tokens = address.split("\\.");
			if ((tokens == null) || (tokens.length != 4)) {
				error = true;
			} else {
				int i = 0;
				while( ( i < tokens.length ) && !error ) {
					int currentInt;
					try {
						currentInt = Integer.parseInt( tokens[i] );
						if (currentInt < 0 || currentInt > 255) {
							error = true;
						}
					}
					catch (NumberFormatException nfe) {
						error = true;
					}
					i++;
				}
			}
		}
		return !error;
	}

	/**
	 * Only IPAddress arguments can match; a String passed as an Object goes here and returns
	 * false.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof IPAddress) {
			return equals((IPAddress) obj);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return stringValue.hashCode();
	}

	/**
	 * Only String inputs are converted; any other type yields null.
	 */
	public Object createValue(Object o) {
		if (o instanceof String) {
			return new IPAddress((String) o);
		} else {
			return null;
		}
	}
}
