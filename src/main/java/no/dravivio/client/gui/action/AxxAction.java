package no.dravivio.client.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IPlugin;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * This is a generic action item.
 * <p>
 * It is also possible to attach a worker thread to an action item. If this is
 * done, the action is said to run in an operation.
 */
public abstract class AxxAction 
	extends AbstractAction
	implements ICommand, IPlugin
{
	/**
	 * When true, every action runs through the operation thread instead of the calling thread.
	 */
	public static boolean threadedExecution = false;
	
	private static Logger log = Logger.getLogger();
	
	// Property keys used in AbstractAction
	public static final String ACTION_ID = "ID";
	public static final String SMALL_ICON_FILE = "SmallIconFile";
	
	/** The application context, holding a reference to a DesktopWindow instance
	 * and other data. */
    protected ApplicationContext appContext;		
    
    private String featureDependency = null;
    public static String guestUserFeature = TranslationManager.getInstance().getString("$GUEST_USER_FEATURE");    
	
    /**
     * Default constructor, using the simple class name as id and name.
     */
    public AxxAction() {
    	// For a class named "a.b.OpenAction" the id and the name both become "OpenAction".
    	String id = this.getClass().getName();
    	int idx = id.lastIndexOf('.');
    	id = id.substring(idx+1);
    	_init(id, id, null, null, null, (char)0);
    	putValue(NAME, id);
    }
	
	/**
	 * Constructor.
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param iconFileName The filename of the action icon or null if no icon.
	 * @param description The description of what the action does.
	 * @param accelerator The keyboard short cut, or null if no short cut.
	 * @param mnemonic The keyboard mnemonic, or 0 if no mnemonic
	 */
	public AxxAction(
			String id, String name, String iconFileName, String description, String accelerator,
			char mnemonic) 
	{
		// Names that start with "$" are resource keys and are translated; all other names are used
		// as they are.
		super(
				((name != null && name.startsWith("$"))
				 ? TranslationManager.getInstance().getString(name)
				 : name),
				(iconFileName == null ? null : ResourceService.getInstance().getImage(iconFileName)));
		_init(id, name, iconFileName, description, accelerator, mnemonic);
	}
	
	/**
	 * Constructor.
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param iconFileName The filename of the action icon or null if no icon.
	 * @param description The description of what the action does.
	 * @param accelerator The keyboard short cut, or null if no short cut.
	 * @param mnemonic The symbol for the keyboard mnemonic.
	 */
	public AxxAction(
			String id, String name, String iconFileName, String description, String accelerator,
			String mnemonic) 
	{
		this(id, name, iconFileName, description, accelerator, getMnemonic(mnemonic));
	}
	
	/**
	 * Constructor.
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param description The description of what the action does.
	 * @param accelerator The keyboard short cut, or null if no short cut.
	 * @param mnemonic The keyboard mnemonic, or 0 if no mnemonic
	 */
	public AxxAction(
			String id, String name, String description, String accelerator, char mnemonic) 
	{
		this(id, name, null, description, accelerator, mnemonic);
	}
	
	/**
	 * Constructor.
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param description The description of what the action does.
	 */
	public AxxAction(String id, String name, String description)  {
		this(id, name, null, description, null, (char)0);			
	}
	
	/**
	 * Constructor.
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param description The description of what the action does.
	 * @param mnemonic The keyboard mnemonic, or 0 if no mnemonic.
	 */
	public AxxAction(String id, String name, String description, char mnemonic)  {
		this(id, name, null, description, null, mnemonic);			
	}
	

	/**
	 * Actual initialization.
	 * @param id The id of an instance.
	 * @param name The name of the action.
	 * @param iconFileName The filename of the action icon or null if no icon.
	 * @param description The description of what the action does.
	 * @param accelerator The keyboard short cut, or null if no short cut.
	 * @param mnemonic The keyboard mnemonic, or 0 if no mnemonic
	 */
	private void _init(
			String id, String name, String iconFileName, String description, String accelerator,
			char mnemonic) 
	{
		if (accelerator != null && accelerator.length() > 0) {
			putValue(ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(
							TranslationManager.getInstance().getString(accelerator)));
		}
		// A mnemonic of 0 means none and leaves MNEMONIC_KEY unset.
		if (mnemonic > 0) {
			setMnemonic(mnemonic);
		}
		if (id != null) {
			setId(id);
		}
		if (iconFileName != null) {
			putValue(SMALL_ICON_FILE, iconFileName);
		}
		if (description != null) {
			TranslationManager trsmgr = TranslationManager.getInstance();
			putValue(
					LONG_DESCRIPTION,
					trsmgr != null ? TranslationManager.getInstance().getString(description)
							: description);
		}
	}

	/**
	 * Only the listed keys are copied; the target keeps any other values it already holds.
	 */
	public void copyTo(AxxAction target) {
		// shallow copy of the action values into the target
		target.putValue(ACTION_ID, getValue(ACTION_ID));
		target.putValue(NAME, getValue(NAME));
		target.putValue(SMALL_ICON, getValue(SMALL_ICON));
		target.putValue(LONG_DESCRIPTION, getValue(LONG_DESCRIPTION));
		target.putValue(ACCELERATOR_KEY, getValue(ACCELERATOR_KEY));
		target.putValue(SHORT_DESCRIPTION, getValue(SHORT_DESCRIPTION));
		target.putValue(MNEMONIC_KEY, getValue(MNEMONIC_KEY));
		target.putValue(SMALL_ICON_FILE, getValue(SMALL_ICON_FILE));
	}
	
	/**
	 * Get the mnemonic for a resource symbol.
	 * @param mnemonic A mnemonic symbol (non-translated).
	 * @return The translated mnemonic symbol.
	 */
	public static char getMnemonic(String mnemonic) {
		mnemonic = TranslationManager.getInstance().getString(mnemonic);
		// An empty or missing translation gives a space as the mnemonic.
		return mnemonic != null && mnemonic.length() > 0 ? mnemonic.charAt(0)
				: ' ';
	}
	
	/**
	 * Sets a mnemonic for the action.
	 * @param mnemonic
	 */
	public void setMnemonic(char mnemonic)  {
		putValue(MNEMONIC_KEY, new Integer(mnemonic));
	}
	
	/**
	 * Sets a mnemonic for the action.
	 * @param mnemonic The resource name of the mnemonic.
	 */
	public void setMnemonic(String mnemonic) {
		mnemonic = TranslationManager.getInstance().getString(mnemonic);
		// This throws if the translation is empty.
		setMnemonic(mnemonic.charAt(0));
	}
	
	/**
	 * Initializes the action for use in a menu item
	 * @param item
	 */
	public void init(JMenuItem item) {
		KeyStroke key = (KeyStroke) getValue(ACCELERATOR_KEY);
		item.setAccelerator(key);
	}
	
	/**
	 * Sets the action id
	 * @param id
	 */
	public void setId(String id) {
		putValue(ACTION_ID, id);
	}
	
	/**
	 * Returns the action id
	 * @return The action id.
	 */
	public String getId() {
		return(String) getValue(ACTION_ID);
	}
	
	
	/**
	 * Sets the action name
	 * @param name The name of the action.
	 */
	public void setName(String name) {
		putValue(NAME, TranslationManager.getInstance().getString(name));
	}
	
	/**
	 * Returns the name of the action
	 * @return The name of the action
	 */
	public String getName() {
		return(String) getValue(NAME);
	}
	
	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}
	
	
	/**
	 * Sets the description of the action. The description will be translated
	 * if a translation manager is available.
	 * @param description The description of the action
	 */
	public void setDescription(String description) {
		TranslationManager trsmgr = TranslationManager.getInstance();
		putValue(
				LONG_DESCRIPTION,
				trsmgr != null ? trsmgr.getString(description) : description);
	}
	
	/**
	 * The description of the action.
	 * @return The description of the action.
	 */
	public String getDescription() {
		return (String) getValue(LONG_DESCRIPTION);
	}
	
	/**
	 * Sets the file name of the action icon.
	 * @param iconFileName A file name for the icon
	 * 
	 */
	public void setIconFileName(String iconFileName) {
		putValue(SMALL_ICON_FILE, iconFileName);
		
		Icon icon = ResourceService.getInstance().getImage(iconFileName);
		putValue(SMALL_ICON, icon);
	}
	
	/**
	 * Returns the file name of the action icon.
	 * @return The icon file name
	 */
	public String getIconFileName() {
		return (String) getValue(SMALL_ICON_FILE);
	}

	/**
	 * The parameter object comes from the first public nested AxxParam subclass; it must be static
	 * with a no-argument constructor, or null is returned after the error is reported.
	 */
	public AxxParam getParamData() {
		Class[] inner = this.getClass().getClasses();
		if (inner != null) {
			for (int i = 0; i < inner.length; i++) {
				if (AxxParam.class.isAssignableFrom(inner[i])) {
					try {
						return (AxxParam) inner[i].newInstance();
					} catch (Exception ex) {
						appContext.error("Unable to create parameter instance (must be static inner class) !", ex);
					}
				}
			}
		}
		return null;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (threadedExecution) {
			executeInThread(getParamData());
		} else {
			defaultExecute(getParamData(), appContext);
		}
	}
	
	private AxxResult defaultExecute(AxxParam param, ApplicationContext appContext) {
		try {		
			return execute(param);		
		} catch (Exception ex) {
			// During window closing, failures are swallowed and reported as OK, so no dialog opens
			// on a closing desktop.
			if (!Desktop.getInstance().windowClosingCalled) {
				String error = getId() + " action failed!";

				if (appContext != null) {
					appContext.error(error, ex);
					DesktopWindow dw = appContext.getDesktopWindow();
					if (dw != null) {
						// The error dialog goes to the context's window when there is one,
						// otherwise to the desktop.
						dw.showErrorDialog(error);
					} else if (Desktop.getInstance() != null) {
						Desktop.getInstance().showErrorDialog(error);
					}
				} else {
					log.warn(error, ex);
				}
				return ERROR;
			} else {
				return OK;
			}
		}
	}
	
	/**
	 * Threaded runs call this instead of execute, so subclasses used with threaded execution must
	 * override it.
	 */
	protected AxxResult threadExecute(AxxParam param, ApplicationContext appContext) {
		// override this when not using execute(params)
		return ERROR;
	}
	
	/**
	 * 
	 * @return  ApplicationContext 
	 */
	public ApplicationContext getApplicationContext() {
		return appContext;
	}
	
	/**
	 *
	 * @param applicationContext The applicationContext to set.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.appContext = applicationContext;
	}	
    
	/**
	 * Returns the plug-in id
	 * @return The plugin id
	 */
    public String getPluginId() {
        return getId();
    }

	/**
	 * Returns the plug-in bindings
	 * @return Always null
	 */
    public Class[] getPluginBindings() {
        return null;
    }

	/**
	 * Returns the plug-in version
	 * @return The plugin version
	 */
    public String getPluginVersion() {
        return "1.0";
    }
    
	/**
	 * Called after a new plugin instance has been added.
	 */
    public void initPlugin() {        
    }
	
    
	public String getFeatureDependency() {
		return featureDependency;
	}
    
	public void setFeatureDependency(String featureDependency) {
		this.featureDependency = featureDependency;
		evaluateGuestUserStatus();
	}
    
    /**
     * Applies the feature configuration to this action if it depends on the
     * guest user feature and that feature is enabled.
     * @return true if the action depends on the guest user feature
     */
    public boolean evaluateGuestUserStatus() {
    	// Only dependencies containing "!" followed by the guest user feature name take part in
    	// the guest user check.
    	if ( featureDependency != null && featureDependency.indexOf("!" + guestUserFeature) > -1  ) {
    		MOID equipmentID = (MOID) Env.getInstance().getObject(
    				"EQUIPMENT.MOID");
    
    		MgtUtil util = MgtUtil.getInstance();
    		if ( util!=null && util.getMgtService().getFeature(equipmentID, guestUserFeature).isEnabled() ) {
    			ConfigUtils.processFeature(this);
    		} 				
    	    return true;
    	}
    	return false;
    }        
    
    /**
     * Queues the action on the operation thread, or runs it directly if no
     * operation thread is available.
     * @param param
     */
	public void executeInThread(AxxParam param) {
		OpThread thread = null;
		// On an operation thread the action runs directly, so queuing it would not wait behind
		// itself.
		if (!(Thread.currentThread() instanceof OpThread)) {
			ApplicationContext threadAppContext = appContext;
			
			if (threadAppContext != null) {
				thread = threadAppContext
						.get(OpThread.class);
			}
			
			// Without a thread in the action's own context, the desktop's context and thread are
			// used, and the status is then shown there.
			if (thread == null && Desktop.getInstance() != null) {
				threadAppContext = Desktop.getInstance().getApplicationContext();
				thread = threadAppContext
						.get(OpThread.class);
			}
			
			if (thread != null) {
				thread.addOp(new ExecuteOperation(param, threadAppContext));
				return;
			}
		}

		// When no operation thread is found, the action runs synchronously on the caller's thread.
		threadExecute(param, appContext);
	}
	
	/** Util class that implements the Operation (worker thread) functions. */
	public class ExecuteOperation extends Operation {
		
		private AxxParam param;
		private ApplicationContext context;
		
		/**
		 * Constructor.
		 * @param param
		 * @param context
		 */
		ExecuteOperation(AxxParam param, ApplicationContext context) {			
			this.param = param;
			this.context = context;
		}
		
		public Object execute() {
			// A progress of -2 is set before the run, and 100 marks it as done afterwards.
			context.setStatusProgress(-2);
			String text = AxxAction.this.getDescription();
			if (text == null) {
				text = "Executing: " + AxxAction.this.getId();
			}
			context.setStatusText(text);
			
			// If threadExecute throws, the status text and progress are not reset.
			AxxResult res = AxxAction.this.threadExecute(param, context);
			context.setStatusProgress(100); // Indicate done
			context.setStatusText(null);
			
			return res;
		}
	}
	
	public boolean isAuthorized(AxxParam param) {
	return true;
	}		
}
