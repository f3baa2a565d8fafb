package no.dravivio.client.gui.action;

import no.dravivio.common.lang.TranslationManager;

public class AxxResult {
	
	String resultText = "";
	
	boolean error = false;
	
	Object resultObject = null;
	
	public AxxResult() {
	}
	
	/**
	 * The text is treated as a resource key and translated.
	 */
	public AxxResult(String result) {
		this.resultText = TranslationManager.getInstance().getString(result);
	}
	
	public AxxResult(String result, Object resultObject) {
		// Unlike the one-argument form, this text is stored without translation.
		this.resultText = result;
		this.resultObject = resultObject;
	}
	
	/**
	 * The error text goes through translation as well.
	 */
	public static AxxResult error(String errorText) {
		AxxResult r = new AxxResult(errorText);
		r.error = true;
		return r;
	}
	
	public String toString() {
		return resultText;
	}

	/**
	 * @return Returns the resultObject.
	 */
	public Object getResultObject() {
		return resultObject;
	}

	/**
	 * @param resultObject The resultObject to set.
	 */
	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}

	public boolean isError() {
		return error;
	}
	
	/** Result code for execute operation, no value. */
	public static final AxxResult OK = new AxxResult("$OK");
	/** Result code for execute operation, user interrupt/cancel. */
	public static final AxxResult CANCEL = new AxxResult("$CANCEL");
}
