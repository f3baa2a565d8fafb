/*
 * Base window for wizards driven by a WizardModel. A single listener is registered on the model,
 * and it re-posts each model event through the invoke-later processor, so the protected hooks run
 * later rather than on the caller's thread. When the current activity changes, the old page is
 * told it is hidden, the new page is told it is shown, and the window title gets a step counter.
 * setModel has to be called before next, previous or any model event is handled.
 */
package no.dravivio.client.gui.wizard;

import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.wfwizard.ActivityItem;
import no.dravivio.client.gui.wfwizard.IActivityPage;
import no.dravivio.client.gui.wfwizard.WizardModel;
import no.dravivio.client.gui.wfwizard.WizardModelListener;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.im.common.wfm.Activity;

public abstract class AbstractWizard extends CommonWindow implements IWizardOperations {

	public static final String VAL_COMPLETE = "COMPLETE";
	public static final String VAL_INCOMPLETE = "INCOMPLETE";
	public static final String VAL_COMMITTED = "COMMITTED";

	private WizardModel model;
	private String orgTitle;

	// Set while the step counter is appended, so orgTitle keeps the plain title
	private boolean titleHack = false;

	protected ActivityItem lastItem;

	/**
	 * Each callback copies its arguments into a small Runnable and queues it, so the hooks see the
	 * values given at the time of the event.
	 */
	private WizardModelListener modelListener = new WizardModelListener() {

		public void currentChanged(ActivityItem item) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
				public void run() {
					AbstractWizard.this.currentChanged();
				}
			});
		}

		class StateChanger implements Runnable {
			String state;
			public StateChanger(String state) {
				this.state = state;
			}
			public void run() {
				AbstractWizard.this.stateChanged(state);
			}
		}		
		public void workflowStateChanged(String state) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(
				new StateChanger(state)
			);	
		}

		class ActivityInserter implements Runnable{
			Activity activity;
			Activity insertAfter;
			public ActivityInserter(Activity activity, Activity insertAfter) {
				this.activity = activity;
				this.insertAfter = insertAfter;
			}
			public void run() {
				// The casts assume the model passes ActivityItem instances; any other Activity
				// fails when the queued task runs.
				AbstractWizard.this.activityInserted(
					(ActivityItem)activity,
					(ActivityItem)insertAfter
				);
			}
		}
		public void insert(Activity activity, Activity insertAfter) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(
				new ActivityInserter(activity,insertAfter)
			);
		}

		class ActivityRemover implements Runnable {
			Activity activity;
			public ActivityRemover(Activity activity) {
				this.activity = activity;
			}
			public void run() {
				AbstractWizard.this.activityRemoved( (ActivityItem) activity );
			}
		}
		
		public void remove(Activity activity) {
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(
				new ActivityRemover(activity)
			);			
		}

		class ActivityChanger implements Runnable {
			Activity activity;
			public ActivityChanger(Activity activity) {
				this.activity = activity;
			}
			public void run() {
				AbstractWizard.this.activityChanged( (ActivityItem) activity );
			}
		}
		
		public void activityChanged(Activity activity) {			
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(
				new ActivityChanger(activity)
			);
		}	

	};

	public AbstractWizard() {
		super();
	}

	public void setModel(WizardModel newModel) {
		// Detaches the shared listener from the old model so that model's events no longer reach
		// this window.
		if (model != null) {
			model.removeModelListener(modelListener);
		}
		this.model = newModel;
		// Publishes the new model as the active WizardModel in the window's context before
		// listening; a null model is stored and then fails on the next line.
		appContext.setActive(WizardModel.class, model);
		this.model.addModelListener(modelListener);
	}

	public WizardModel getModel() {
		return this.model;
	}

	/**
	 * The plain title is remembered only for outside calls; the step-counter call from updateTitle
	 * sets the flag so orgTitle is not overwritten.
	 */
	public void setTitle(String title) {
		if (!titleHack) {
			orgTitle = title;
		} 
		super.setTitle(title);
	}

	protected void updateTitle() {
		int step = model.getCurrentStep();

		if (step == 0) { // Welcome page!
			setTitle(orgTitle);
		} else {
			titleHack = true;
			// One activity is taken off the count to leave out the welcome page at step 0, so step
			// 2 of 5 activities shows "Title - Step 2 of 4".
			setTitle(orgTitle + " - Step " + step + " of "+ (model.getActivityCount()-1));
			titleHack = false;
		}
	}

	protected void activityInserted(ActivityItem item, ActivityItem insertedAfter) {}

	protected void activityRemoved(ActivityItem item) {}

	protected void activityChanged(ActivityItem item) {}

	protected void stateChanged(String state) {}


	/**
	 * Order matters: the previous page is notified before lastItem is replaced, then the new page
	 * is shown and the title is refreshed.
	 */
	protected void currentChanged() {
		ActivityItem current = model.getCurrent();
			
		if (lastItem != null) {
			IActivityPage page = lastItem.getPage();
			page.pageWillBecomeInvisible();
		}

		IActivityPage page = current.getPage();
		lastItem = current;
		page.pageWillBecomeVisible();
		updateTitle();
	}

	public void next() {
		model.next();
	}

	public void previous() {
		model.previous();
	}

	public void finish() {}

	public void cancel() {
		// Cancel only disposes the window; it does not go through the model.
		dispose();
	}

	public void stop() {
	}

	public void cleanUp() {
		super.cleanUp();
		// The model is cleaned up after the window's own cleanup, and only when one was set.
		if (model != null) {
			model.cleanUp();
		}
	}
		
}
