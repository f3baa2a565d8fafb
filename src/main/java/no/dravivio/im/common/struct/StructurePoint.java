package no.dravivio.im.common.struct;

import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.CBKLM;

/** Structure Point interface. A StructurePoint represents an addressable endpoint of a structure.
 *
 */
public interface StructurePoint{
	/**
	 * Structure codes run from 1 to 10 with no gaps; new codes must not reuse an existing value
	 * because callers compare them as plain ints.
	 */
	public static final int STRUCT_UNSTRUCTURED = 1;
	public static final int STRUCT_TU3 = 2;
	public static final int STRUCT_TU12 = 3;
	public static final int STRUCT_CUSTOM = 4;
	public static final int STRUCT_AU4 = 5;
	public static final int STRUCT_AU4_4c = 6;
	public static final int STRUCT_AUG1 = 7;
	public static final int STRUCT_AU4_16c = 8;
	public static final int STRUCT_AU4_8c = 9;
	public static final int STRUCT_AU4_2c = 10;

    /**
     * One-character state flags passed to setState; each constant is a distinct lowercase letter.
     */
    public static final char UNCHANGED = 'u';
    public static final char CHANGED = 'c';
    public static final char NEW = 'n';
    public static final char DELETED = 'd';

    /**
     * The default is the same value as STRUCT_UNSTRUCTURED, so changing one changes the other.
     */
    public static final int DEF_UNSTRUCTURED = STRUCT_UNSTRUCTURED;
    public static final int DEF_TO_CROSSCONNECT = 2;

    /** Get collection of child structure points
     *
     * @return List  of child StructurePoint's
     */
    public List<? extends StructurePoint> getChildren();

	/**
	 * Get the underlying CBKLM
	 * @return
	 */
	public CBKLM getCbklm();


    /** Reports the structure this StruturePoint provides within its area of
     * responsibility. If this StructurePoint represents for instance a StructureAU4,
     * and contains 4 TU3's, it would return STRUCT_AU4_4c, even though it does not know anything
     * about the area it represents
     *
     * @return the structure in question: STRUCT_UNSTRUCTURED, STRUCT_TU3,
     * STRUCT_TU12, STRUCT_AU4, STRUCT_AU4_4c, STRUCT_AUG1, STRUCT_AU4_16c
     */
    public AxxEnum getStructureValue();

    /**
     * Counterpart of getStructureValue: takes a value of the same AxxEnum kind that
     * getStructureValue reports.
     */
    public void applyValue(AxxEnum value);

    /**
     * Expects one of UNCHANGED, CHANGED, NEW or DELETED; other characters may be rejected with
     * IllegalArgumentException.
     */
    public void setState(char state) throws IllegalArgumentException;

	/** Get the optional display Hint.
	 *
	 * @return the non-trivial display hint, null if none is set
	 */
	public String getDisplayHint();
}
