package no.dravivio.mgt.cb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.msg.Msg;

/**
 * A Collection class (Wrapper) for MgtActions.
 * Should be applied as a asynchronous response as result from a synchronous inputquestion.
 *
 */
public class MgtActions implements Serializable{
	
	static final long serialVersionUID = -9183806225514743143L;
	/**
	 * Actions keep the order in which they were added.
	 */
	private List actions = new ArrayList();
	private Msg msg;

	public MgtActions(){}	

	public MgtActions(Msg msg){
		this.msg = msg;
	}

	/**
	 * Adds another MgtAction.
	 */
	public void addActions(MgtAction item){
		actions.add(item);
	}
	
	
	/**
	 * Returns the actions collected in the internal array.
	 * This list should be applied as a asynchronous response 
	 * from a synchronous inputquestion.
	 */
	public List getActions(){
		// Returns the live list, so changes by the caller show up here.
		return actions;
	}
	
	/**
	 * Gets the msg.
	 * @return Returns a Msg
	 */
	public Msg getMsg() {
		return msg;
	}

	/**
	 * Sets the msg.
	 * @param msg The msg to set
	 */
	public void setMsg(Msg msg) {
		this.msg = msg;
	}

}
