/*
 * Base class for bug report modules. It holds the application context and reads the run mode from
 * it; BugReport sets that mode to MODULE_CLIENT. compareTo orders modules by getOrder, so sorting
 * a plugin list ranks them in ascending order.
 */
package no.dravivio.client.appl.bugreport;

import no.dravivio.client.gui.ApplicationContext;

public abstract class BugAdapter implements BugModule, Comparable
{
    public static String MODULE_MODE = "MODULE_MODE";
    public static int MODULE_CLIENT = 1;
    public static int MODULE_SERVER = 2;
    public static int MODULE_SERVER_NOGUI = 3;
    
    protected ApplicationContext applicationContext;
    
    public void setApplicationContext(ApplicationContext ac)
    {
        this.applicationContext = ac;
    }

	public int compareTo(Object o1)
	{
	    return new Integer(getOrder()).compareTo(new Integer(((BugAdapter)o1).getOrder()));
	}
	
	public int getMode()
	{
	    // Throws if MODULE_MODE was never added to the context, since a null cannot be unboxed, or
	    // if it holds a non-Integer.
	    return ((Integer)applicationContext.get(MODULE_MODE)).intValue();
	}
	
	public boolean isMode(int testMode)
	{
	    int mode = getMode();
	    return mode == testMode;
	}
    
    public void initPlugin()
    {
        // override
    }
    
}
