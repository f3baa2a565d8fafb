package no.dravivio.client.appl.objectviewer.views;

import no.dravivio.client.appl.objectviewer.IObjectView;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Env;

/**
 * This is a base class for all {@link IObjectView}s needing
 * a reference to the application.
 */
public abstract class AbstractView implements IObjectView
{
	/**
	 * Set once by the constructor and used by StatusRunnable and the subclasses to drive actions,
	 * status and dialogs.
	 */
	protected ApplicationContext appContext;
	/**
	 * Holds the last address passed to handleAddress; stays null until the first call.
	 */
	protected Address address;

	/**
	 * Help class to show progress status while loading objects or tables.
	 */
	protected class StatusRunnable implements Runnable
	{
		private int value;
			
		/**
		 * Constructor.
		 *
		 * @param value The value to set as the current progress
		 */
		public StatusRunnable(int value)
		{
			this.value = value;
		}
			
		/**
		 * Set the current progress.
		 */
		public void run()
		{
			// Posted through SwingUtilities so the progress bar is only touched on the event
			// thread.
			appContext.setStatusProgress(value);
		}
	}	
	
	/**
	 * Constructor.
	 */
	public AbstractView(ApplicationContext appContext)
	{
		this.appContext = appContext;
	}
	
	/**
	 * Default implementation that doesn't store any data.
	 *
	 * @return A new empty <code>Env</code> instance
	 */
	public Env getConfig()
	{
		return new Env();
	}
	
	/**
	 * Default implementation that doesn't store any info.
	 *
	 * @param env Config data
	 */
	public void setConfig(Env env)
	{
	}
	
	/**
	 * Returns true if the current thread has been cancelled.
	 */
	protected boolean isCancelled()
	{
		Thread currentThread = Thread.currentThread();
		// Cancellation is only known for AppThread workers; any other thread, including the event
		// thread, is never treated as cancelled.
		if(currentThread instanceof AppThread)
			return ((AppThread)currentThread).getCurrentOperation().isCancelled();
		else
			return false;
	}
	
	/**
	 * Callback called when the view is about to become visible.
	 */
	public void viewWillBecomeVisible()
	{
	}
	/**
	 * Callback called when the view is about to become invisible.
	 */
	public void viewWillBecomeInvisible()
	{
	}
	
	/**
	 * Callback called to let the view handle a new address.
	 * 
	 * @param address The address this view will show
	 */
	public void handleAddress(Address address)
	{
		this.address = address;
	}
	
	/**
	 * Returns true if this view has been edited.
	 *
	 * @return true if this view has been edited, otherwise false
	 */
	public boolean isEdited()
	{
		return false;
	}

	/**
	 * Saves the changes done by the view.
	 */
	public void save()
	{
	}
}
