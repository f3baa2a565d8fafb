package no.dravivio.im.common.wfm.oldimpl;

/**
 * Special case generic activity which can be used instead of subclassing.
 */
public class ManualActivity extends GenericActivity {

	/**
	 * Activity used for XML entries that declare no implementation.
	 */
	private static final long serialVersionUID = -3540314746082258455L;
}
