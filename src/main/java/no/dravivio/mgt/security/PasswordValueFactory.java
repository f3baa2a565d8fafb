/*
 * Turns a hex string from XML into a Password via Password.create.
 */
package no.dravivio.mgt.security;

import no.dravivio.il.db.XmlHelper;

class PasswordValueFactory implements XmlHelper.XmlMBeanParser.ValueFactory {

    public Object createValue(String strval) {
        return Password.create(strval);
    }

}
