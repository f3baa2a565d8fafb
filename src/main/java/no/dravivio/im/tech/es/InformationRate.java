/*
 * Serializable holder of an information rate as an Integer; the no-argument constructor starts it
 * at 0.
 */
package no.dravivio.im.tech.es;

import java.io.Serializable;

/**
 *         This class represents an informationRate class.
 */
public class InformationRate implements Serializable {

    private static final long serialVersionUID = -915690677490066483L;
    private Integer ir_int;

    public InformationRate() {
        super();
        ir_int = new Integer(0); // initial value
    }

    public InformationRate(Integer value) {
        super();
        ir_int = value;
    }

    /**
     * Parses a decimal string and throws NumberFormatException for non-numeric or null input.
     */
    public InformationRate(String value) {
        super();
        this.ir_int = new Integer(value);
    }

    public Integer getValue() {
        return this.ir_int;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The Integer constructor may store null, which prints as "0" here.
        if (getValue() == null) {
            return "0";
        }
        else {
            return getValue().toString();
        }
    }

}
