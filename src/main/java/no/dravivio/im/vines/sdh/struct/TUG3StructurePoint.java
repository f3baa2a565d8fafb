/*
 * Models a TUG3 container inside an AUG1 and maps between the external TUG_STRUCTURE enum and the
 * internal goal numbering, where values 2 and 3 are swapped in both directions. getApplyCommands
 * turns the point's state into at most one 's' modification that sets the TUG "Structure"
 * attribute on the entry MOID. valueUpdated writes the chosen value into struct. The parent AUG1
 * must be set through setAug1 before getDisplayHint is called, because the hint is built from the
 * AUG1's slot, port and DCB part. The hint is then cached.
 */
package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.common.struct.TUG3Point;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

public class TUG3StructurePoint extends AbstractStructurePoint implements TUG3Point {

	/**
	 * Unique identifier.
	 */
	static final long serialVersionUID = 5455849291177572789L;

	/**
	 * Parent AUG1 point; getDisplayHint reads its slot, port and DCBKLM.
	 */
	private AUG1StructurePoint aug1;

	/**
	 * Cached after the first getDisplayHint call, so later changes to the AUG1 or to the DCBKLM
	 * are not reflected in it.
	 */
	private String displayHint;

    public TUG3StructurePoint(DCBKLM dcbklm, int structValue, List<CommonAbstractStructurePoint> children, ContId containerId) {
        super(dcbklm, structValue,
                "TUG_STRUCTURE", children, 2);
        struct.setContainerId(containerId);
    }
    
    public TUG3StructurePoint(DCBKLM dcbklm, int structValue, char initState, ContId containerId) {
        super(dcbklm, structValue,
                "TUG_STRUCTURE", new ArrayList<CommonAbstractStructurePoint>(), 2);
        this.initState = initState;
        struct.setContainerId(containerId);
    }

    /**
     * Maps the target structure value to the internal value; values 2 and 3
     * are swapped between the two.
     */
    protected int interpretGoal(AxxEnum targetStruct) {
        // For example, an enum value of 2 becomes goal 3. With the TUG_STRUCTURE constraint only 1
        // to 3 are accepted, and under any other constraint values other than 2 and 3 pass through
        // unchanged.
        int rc = targetStruct.value();

        if ("TUG_STRUCTURE".equals(targetStruct.getConstraintId())) {
            switch (targetStruct.value()) {
            case 1:
                break;
            case 2:
                rc = 3;
                break;
            case 3:
                rc = 2;
                break;
            default:
                throw new IllegalArgumentException("Unknown structure " +
                "value: " + targetStruct);
            }
        } else {
            switch (targetStruct.value()) {
            case 2:
                rc = 3;
                break;
            case 3:
                rc = 2;
                break;
            default:
                break;
            }
        }
        return rc;
    }

    protected AxxEnum getValueInStructure(int goal) {
        // Inverse of interpretGoal for goals 1 to 3: goal 2 gives enum value 3 and goal 3 gives 2,
        // so each of these goals survives the round trip unchanged.
        AxxEnum rc = new AxxEnum("TUG_STRUCTURE");
        switch (goal) {
        case 1:
            rc.setValue(1);
            break;
        case 2:
            rc.setValue(3);
            break;
        case 3:
            rc.setValue(2);
            break;
        default:
            throw new IllegalArgumentException("Don't know the goal: " + goal);
        }
        return rc;
    }

    public List<MoModification> getApplyCommands(MOID entryPoint) {
        ArrayList<MoModification> rc = new ArrayList<MoModification>();
        AttributeList al = new AttributeList();
        MoModification tugMod = null;

        // State 'c' sends the current struct, and 'd' resets the structure to 1 unless it started
        // at 1. State 'n' sends struct only when it is not already 1, and any other state produces
        // no command.
        switch (getState()) {
        case 'c':
            al.add(new Attribute("Structure", struct));
            tugMod = new MoModification('s', al);
            break;
        case 'd':
            if (getStructureValue().value() == 3) {}
            if (initValue != 1) {
                al.add(new Attribute("Structure",
                new AxxEnum(1,
                "TUG_STRUCTURE")));
                tugMod = new MoModification('s', al);
            }
            break;
        case 'n':
            if (struct.value() != 1) {
                al.add(new Attribute("Structure", struct));
                tugMod = new MoModification('s', al);
            }
            break;
        default:
            break;
        }

        // At most one modification is returned, addressed to the entry MOID itself.
        if (null != tugMod) {
            tugMod.setMoid(entryPoint);
            rc.add(tugMod);
        }

        return rc;
    }

	public String getMoidClass() {
		return "no.dravivio.im.vines.sdh.TUG";
	}

	protected String getHintPrefix() {
		return "tug3";
	}


	public String getDisplayHint() {
		if(displayHint == null){
			DCBKLM augDcbklm = getAug1().getDcbklm();
			// DCB hex from the AUG1 followed by KLM hex from this point; each two-character pair
			// is parsed as an integer and joined with dots, e.g. "010203" becomes "1.2.3".
			String tugDcbklm = augDcbklm.toDCBHexString() +
				getDcbklm().toKLMHexString();
			char chars[] = tugDcbklm.toCharArray();
			tugDcbklm = "";
			for(int i = 0; i < chars.length; i += 2){
				tugDcbklm = tugDcbklm + Integer.parseInt("" + chars[i] + chars[i + 1]);
				if (i < (chars.length - 2)) {
					tugDcbklm = tugDcbklm + ".";
				}
			}
			
			// Slot.port appears only when the AUG1 has both; the dot before the DCBKLM part
			// depends only on the AUG1 port being set.
			displayHint = getHintPrefix() + ":" +
				(null != getAug1().getPort() &&
				 null != getAug1().getSlot() ? "" + getAug1().getSlot() + "." + getAug1().getPort() : "") +  
				(null == getDcbklm() ? "" : (null != getAug1().getPort() ? "." : "") + tugDcbklm) ;
			
			
		}
		return displayHint;
	}


	public void valueUpdated(AxxEnum oldEnum, AxxEnum newEnum,
			int goalStructure) {
		// New value 2 sets struct to 2, 3 to 3 and 1 to 1; any other new value throws
		// IllegalArgumentException.
		switch (newEnum.value()) {
			case 2:
					toTu12ToXc();
				break;
			case 3:
					toTu3ToXc();
				break;
			case 1:
					deStructure();
				break;
			default:
				throw new IllegalArgumentException("Unknown structure " +
				        "value: " + newEnum.value());
		}
	}
	
	private void deStructure() {
		// Each of these helpers rewrites struct only when it currently holds 1, 2 or 3, leaving
		// any other value untouched.
		switch (struct.value()) {
	    case 1:
	    case 2:
	    case 3:
	    	struct.setValue(1);
	    	break;
		default:
	    	break;
		}
	}
	
	private void toTu3ToXc() {
		switch (struct.value()) {
	    case 1:
	    case 2:
	    case 3:
	    	struct.setValue(3);
	    	break;
		default:
	    	break;
		}
	}
	
	private void toTu12ToXc() {
		switch (struct.value()) {
	    case 1:
	    case 2:
	    case 3:
	    	struct.setValue(2);
	    	break;
		default:
	    	break;
		}
	}

	protected void propagatePortChange(Integer portnr) {
	}


	protected void propagateSlotChange(Integer slotnr) {
	}

	public AUG1StructurePoint getAug1() {
		return aug1;
	}

	public void setAug1(AUG1StructurePoint aug1) {
		this.aug1 = aug1;
	}

}
