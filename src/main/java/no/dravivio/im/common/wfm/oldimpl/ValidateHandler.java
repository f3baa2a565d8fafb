package no.dravivio.im.common.wfm.oldimpl;

/**
 * Called per activity once the model has been set through setModel.
 */
public interface ValidateHandler {
	
	/** Configurable value to prevent handling certain validatation types. */
	public boolean accept(String type);
	
	/** Will do validation for activity model */
	public void validate(GenericActivity	act);
	public void setModel (WFModel model);
	
}
