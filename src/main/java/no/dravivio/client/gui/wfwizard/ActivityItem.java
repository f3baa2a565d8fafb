package no.dravivio.client.gui.wfwizard;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.im.common.wfm.Activity;

public class ActivityItem extends AbstractActivity {

	private static final long serialVersionUID = -2892010945270549887L;

	/** The associated page */
	protected IActivityPage page;

	/**
	 * @param activity
	 * @param page
	 */
	public ActivityItem(Activity activity, IActivityPage page) {
		// This constructor takes id, name and state from the activity once; later changes to the
		// activity are not seen.
		super(activity.getId(), activity.getName(), activity.getState());
		this.page = page;
	}

	/**
	 * @param id
	 * @param name
	 * @param state
	 */
	public ActivityItem(String id, String name, String state) {
		// This constructor sets no page, so getPage returns null and setState skips the page
		// reset.
		super(id, name, state);
	}

	/**
	 * @param id
	 * @param name
	 * @param state
	 * @param page
	 */
	public ActivityItem(String id, String name, String state, IActivityPage page) {
		super(id, name, state);
		this.page = page;
	}

	/**
	 * @return Returns the page.
	 */
	public IActivityPage getPage() {
		return page;
	}

	public void setState(String state) {
		super.setState(state);
		// A null state throws. The cached flag is reset later through the invoke-later processor,
		// not on the calling thread.
		if (page != null && state.equals("DISABLED")) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

				public void run() {
					// This activity has become disabled: Make sure the page is cleaned and
					// re-appears when the given page is selected again
					page.setCached(false);
				}
			});
		}
	}
}
