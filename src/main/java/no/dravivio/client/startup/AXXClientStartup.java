/*
 * Drives client logon and desktop startup. As a JAAS CallbackHandler, handle turns a login's
 * callbacks into input components and warnings, then shows or refreshes a LogonDialog built on the
 * Swing thread. It then blocks until the user acts, and ilogonCallback checks required fields and
 * copies the entered values back into the callbacks. After login, runDesktop creates the client
 * services, resolves the system root object, launches the Desktop application and disposes the
 * logon dialog. Once the dialog exists, it replaces the initial status sink.
 */
package no.dravivio.client.startup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ILogonCallback;
import no.dravivio.client.gui.IStatus;
import no.dravivio.client.gui.InfoDialog;
import no.dravivio.client.gui.LogonDialog;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.SplashScreen;
import no.dravivio.client.gui.bookmark.BookmarkManager;
import no.dravivio.client.gui.help.HelpManager;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.msg.AxxException;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.util.SystemUtils;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.AxxLoginMismatchException;
import no.dravivio.mgt.security.DialogTextOutputCallback;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.ObjectCallback;
import no.dravivio.mgt.security.RequiredNameCallback;
import no.dravivio.mgt.security.RequiredPasswordCallback;
import no.dravivio.mgt.security.ServerInstanceCallback;

public class AXXClientStartup implements CallbackHandler, ICleanUp {
	private static Logger log = Logger.getLogger("client.startup.AXXClientStartup");

	private String desktopId;

	private String rootClass;

	private LogonDialog logonDialog;

	/**
	 * Holds the last action returned by the dialog's waitOnAction in handle.
	 */
	private int logonAction;

	/**
	 * Status messages go here until handle creates the logon dialog, which then takes over.
	 */
	private IStatus status = IStatus.systemOutStatus;

	public AXXClientStartup(ServiceProperties props) {
		// Both values default to "AXXTMN". desktopId must be assigned before initSystemName, which
		// builds keys from it.
		desktopId = props.getProperty("desktop", "AXXTMN");
		rootClass = props.getProperty("systemroot.classname", "AXXTMN");

		initSystemName(desktopId, "1.2");
	}

	public IStatus getStatus() {
		return status;
	}

	public LogonDialog getLogonDialog() {
		return logonDialog;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		OrderedMap comps = new OrderedMap();

		// Stays true only while no callback needs user input. It decides whether the dialog is
		// just shown, or is reinitialised and waited on.
		boolean onlyOutput = true;

		Map warnings = new HashMap();

		for (int i = 0; i < callbacks.length; i++) {

			// Tested before TextOutputCallback, so these callbacks are gathered as dialog warnings
			// keyed by name rather than becoming status text. A repeated name keeps only its last
			// message.
			if (callbacks[i] instanceof DialogTextOutputCallback) {
				DialogTextOutputCallback dtoc = (DialogTextOutputCallback) callbacks[i];

				String name = dtoc.getName();
				String msg = dtoc.getMessage();

				warnings.put(name, msg);
			} else if (callbacks[i] instanceof TextOutputCallback) {
				TextOutputCallback toc = (TextOutputCallback) callbacks[i];

				// Messages go to the current status sink, with a WARNING or ERROR prefix where it
				// applies. Any other message type aborts with IOException.
				switch (toc.getMessageType()) {
				case TextOutputCallback.INFORMATION:
					status.setStatusText(toc.getMessage());
					break;
				case TextOutputCallback.WARNING:
					status.setStatusText("WARNING: " + toc.getMessage());
					break;
				case TextOutputCallback.ERROR:
					status.setStatusText("ERROR: " + toc.getMessage());
					break;
				default:
					throw new IOException("Unsupported message type: " + toc.getMessageType());
				}
			} else if (callbacks[i] instanceof ServerInstanceCallback) {
				onlyOutput = false;
				NameCallback nc = (NameCallback) callbacks[i];
				JTextField comp = new JTextFieldCallback(nc, true);
				String host = nc.getDefaultName();
				if (host == null)
					host = "localhost";
				comp.setText(host);
				comps.put(nc.getPrompt(), comp);
			} else if (callbacks[i] instanceof NameChoiceCallback) {
				onlyOutput = false;
				NameChoiceCallback nc = (NameChoiceCallback) callbacks[i];
				JComboBox comp = new JComboBoxCallback(nc, true);
				comps.put(nc.getPrompt(), comp);
			} else if (callbacks[i] instanceof NameCallback) {
				onlyOutput = false;
				NameCallback nc = (NameCallback) callbacks[i];
				// A field is required only when its callback is a RequiredNameCallback. The same
				// rule holds for passwords with RequiredPasswordCallback.
				boolean required = nc instanceof RequiredNameCallback;
				JTextField comp = new JTextFieldCallback(nc, required);
				comps.put(nc.getPrompt(), comp);
			} else if (callbacks[i] instanceof PasswordCallback) {
				onlyOutput = false;
				PasswordCallback pc = (PasswordCallback) callbacks[i];
				boolean required = pc instanceof RequiredPasswordCallback;
				JPasswordField comp = new JPasswordFieldCallback(pc, required);
				comps.put(pc.getPrompt(), comp);
			} else if (callbacks[i] instanceof ObjectCallback) {
				onlyOutput = false;
				ObjectCallback oc = (ObjectCallback) callbacks[i];
				// Supplies an object instead of asking the user: the message service or a new
				// FocusImpl, depending on the wanted class. Any other class is unsupported. No
				// component is added, so this callback alone shows no dialog.
				Class clazz = oc.getWantedClass();
				if (clazz.equals(CallbackObject.class)) {
					oc.setObject(MessageService.getInstance());
				} else if (clazz.equals(Focus.class)) {
					oc.setObject(new FocusImpl());
				} else {
					throw new UnsupportedCallbackException(callbacks[i], "Unrecognized ObjectCallback");
				}
			} else {
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}
		}

		// Output or object callbacks with no warnings skip the dialog entirely. A live dialog is
		// reused and, when there are inputs, rebuilt with the new components; otherwise a new
		// dialog is built.
		if ((!comps.isEmpty()) || (!warnings.isEmpty())) {

			if (logonDialog != null && !logonDialog.isDisposed()) {
				if (onlyOutput == false) {
					logonDialog.reinit(comps);
				}
			} else {

				final boolean finalOnlyOutput = onlyOutput;
				try {
					// invokeAndWait builds the dialog on the Swing event thread and blocks until
					// it is ready. This sets logonDialog and status before the warnings and the
					// wait below use them.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							logonDialog = new LogonDialog(comps, ilogonCallback, finalOnlyOutput);
							logonDialog.setFrameType("frame");
							// Closing the logon window exits the program until logonSuccess or
							// startDesktop switches it to dispose.
							logonDialog.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);
							logonDialog.initUI();

							try {
								logonDialog.initConfig();
							} catch (Exception e) {
								log.error("failed initConfig on logon", e);
							}

							status = logonDialog;

							logonDialog.setVisible(true);

							SplashScreen.setComponent(logonDialog);
						}
					});
				} catch (Exception e) {
					log.error("Logon dialog creation failed!", e);
				}
			}

			Iterator iter = warnings.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				displayWarning((String) entry.getKey(), (String) entry.getValue());
			}

			if (onlyOutput == false) {
				// Blocks until the user acts. Cancel becomes an IOException that ends this login
				// attempt.
				logonAction = logonDialog.waitOnAction();
				// 2 is the cancel action of the logon dialog
				if (logonAction == LogonDialog.CANCEL) {
					throw new IOException("Login canceled");
				}
			}
		}
	}

	public int getLogonAction() {
		return logonAction;
	}

	/**
	 * Without a dialog, only a login mismatch asks the user, and the method returns true when Yes
	 * is chosen. Other failures return false.
	 */
	public boolean logonFailed(String error, Exception ex) {
		if (logonDialog != null) {
			return logonDialog.logonFailed(error, ex);
		} else if (ex instanceof AxxLoginMismatchException) {
			int result = JOptionPane.showConfirmDialog(new JLabel(), error, "Logon Warning",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			return result == JOptionPane.YES_OPTION ? true : false;
		}
		return false;
	}

	public void displayWarning(String header, String msg) {
		logonDialog.displayWarning(header, msg);
	}

	public void runDesktop(Subject sub) {
		status.setStatusText("$LogonDialog.STARTING_DESKTOP");

		// MgtUtil is created before initSystemRoot, which queries its management service.
		MgtUtil.create();
		HelpManager.create();

		ActiveUser activeUser = new ActiveUser();
		ApplicationManager.getInstance().addContext("user", activeUser);

		// The subject is attached to the active user only when it carries a UserPrincipal.
		// Otherwise the user context stays registered without a subject.
		if (SubjectUtil.getPrincipal(sub, UserPrincipal.class) != null) {
			activeUser.setSubject(sub);

			UserMgtUtil.getInstance().setActiveUser(activeUser);

			activeUser.initEnvironment();
		}

		try {
			// With the default root class this queries no.dravivio.im.AXXTMN. A missing root is
			// logged, and startup goes on.
			initSystemRoot("no.dravivio.im." + rootClass);
		} catch (Exception e) {
			log.error("Failed init system root", e);
		}

		BookmarkManager.create();

		startDesktop();

		if (logonDialog != null) {
			logonDialog.dispose();
		}
	}

	private void startDesktop() {
		// Table configuration is read on the calling thread before the desktop is built on the
		// Swing thread. Because of invokeAndWait, this method returns only after the desktop setup
		// has finished or failed.
		TableManager.getInstance().readConfig();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Desktop desktop = (Desktop) ApplicationManager.getInstance().runApplication("Desktop",
						"Desktop", null);

					desktop.setDefaultCloseOperation(DesktopWindow.EXIT_ON_CLOSE);

					SplashScreen.setComponent(desktop);

					// Dialogs of the System and Mgt contexts are parented to the desktop's content
					// pane.
					ApplicationContext sysAC = ApplicationManager.getInstance().getApplicationContext(
						"System");
					sysAC.setDialogParent(desktop.getContentPane());
					ApplicationContext mgtAC = ApplicationManager.getInstance().getApplicationContext("Mgt");
					mgtAC.setDialogParent(desktop.getContentPane());

					try {
						// When a PID command-line property is given, that process is ended with
						// the Windows taskkill command. For example, PID 4242 runs "taskkill.exe
						// /F /PID 4242".
						String pid = ApplicationRunner.getCommandLineProperties().getProperty("PID");

						if (pid != null) {
							log.debug("The desktop will kill the process with id " + pid);
							String result = SystemUtils.exec("taskkill.exe /F /PID " + pid);
							log.debug("The process killed result is:" + result);
						}
					} catch (IOException e) {
						log.error("The desktop killing launcher's process failed.", e);
					}

					// From here on, closing the logon dialog only disposes it instead of exiting.
					if (logonDialog != null)
						logonDialog.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);

					InfoDialog.show("Readme", Client.startupId + "_README.TXT", true, desktop);
				}
			});
		} catch (Exception e) {
			// An exception thrown while building the desktop reaches here through invokeAndWait.
			// It is dumped to a file, and the file's path is added to the error dialog when
			// writing succeeded.
			String message = "Exception caught during desktop startup:" + e.getMessage();
			String fileName = dumpToFile(e);
			if (fileName != null) {
				message += "\n\nCheck file " + fileName + " for details";
			}
			JOptionPane.showMessageDialog(null, message, "Exeption during startup",
				JOptionPane.ERROR_MESSAGE);
			log.error("Unable to start desktop!", e);
		}
	}

	private String dumpToFile(Exception e) {
		try {
			// The file goes to the working directory and is named with the current time in
			// milliseconds, so each failure usually gets its own file. The method returns null if
			// the file cannot be created.
			File file = new File("DesktopDump_" + System.currentTimeMillis() + ".txt");
			e.printStackTrace(new PrintStream(file));
			return file.getAbsolutePath();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return null;
		}
	}

	private void initSystemName(String name, String version) {
		// With desktopId "AXXTMN" this sets SYSTEM.NAME and AXXTMN.NAME to "AXXTMN", and
		// AXXTMN.VERSION to "1.2".
		Env.getInstance().set("SYSTEM.NAME", name);
		Env.getInstance().set(desktopId + ".NAME", name);
		Env.getInstance().set(desktopId + ".VERSION", version);
	}

	private void initSystemRoot(String systemRootClass) throws Exception {
		// The MOID is a query template for the class in the DBResource resource, and the first
		// match found is used as the root.
		MOID rootMoid = new MOID(systemRootClass, null, new RID("DBResource"));

		MOIDList list = MgtUtil.getInstance().getMgtService().queryMBeans(rootMoid);

		if (list != null && list.size() > 0) {
			rootMoid = list.get(0);

			if (log.isDebugEnabled()) {
				log.debug("Using root object: " + rootMoid);
			}

			Env.getInstance().set("TREE.ROOT", rootMoid);

			if (log.isDebugEnabled())
				log.debug(desktopId + " will use root: " + rootMoid);

			// The root is also stored under its simple class name: no.dravivio.im.AXXTMN gives
			// TREE.AXXTMN. A name without a dot is used whole, since lastIndexOf returns -1.
			String cName = rootMoid.getClassname();
			int lastDot = cName.lastIndexOf('.');
			cName = cName.substring(lastDot + 1);

			Env.getInstance().set("TREE." + cName, rootMoid);

			String systemName = Env.getInstance().getString("SYSTEM.NAME");
			Env.getInstance().set("TREE." + systemName, rootMoid);
		} else {
			rootMoid = null;

			// No match, or a null list, fails the lookup. runDesktop logs this and continues.
			throw new AxxException("Unable to find system root: " + systemRootClass);
		}
	}

	/**
	 * Contract between the input components placed in the logon dialog and ilogonCallback.
	 * ilogonCallback uses isRequired and hasData in canLogon, and updateCallback in logon.
	 */
	private interface CallbackComponent {
		void updateCallback();

		boolean isRequired();

		boolean hasData();
	}

	private static class JTextFieldCallback extends JTextField implements CallbackComponent {
		private NameCallback callback;

		private boolean required;

		public JTextFieldCallback(NameCallback callback, boolean required) {
			this.callback = callback;
			this.required = required;
			// The component is named after the prompt, the same string used as its key in the
			// component map.
			this.setName(callback.getPrompt());
			setCallback(callback);
		}

		public void setCallback(NameCallback callback) {
			String defaultName = callback.getDefaultName();
			if (defaultName == null)
				defaultName = "";
			setText(defaultName);
			this.callback = callback;
		}

		public void updateCallback() {
			String text = getText();
			// Empty text leaves the callback's name untouched rather than setting an empty string.
			if (!"".equals(text)) {
				callback.setName(text);
			}
		}

		public boolean isRequired() {
			return required;
		}

		public boolean hasData() {
			return !"".equals(getText());
		}
	}

	private static class JPasswordFieldCallback extends JPasswordField implements CallbackComponent {
		private PasswordCallback callback;

		private boolean required;

		public JPasswordFieldCallback(PasswordCallback callback, boolean required) {
			this.callback = callback;
			this.required = required;
			this.setName(callback.getPrompt());
		}

		public void updateCallback() {
			// The entered characters are passed to the callback on each logon, and an empty field
			// sets an empty password.
			callback.setPassword(this.getPassword());
		}

		public boolean isRequired() {
			return required;
		}

		public boolean hasData() {
			return getPassword().length > 0;
		}
	}

	private static class JComboBoxCallback extends JComboBox implements CallbackComponent {
		private NameChoiceCallback callback;

		private boolean required;

		public JComboBoxCallback(NameChoiceCallback callback, boolean isRequired) {
			// The list is seeded with the callback's choices and made editable, so the user may
			// type a value that is not in the list. A default name, if any, is preselected.
			super(callback.getChoices().toArray());
			setEditable(true);
			String defVal = callback.getDefaultName();
			if (defVal != null)
				setSelectedItem(defVal);
			this.required = isRequired;
			this.callback = callback;
		}

		public boolean hasData() {
			// The box counts as empty only when both the editor text and the selection are empty.
			String editorItem = (String) getEditor().getItem();
			Object selectedItem = getSelectedItem();
			String chosen = "";
			if (selectedItem != null)
				chosen = selectedItem.toString();
			return !("".equals(editorItem) && "".equals(chosen));
		}

		public boolean isRequired() {
			return required;
		}

		public void updateCallback() {
			// The editor text, whether typed or selected, becomes the callback's name.
			String editorItem = (String) getEditor().getItem();
			callback.setName(editorItem);
		}
	}

	private ILogonCallback ilogonCallback = new ILogonCallback() {

		// Does nothing. Cancellation reaches handle through waitOnAction returning CANCEL.
		public void cancelLogon() {
		}

		// Returns true when every required component has data. Values that are not
		// CallbackComponents are ignored, and an empty map gives true.
		public boolean canLogon(Map logonComponents) {
			Iterator iter = logonComponents.values().iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof CallbackComponent) {
					CallbackComponent comp = (CallbackComponent) o;
					if (comp.isRequired() && !comp.hasData()) {
						return false;
					}
				}
			}
			return true;
		}

		// Copies each component's value into its JAAS callback and does nothing else.
		public void logon(Map logonComponents, IStatus status) throws Exception {
			Iterator iter = logonComponents.values().iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof CallbackComponent) {
					CallbackComponent comp = (CallbackComponent) o;
					comp.updateCallback();
				}
			}
		}
	};

	public void cleanUp() {
		// Hides and disposes the logon dialog only if one is still live.
		if (logonDialog != null && !logonDialog.isDisposed()) {
			logonDialog.setVisible(false);
			logonDialog.dispose();
		}
	}

	public void logonSuccess() {
		// Switches the dialog to dispose on close, so closing it no longer exits the program.
		if (logonDialog != null)
			logonDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
}
