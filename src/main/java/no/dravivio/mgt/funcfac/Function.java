package no.dravivio.mgt.funcfac;

import org.apache.commons.collections.Transformer;

/**
 * The root of the function mechanism. The funcion interface
 * extends Trasformer. A function can be used as a transformer for mapping
 * the input object, to its corresponding mapped output object.
 *
 *
 */
public interface Function extends Transformer {

    /**
     * Retruns the function name
     * @return the name
     */
    public String getFunctionName();

    /**
     * Retruns the function group name
     * @return the name
     */
    public String getFunctionGroupName();
}
