/*
 * Defines a locking strategy as a label plus two flags: whether to reserve a lock and whether to
 * lock children. The two shared instances are built in the static block, and the private
 * constructor means no other instances can be made outside this class. equals and hashCode both
 * compare the label and both flags.
 */
package no.dravivio.mgt.lock;

/**
 * Describes a locking strategy.
 *
 */
public class LockingStrategy {
	public static final LockingStrategy Optimistic;
	public static final LockingStrategy Pessimistic;
	private static String OPTIMISTIC = "OPTIMISTIC";
	private static String PESSISMISTIC = "PESSIMISTIC";
	private boolean lockChildren;
	
	private boolean reserveLock;
	private String label;
	
	static {
		Optimistic = new LockingStrategy(OPTIMISTIC, false, false);
		// Pessimistic sets both flags to true and Optimistic sets both to false, so a flag check
		// can pick the behaviour without comparing labels.
		Pessimistic = new LockingStrategy(PESSISMISTIC, true, true);
	}
	
	private LockingStrategy(String strategyName, boolean reserve, 
			boolean lockChildren) {
		this.label = strategyName;
		this.reserveLock = reserve;
		this.lockChildren = lockChildren;
	}
	public String getLabel() {
		return label;
	}
	public boolean getReserveLock() {
		return reserveLock;
	}
	public boolean getLockChildren() {
		return lockChildren;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		boolean rc = false;
		if(o instanceof LockingStrategy) {
			LockingStrategy cmp = (LockingStrategy) o;
			// Labels are compared first, and the flags are compared only when the labels match.
			rc = getLabel().equals(cmp.getLabel());
			if(rc) {
				rc = (getReserveLock() == cmp.getReserveLock() &&
					getLockChildren() == cmp.getLockChildren());
			}
		}
		return (rc);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The hash comes from the label joined with both flags, for example
		// "OPTIMISTICfalsefalse", so objects that equals treats as equal get equal hashes.
		String hc_base = getLabel() + getReserveLock() + getLockChildren();
		return (hc_base.hashCode());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		String rc = null;
		rc = "LockingStrategy:" + getLabel() + "," + 
			(getReserveLock()? "do": "don't")
			+ " Reserve," + (getLockChildren()? "do": "don't") + 
			" LockChildren";
		return(rc);
	}
}
