package no.dravivio.im.common.struct;

import no.dravivio.mgt.MOID;

/**
 * Carries the structure that could not be applied and, when known, the MOID of the target
 * involved.
 */
public class StructureTargetMismatchException extends Exception{
	static final long serialVersionUID = 5621962593282692009L;
	private MOID moid;
	private Structure struct;
	/** Initialize a new StructureTargetMismatchException with the default message of the class name
	 *
	 */
	public StructureTargetMismatchException(Structure failedstruct){
		// The class name becomes the message prefix when no message is supplied.
		this(StructureTargetMismatchException.class.getName(), failedstruct);
	}
	/** Initialize a new StructureTargetMismatchException with a supplied message
	 *
	 * @param msg the exception message
	 */
	public StructureTargetMismatchException(String msg, Structure failedstruct){
		this(null, msg, failedstruct);
	}
	/** Initialize a new StructureTargetMismatchException with lavishing details
	 *
	 * @param moid the moid of the target who caused the exception
	 * @param msg the exception message
	 */
	public StructureTargetMismatchException(MOID moid, String msg, Structure failedstruct){
		// The failing structure is required: a null failedstruct throws NullPointerException here,
		// before any field is set.
		super(msg+":\n"+failedstruct.toString());
		this.moid = moid;
		this.struct = failedstruct;
	}

	public MOID getMoid(){
		return this.moid;
	}
	public Structure getStructure(){
		return this.struct;
	}

}
