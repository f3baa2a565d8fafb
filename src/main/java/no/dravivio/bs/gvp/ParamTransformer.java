package no.dravivio.bs.gvp;

import org.apache.commons.collections.Transformer;

/**
 * <code>ParamTransformer</code> is used for displaying dynamic data in GVP.
 */
public interface ParamTransformer extends Transformer {

	/**
	 * Returns the name of the variable name used.
	 * @return the name of the variable name used
	 */
	public String getVariableName();

}
