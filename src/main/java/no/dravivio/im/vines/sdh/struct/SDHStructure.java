package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.common.struct.StructureTargetMismatchException;
import no.dravivio.mgt.MOID;

/**
 * Structure made of SDH structurepoints.
 */
public class SDHStructure extends Structure {
	/**
	 * Unique identifier.
	 */
	static final long serialVersionUID = -1183435725043268243L;
	
	/**
	 * Constructor.
	 * @param entryPoint Where the build of the structurepoints started.
	 * @param list the structurepoints
	 */
	public SDHStructure(MOID entryPoint, List list) {
		super(entryPoint);
		// The list's points are copied into the structure; the list itself is not kept.
		structurePoints.addAll(list);
	}

	public List getApplyCommands(MOID entryPoint) {
		return getSubStructureApplyCommands(entryPoint);
	}

	/**
	 * Returns all commands necessary for entryPoint and all its children to be 
	 * configured to the structure. 
	 * 
	 * Delegates the function to its structurepoints.
	 * 
	 * @param	entryPoint is the starting point for the configuration.
	 * @return all commands for all nodes in the structure.
	 */
	protected List getSubStructureApplyCommands(MOID entryPoint) {
		List rc = new ArrayList();
		CommonAbstractStructurePoint element;
		List l = null;
		Iterator iter = structurePoints.iterator();
		while (iter.hasNext()) {
			element = (CommonAbstractStructurePoint) iter.next();
			l = null;
			l = element.getApplyCommands(entryPoint);
			// Points returning no commands add nothing; a null list from a point would throw here.
			if (0 < l.size()) {
				rc.addAll(l);
			}
		}
		return rc;
	}

	/**
	 * Not used for SDH structures.
	 */
	public void applyStructure(List sps) throws IllegalArgumentException, 
												StructureTargetMismatchException {
		System.err.println("This should never be called: "
						+ "SDHStructure.applyStructure: " + sps);
	}
	
	
}
