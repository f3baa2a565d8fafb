package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.struct.AUG1Point;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

public class AUG1StructurePoint extends AbstractStructurePoint implements AUG1Point {
	static final long serialVersionUID = -530101849435954607L;

	private boolean toLowerOrder = false;
	private MOID lowOrderVc4;
	private final ContId containerId;

	public AUG1StructurePoint(DCBKLM dcbklm, int structValue, List<CommonAbstractStructurePoint> children, ContId containerId) {
		super(dcbklm, structValue, "AUG1_STRUCTURE", children, 2);
		this.containerId = containerId;
		struct.setContainerId(containerId);
	}

	private class HiLoHolder {
		private SPDCBKLM au;
		private SPDCBKLM vc;
		private MOID xcMoid;

		public HiLoHolder(SPDCBKLM au, SPDCBKLM vc, MOID xcMoid) {
			this.au = au;
			this.vc = vc;
			this.xcMoid = xcMoid;
		}

		public SPDCBKLM getAu() {
			return au;
		}

		public SPDCBKLM getVc() {
			return vc;
		}

		public MOID getEmptyPPXcMoid() {
			return xcMoid;
		}
	}

	/**
	 * Extract an AU4->VC4 map from infos set in this structure point.
	 * The entry point is needed since its resource id is used to build the MOID of the AU4
	 * when the entry point is an AUG1.
	 *
	 * @param au4s the structure point to use.
	 * @return SPDCBKLMs representing the AU4 and it's VC4, or null if such is not present (the structure is not valid
	 * for an AU4->VC4 mapping).
	 */
	public static HiLoHolder extractHiLo(AUG1StructurePoint au4s, MOID entryPoint) {
		MOID auMoid = entryPoint;
		// When the entry point is the AUG1 itself, the AU4 MOID is built from the slot, port and
		// DCBKLM hex under the "16:" prefix, on the same resource as the entry point.
		if ("no.dravivio.im.vines.sdh.AUG1".equals(auMoid.getClassname())) {
			auMoid = new MOID("no.dravivio.im.vines.sdh.AU4", "16:" + au4s.getSlot() + "." + au4s.getPort() + "." + au4s
				.getDcbklm().toHexString(), entryPoint.getResourceId());
		}

		SPDCBKLM au = new SPDCBKLM(auMoid);
		MOID vcMoid = au4s.getVc4(auMoid);

		// Returns null when no VC4 can be found or allocated, and callers then skip the
		// cross-connect modification.
		if (null != vcMoid && !vcMoid.isNull()) {
			SPDCBKLM vc = new SPDCBKLM(vcMoid);
			MOID xcMoid = new MOID("no.dravivio.im.AXXMETRO.xc.PPXC", "", entryPoint.getResourceId());

			return au4s.new HiLoHolder(au, vc, xcMoid);
		}

		return null;
	}

	/**
	 * Interprets the structure value given in the <code>AUG1_STRUCTURE</code> constraint
	 * as a goal value: unstructured (1) gives 1, TUG3 (2) gives 2 and AU4 (3) gives 5.
	 * Values of other constraints are returned unchanged.
	 *
	 * @param targetStruct the current target structure value.
	 * @return the goal value (or thrown an IllegalArgumentException)
	 */
	protected int interpretGoal(AxxEnum targetStruct) {
		// Values of constraints other than AUG1_STRUCTURE are passed through unchanged.
		int rc = targetStruct.value();

		if ("AUG1_STRUCTURE".equals(targetStruct.getConstraintId())) {
			switch (targetStruct.value()) {
				case 1: rc = 1; break;
				case 2: rc = 2; break;
				case 3: rc= 5; break;
				default: throw new IllegalArgumentException("Unknown structure value: " + targetStruct);
			}
		}
		return rc;
	}

	/**
	 * Returns an AxxEnum object set to the integer value given in the method parameter. The object returned should
	 * be set to a value that corresponds to the given integer.
	 *
	 * @param goal the integer goal
	 * @return an AxxEnum that holds the given integer value
	 * @see AxxEnum
	 */
	protected AxxEnum getValueInStructure(int goal) {
		AxxEnum rc = new AxxEnum("AUG1_STRUCTURE", containerId);

		switch (goal) {
			// A goal of -1 returns the current struct instance itself, not a copy, so changes to
			// the result affect this point.
			case -1: rc = struct; break;
			case 1:
			case 7: rc.setValue(1); break;
			case 2:
			case 3: rc.setValue(2); break;
			case 5: rc.setValue(3); break;
			default: throw new IllegalArgumentException("Unknown structure goal: " + goal);
		}

		return rc;
	}

	@Override
	public List<MoModification> getApplyCommands(MOID entryPoint) {
		ArrayList<MoModification> rc = new ArrayList<MoModification>();
		List<CommonAbstractStructurePoint> children = getAltredStructurePoints();
		Iterator<CommonAbstractStructurePoint> iter = children.iterator();
		AttributeList al = new AttributeList();

		// The defer flag must be computed before the state switch, since the 'c' and 'd' branches
		// may drain the shared iterator. Whichever call to appendTug3Mods runs first consumes all
		// children, and later calls add nothing.
		boolean deferTUG3s = determineTug3DeferOrder(initValue, this.getStructureValue().value());

		// Handle TUG3 if first in apply-list
		if (!deferTUG3s) {
			appendTug3Mods(rc, iter, entryPoint);
		}

		MoModification augMoMod = null;
		MoModification xcMoMod = null;

		switch (this.getState()) {
			case 'c': {
				al.add(new Attribute("Structure", struct));
				augMoMod = new MoModification('s', al);

				switch (this.initValue) {
					case 1:
						switch (this.struct.value()) {
							// Going from unstructured or AU4 to TUG3 is handled entirely by
							// applyTug3. It structures the AUG1 and then creates the
							// cross-connect, so the plain structure modification is dropped.
							case 2:
								rc.addAll(applyTug3(entryPoint));
								augMoMod = null;
								break;
							default:
								break;
						}
						break;
					case 2:
						switch (this.struct.value()) {
							case 1:
							case 3:
								// Leaving TUG3 removes the TUG3 children before the cross-connect
								// is removed ('r'). The structure set comes last, after the
								// switch.
								HiLoHolder hilo = extractHiLo(this, entryPoint);
								if (null != hilo) {
									SPDCBKLM au = hilo.getAu();
									SPDCBKLM vc = hilo.getVc();
									MOID xcMoid = hilo.getEmptyPPXcMoid();

									AttributeList atts = new AttributeList();
									atts.set("A", au);
									atts.set("B", vc);

									// Append the TUG3 modifications before the XC modification
									appendTug3Mods(rc, iter, entryPoint);

									xcMoMod = new MoModification('r', xcMoid, atts);
								}
								break;
							default:
								break;
						}
						break;
					case 3:
						switch (this.struct.value()) {
							case 2:
								rc.addAll(applyTug3(entryPoint));
								augMoMod = null;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			}
			// A deleted point always unstructures. Its children are removed first, then the
			// cross-connect, then the structure set.
			case 'd': {
				/*
				* Deleted is always interpreted as an un-structure-command.
				*/
				al.add(new Attribute("Structure", new AxxEnum(1, "AUG1_STRUCTURE", containerId)));
				augMoMod = new MoModification('s', al);

				HiLoHolder hilo4 = extractHiLo(this, entryPoint);

				if (null != hilo4) {
					SPDCBKLM au = hilo4.getAu();
					SPDCBKLM vc = hilo4.getVc();
					MOID xcMoid = hilo4.getEmptyPPXcMoid();

					AttributeList atts = new AttributeList();
					atts.set("A", au);
					atts.set("B", vc);

					// Append the TUG3 modifications before the XC modification
					appendTug3Mods(rc, iter, entryPoint);

					xcMoMod = new MoModification('r', xcMoid, atts);
				}
				break;
			}
			case 'n': {
				/*
				* No change re-applies the structure, and creates the xc when structured as TUG3.
				*/
				if (2 == struct.value()) {
					al.add(new Attribute("Structure", new AxxEnum(2, "AUG1_STRUCTURE",
						containerId)));
				} else {
					al.add(new Attribute("Structure", struct));
				}

				augMoMod = new MoModification('s', al);

				if (2 == struct.value()) {
					HiLoHolder hilo4 = extractHiLo(this, entryPoint);

					if (null != hilo4) {
						SPDCBKLM au = hilo4.getAu();
						SPDCBKLM vc = hilo4.getVc();
						MOID xcMoid = hilo4.getEmptyPPXcMoid();

						AttributeList atts = new AttributeList();
						atts.set("A", au);
						atts.set("B", vc);

						xcMoMod = new MoModification('c', xcMoid, atts);
					}
				}

				// The no-change case adds its modifications here and nulls both locals, so the
				// common tail after the switch adds nothing more.
				augMoMod.setMoid(entryPoint);
				rc.add(augMoMod);
				if (null != xcMoMod) {
					rc.add(xcMoMod);
				}
				xcMoMod = null;
				augMoMod = null;
				break;
		}
		}

		if (null != xcMoMod) {
			rc.add(xcMoMod);
		}
		if (null != augMoMod) {
			augMoMod.setMoid(entryPoint);
			rc.add(augMoMod);
		}

		if (deferTUG3s) {
			appendTug3Mods(rc, iter, entryPoint);
		}

		return rc;
	}

	private List<MoModification> applyTug3(MOID entryPoint) {
		List<MoModification> rc = new ArrayList<MoModification>();
		HiLoHolder hilo = extractHiLo(this, entryPoint);

		if (null != hilo) {
			MOID xcMoid = hilo.getEmptyPPXcMoid();
			AttributeList atts = new AttributeList();
			atts.set("A", hilo.getAu());
			atts.set("B", hilo.getVc());
			MoModification xcMoMod = new MoModification('c', xcMoid, atts);
			AttributeList al = new AttributeList();
			al.set("Structure", new AxxEnum(2, "AUG1_STRUCTURE", containerId));

			MoModification augMoMod = new MoModification('s', al);
			augMoMod.setMoid(entryPoint);
			rc.add(augMoMod);
			rc.add(xcMoMod);

			augMoMod = null;
		}

		return rc;
	}

	private MOID getVc4(MOID au) {
		MOID vc4 = getLowOrderVc4();

		// Only AUG1s that did not start unstructured (1) or AU4 (5) ask the management server for
		// the VC4 adjacent to the AU4; a null AdjacentTP is stored as null, which also clears the
		// low-order mapping flag.
		if ((null == vc4 || vc4.isNull()) && 1 != this.initValue && 5
			!= this.initValue) {
			ManagementServer ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);

			try {
				vc4 = (MOID) ms.getAttribute(au, "AdjacentTP");
				if (null != vc4 && vc4.isNull()) {
					vc4 = null;
				}
				setLowOrderVc4(vc4);
			}
			catch (AttributeNotFoundException e1) {
				// ok - Adjacent not set
			}
			catch (MBeanException e) {
				e.getTargetException().printStackTrace();
			}
		}

		// No VC4 known yet - allocate a free one on the port
		if ((null == vc4 || vc4.isNull()) && (1 == initValue || 5
			== initValue || 3 == initValue) &&
			('d' != state || null != vc4)
			) {
			MOID portMoid = new MOID("no.dravivio.im.vines.sdh.SDHPort", "155:" + slot + "." + this
				.port, au.getResourceId());

			vc4 = SDHStructureManager.allocateFreeVC4(portMoid);

			setLowOrderVc4(vc4);
		}

		return vc4;
	}


	/**
	 * Method to determine the order in which to
	 * perform creation and deletion of TUG3 structures.
	 *
	 * @param initValue the initial structure value
	 * @param thisValue the current structure value
	 * @return true if the TUG3 modifications are to be applied after the AUG1 modifications
	 */
	private boolean determineTug3DeferOrder(int initValue, int thisValue) {
		// TUG3 modifications go after the AUG1 ones when the structure changes away from an
		// initial value other than TUG3 (2), or when the point started in the no-change state.
		// Example: from 1 to 2 defers them; from 2 to 1 sends them first, unless the initial state
		// is 'n'.
		return initValue != 2 && thisValue != initValue || initState == 'n';
	}

	/**
	 * Append all TUG3 modifications to the passed in list of modifications to perform.
	 */
	protected void appendTug3Mods(final List<MoModification> list, Iterator<CommonAbstractStructurePoint> iterator, MOID entry) {
		MOID childMoid = null;
		MOID vc4 = getVc4(entry);

		if (null != vc4 && !vc4.isNull()) {
			// getVc4 is called a second time with the VC4 MOID, so this relies on the cached
			// low-order VC4 being returned. The SPDCBKLM built from it supplies the slot and port
			// used in each TUG MOID.
			vc4 = getVc4(vc4);
			if (null != vc4) {
				// The TUG3s are addressed by the slot and port of the VC4
				SPDCBKLM spdcbklm = new SPDCBKLM(vc4);

				// Forward to Tug3 - one by one
				while (iterator.hasNext()) {
					// Every child is assumed to be a TUG3StructurePoint; any other child type
					// causes a ClassCastException here.
					TUG3StructurePoint element = (TUG3StructurePoint) iterator.next();

					element.setAug1(this);

					DCBKLM cbklm = element.getDcbklm();
					String tug3Oid = cbklm.toHexString();
					childMoid = new MOID("no.dravivio.im.vines.sdh.TUG", "197:" + spdcbklm
						.getSlot() + "." + spdcbklm.getPort() + "." + tug3Oid, entry.getResourceId());

					List<MoModification> tug3Apply = element.getApplyCommands(childMoid);

					CollectionUtils.forAllDo(tug3Apply, new Closure() {
						public void execute(Object object) {
							MoModification mod = (MoModification) object;
							// Every TUG3 modification is tagged with this AUG1 as its Parent,
							// using the AUG1's own slot, port and DCBKLM, not the VC4's.
							mod.getAttributeList().add("Parent", new SPDCBKLM(getSlot(), getPort(), getDcbklm()));
						}
					});
					list.addAll(tug3Apply);
				}
			}
		}
	}

	@Override
	public String getMoidClass() {
		return "no.dravivio.im.vines.sdh.AUG1";
	}

	@Override
	protected String getHintPrefix() {
		return "aug1";
	}

	@Override
	public String getStringDecoration() {
		String rc = super.getStringDecoration();
		if (toLowerOrder) {
			rc += " (cross connected to low-order)";
		} else {
			rc += " (not cross connected to low-order)";
		}

		return rc;
	}

	public void setMappedToLowerMatrix(boolean mappedToLow) {
		this.toLowerOrder = mappedToLow;
	}

	public boolean isMappedToLowerMatrix() {
		return toLowerOrder;
	}

	/*##########################################################*
							Structure manipulation
	 *##########################################################*/

	/**
	 * Method for modifying the values based on the new structure value.<br>
	 * In addition, the <code>goalStructure</code> should also be
	 * considered.
	 *
	 * @param oldEnum         Old structure value
	 * @param newEnum         New structure value
	 * @param goalStructure the goal structure
	 */
	@Override
	public void valueUpdated(AxxEnum oldEnum, AxxEnum newEnum, int goalStructure) {
		// Changes are ignored while initValue is -1. In that state toTug3 is reached only by other
		// means, which pass initState to the new TUG3s.
		if (-1 != initValue) {
			switch (newEnum.value()) {
				case 1:
					deStructure();
					break;
				case 2:
					toTug3(goalStructure);
					break;
				case 3:
					toAu4();
					break;
				default:
					throw new IllegalArgumentException("Unknown structure value: " + newEnum.value());
			}
		}
	}

	/**
	 * Method for setting this AU as a TUG3. <br>
	 * Creates a list of the three TUG3 structure points if they do not exist.
	 * Deleted children (from a previous change to AU4, where the children previously were available) will be
	 * reinstalled if this is still the case.
	 * All TUG3 structure points get the goal structure applied.
	 *
	 * @param goalStructure the goal structure
	 */
	private void toTug3(int goalStructure) {

		// do not set state if there are deleted children or if there already are three children --> re-aranged struct
		if (deletedChildren.size() == 0 && 3 != currentChildren.size()) {
			// Creates three TUG3s whose DCBKLM differs only in byte 3 (1, 2, 3). Slot and port are
			// 0 because the TUG3 MOIDs take their slot and port from the VC4.
			for (int i = 1; i <= 3; i++) {
				byte[] newDcbklm = {0x1, 0x1, 0x1, 0x0, 0x0, 0x0};
				newDcbklm[3] = (byte) i; // TUG3 only differs in rc-part
				TUG3StructurePoint tug3;
				if (-1 == initValue) {
					tug3 = new TUG3StructurePoint(new DCBKLM(newDcbklm), 1, initState,
						containerId);
				} else {
					tug3 = new TUG3StructurePoint(new DCBKLM(newDcbklm), 1, null, containerId);
				}
				tug3.setAug1(this);
				tug3.setSlot(new Integer(0));
				tug3.setPort(new Integer(0));
				tug3.valueUpdated(null, tug3.getValueInStructure(goalStructure), goalStructure);
				tug3.setInitValue(1);
				tug3.setInitState('n');
				currentChildren.add(tug3);
			}
		} else {
			currentChildren.addAll(deletedChildren);
			deletedChildren.clear();
			setMappedToLowerMatrix(true);
		}

		Iterator<CommonAbstractStructurePoint> iter = currentChildren.iterator();
		while (iter.hasNext()) {
			CommonAbstractStructurePoint tugPt = iter.next();
			tugPt.applyValue(new AxxEnum(goalStructure));
		}

		struct.setValue(2);
	}

	/**
	 * Method for restructuring this point as AU4 after removing any TUG3 structure.
	 */
	private void toAu4() {
		deStructure();
		struct.setValue(3);
	}

	/**
	 * Method for unstructuring the underlying tug structure by clearing the current children
	 * list. <i>It is imperative that this method is called
	 * in order to avoid old structure definitions to remain in the
	 * future.</i> <br>Children structure points are stored inside a <code>deleted
	 * children list</code> unless their state is no-change.
	 */
	private void deStructure() {
		switch (getStructureValue().value()) {
			case 2:
			case 3:
				if (isMappedToLowerMatrix()) {
					setMappedToLowerMatrix(false);
				}
				if (!currentChildren.isEmpty()) {
					CommonAbstractStructurePoint sp = currentChildren.get(0);
					// Only the first child's state is checked. If it is no-change, the children
					// are dropped without being kept as deleted.
					if (sp.getState() != 'n') {
						deletedChildren.addAll(currentChildren);
					}
					currentChildren.clear();
				}
			// Cases 2 and 3 fall through on purpose. Every path ends with the structure set to
			// unstructured (1).
			default:
				break;
		}
		struct.setValue(1);
	}

	public void setLowOrderVc4(MOID loVc4) {
		lowOrderVc4 = loVc4;
		// Setting a non-null VC4 marks the point as cross-connected to low order, and setting null
		// clears that mark.
		setMappedToLowerMatrix(null != loVc4);
	}

	public MOID getLowOrderVc4() {
		return lowOrderVc4;
	}
}
