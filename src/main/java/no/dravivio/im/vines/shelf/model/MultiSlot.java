/*
 * Records which direction a multi-slot module extends in, parsed from a string, plus an ICP that
 * may be attached later.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * Slot geometry for mode EQP_ST16 and EQP_ST12_C.
 * 
 */
public class MultiSlot implements Serializable {

	private static final long serialVersionUID = 1L;

	enum Direction {
		RIGHT, LEFT, UP, DOWN
	}

	private Direction direction;
	private ICP icp;

	public MultiSlot(String dir) {
		// valueOf needs the exact constant name, such as "LEFT"; any other string throws
		// IllegalArgumentException, and null throws NullPointerException.
		this.direction = Direction.valueOf(dir);
	}

	public Direction getDirection() {
		return direction;
	}
	
	public ICP getICP() {
		return icp;
	}
	
	public void setICP(ICP icp) {
		this.icp = icp;
	}
}
