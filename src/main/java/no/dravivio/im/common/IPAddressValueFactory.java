/*
 * Builds an IPAddress from parsed XML text; IPAddress registers it when its class loads.
 */
package no.dravivio.im.common;

import no.dravivio.il.db.XmlHelper;

class IPAddressValueFactory implements XmlHelper.XmlMBeanParser.ValueFactory {
	public Object createValue(String strval) {
		return new IPAddress(strval);
	}
}
