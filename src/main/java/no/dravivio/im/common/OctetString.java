/*
 * Contract for string-valued types that can be set from text and that report their length limits
 * and format pattern.
 */
package no.dravivio.im.common;

import java.io.Serializable;

public interface OctetString extends Serializable {

    public void setStringValue(String value);

    public int getMaxLength();

    public int getMinLength();

    public String getFormatPattern();

}
