package no.dravivio.bs.gvp;

/**
 * VariableResolver is an interface for subscription where a variable in the map is to be resolved.
 */
public interface VariableResolver {

	/**
	 * Gets the name of the variable
	 * @return name of the variable
	 */
	public String getVariableName();

    /**
     * Resolves the variable based on the target
     * @param target Object
     * @return Object, the resolved variable
     */
	public Object resolve(Object target);

}
