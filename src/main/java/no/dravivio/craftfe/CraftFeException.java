package no.dravivio.craftfe;

/**
 * Checked failure for front-end operations that launch, count, focus or close crafts.
 */
public class CraftFeException extends Exception {
	
	/**
	* Create a new unspecified <code>CraftFeException</code>.
	*/
	public CraftFeException() { super(); }
	
	/**
	* Create a new <code>CraftFeException</code> with the specified
	* detail message.
	*/
	public CraftFeException(String s) { super(s); }
	
}
