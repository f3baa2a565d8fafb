/*
 * Action set that adds a dialog title and a message type, one of the constants below, to the
 * message and actions held by MgtActions.
 */
package no.dravivio.mgt.cb;

import no.dravivio.common.msg.Msg;

public class ExtendedMgtActions extends MgtActions {

	private static final long serialVersionUID = -5247539004954804270L;
	
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;
	public static final int PLAIN_MESSAGE = -1;
	
	private String title;
	private int type;
	
	/**
	 * Extended MgtAction type.
	 */

	public ExtendedMgtActions(String title, String msg, int type){
		// No actions are passed, so the set starts empty.
		this(title, msg, type, null);
	}

	public ExtendedMgtActions(String title, String msg, int type, MgtAction[] actions){
		this.title = title;
		this.type = type;
		// The plain message text is wrapped in a Msg with the same leading numbers the action
		// classes use.
		setMsg(new Msg(4, 0, msg));
		
		// A null array adds nothing; otherwise actions keep array order.
		if(actions != null){
			for(int i = 0; i < actions.length; i++){
				addActions(actions[i]);
			}
		}
	}
	
	public String getTitle(){
		return title;
	}
	
	public int getType(){
		return type;
	}

}
