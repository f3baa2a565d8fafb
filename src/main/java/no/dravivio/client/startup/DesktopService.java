/*
 * Drives client startup. It chooses a desktop id, checks the Java version and subscribes to
 * logging notifications, then loops over JAAS login attempts until the desktop has run to
 * completion or the process exits. Each pass creates a LoginContext for the profile name with an
 * AXXClientStartup, and runs the pre-login and pre-desktop plugin code around login(). It then
 * checks for a license, warns on a server version mismatch, calls super.startup() and blocks in
 * runDesktop. Failures go to handleStartupException, which uses the exception type and the user's
 * logon action to choose between retrying, restarting the launcher, and logging out and exiting.
 * The done flag, shared by both methods, ends the loop.
 */
package no.dravivio.client.startup;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.ClientUtil;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.LogonDialog;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.SplashScreen;
import no.dravivio.client.util.LauncherUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.build.Release;
import no.dravivio.common.lm.LicenseUtil;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.common.util.SystemUtils;
import no.dravivio.coreim.sysmgt.TMNSystem;
import no.dravivio.coreim.sysmgt.TMNSystemMBean;
import no.dravivio.mgt.IStartupCodeExecutionPlugin;
import no.dravivio.mgt.LaunchUtil;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.log.LoggingNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.security.AxxLoginException;
import no.dravivio.mgt.security.AxxLoginFatalException;
import no.dravivio.mgt.security.AxxLoginMismatchException;

/**
 * The <code>DesktopService</code> controls the main runtime of the application. The GUI application depends on the Desktop services
 * which will stand for startup, login, typically set scope, as well as shutdown and logout.
 */
public class DesktopService extends DefaultBaseService {
    private static Logger log = Logger.getLogger();

    /**
     * Replaced on every login attempt and null before the first. logout() catches any exception,
     * so calling it with a null context only yields a debug log entry.
     */
    protected LoginContext loginContext = null;
    /**
     * True only while startup() is running, including during the login loop and runDesktop.
     */
    private boolean isStartingUp = false;

    /**
     * Ends the login loop; set once runDesktop returns, and on the exit paths of
     * handleStartupException.
     */
    private boolean done = false;

    /**
     * Hands the craft's own log lines (logging notifications, type 23, which the NotifAppender of
     * log4j.properties posts to the NotificationHandler) to the message service of the user, on
     * the event thread, as a remote client's connector factory does with the server's.
     */
    private NotificationListener logFeed;

    public boolean isStartingUp() {
        return isStartingUp;
    }

    /**
     * Restore previous or default scope.
     */
    public void setScope() {

        // An explicit context/view pair from the command line takes precedence. Otherwise the
        // "target" element is selected, or the default root when no target is given.
        boolean selectionDone = false;

        ServiceProperties props = (ServiceProperties) getProperties();
        ServiceProfile profile = props.getServiceProfile();
        Properties cmdLine = profile.getApplicationProfile().getCommandLineProperties();
        String ne = cmdLine.getProperty("target");
        String al = cmdLine.getProperty("al");
        String context = cmdLine.getProperty("context");
        String view = cmdLine.getProperty("view");

        if (ClientUtil.setContextAndView(context, view)) {
            selectionDone = true;
        }

        if (!selectionDone) {
            if (ne != null) {
                ClientUtil.selectTarget(ne, null);
            } else {
                ClientUtil.selectDefaultRoot();
            }
        }

        // Applied whether or not the context/view selection succeeded, as soon as either a target
        // or an "al" value was given.
        if ((ne != null) || (al != null)) {
            ClientUtil.setScopeAndAlarm(ne, al);
        }
    }

    /**
     * Blocks the calling thread through login and the whole desktop session, and returns only when
     * done is set.
     */
    public void startup() {
        isStartingUp = true;
        ServiceProperties props = (ServiceProperties) getProperties();
        ServiceProfile profile = props.getServiceProfile();
        String profileName = profile.getName();
        // Reset so that a second call to startup runs the login loop again.
        done = false;

        // Resolution order is the "desktop" property, then "DesktopService.desktop", then
        // "AXXTMN". For example, with only DesktopService.desktop=X, startupId becomes X and
        // "desktop" is set to X, which is what the launcher restart in handleStartupException
        // reads later.
        String startupId = props.getProperty("desktop");
        if (startupId == null) {
            startupId = props.getProperty("DesktopService.desktop");
            props.setProperty("desktop", startupId);
        }
        if (startupId == null) {
            startupId = "AXXTMN";
        }
        Client.startupId = startupId;

        // Perform client initialization
        ClientUtil.preInit();

        // Check JRE version
        JRECheck();

        // Create user context
        new DefaultUserContext("system", MessageService.getInstance());
        // The guard keeps repeated startup calls from registering a second listener on the
        // handler.
        if (logFeed == null) {
            NotificationHandler handler = (NotificationHandler) ServiceLocator.getInstance().lookup("NotificationHandler", false);
            // Without a NotificationHandler no log feed is installed and startup continues
            // normally.
            if (handler != null) {
                logFeed = new NotificationListener() {
                    public void handleNotification(Notification notification, Object handback) {
                        final LoggingNotification logNotif = (LoggingNotification) notification;
                        // The message is delivered through the application's invoke-later
                        // processor instead of on the thread that sent the notification.
                        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                            public void run() {
                                MessageService.getInstance().msg(logNotif.getMsg());
                            }
                        });
                    }

                    public void handleNotifications(List<Notification> notifications, Object handback) {
                        for (int i = 0; i < notifications.size(); i++)
                            handleNotification(notifications.get(i), handback);
                    }
                };
                // The NT_LOGGING type filter is what makes the LoggingNotification cast in
                // handleNotification hold.
                handler.addNotificationListener(logFeed, new TypeFilter(NotificationType.NT_LOGGING), null);
            }
        }

        // Login
        final AXXClientStartup startup = new AXXClientStartup(props);

        // Show the splash
        showSplash(null, 60);

        while (!done) {
            boolean continueLogon = true; // Will stay true if not done
            try {
                // A new context per attempt means loginContext always refers to the latest
                // attempt, which logout and getLoginContext use.
                loginContext = new LoginContext(profileName, startup);
                LaunchUtil.executeCode(IStartupCodeExecutionPlugin.preLogin, this);
                loginContext.login();
                LaunchUtil.executeCode(IStartupCodeExecutionPlugin.preDesktop, this);
            } catch (Exception le) {
                // The handler may exit the process; otherwise its result becomes continueLogon for
                // this pass.
                continueLogon = handleStartupException(le, startup);
            }

            if (continueLogon) {
                try {
                    startup.logonSuccess();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The status update runs on the Swing event thread because it touches
                            // the logon dialog.
                            startup.getStatus().setStatusProgress(-2);
                        }
                    });

                    Subject sub = loginContext.getSubject();
                    // The license key is the profile name, an underscore and the release; a
                    // profile "Client" on release "R5" asks for "Client_R5".
                    boolean gotLicense = gotLicense(profileName, sub);

                    if (gotLicense) {

                        // Only warns on a mismatch; errors inside are logged, so the version check
                        // never stops the login.
                        checkVersions(startup);

                        // Execute rest of startup
                        super.startup();

                        // Run the Desktop until shutdown/logout has been requested
                        startup.runDesktop(sub);

                        // Set only after runDesktop returns, which ends the loop once cleanup and
                        // the post-desktop plugin code have run.
                        done = true;
                        startup.cleanUp();
                        LaunchUtil.executeCode(IStartupCodeExecutionPlugin.postDesktop, startup);

                    } else {

                        // Without a license done stays false, so the loop makes another login
                        // attempt while the logout runs on its own thread.
                        startup.logonFailed("No license available", null);
                        startup.getStatus().setStatusProgress(0);

                        // Log out in a separate thread, no license
                        new Thread("End Session") {
                            public void run() {
                                logout(null);
                            }
                        }.start();
                    }

                } catch (Exception le) {
                    // The return value is ignored here; the handler can still end the loop through
                    // done or by exiting.
                    handleStartupException(le, startup);
                }
            }
        }
        isStartingUp = false;
    }

    /**
     * Compares the running Java version with the release's supported version using padded strings
     * from getCmpVersion. It returns silently when the property cannot be read or a version is
     * null. Only the Cancel button exits; closing the dialog lets startup continue.
     */
    private static void JRECheck() {
        String version = "";
        String recommended_version = "";
        String nrecommended_version = "";
        String nversion = "";

        try {
            version = System.getProperty("java.version");
        } catch (SecurityException se) {
            return;
        }
        recommended_version = Release.getSupportedJavaVersion();


        if (version != null && recommended_version != null) {
            try {
                nrecommended_version = getCmpVersion(recommended_version);
                nversion = getCmpVersion(version);
            } catch (PatternSyntaxException e) {
                // bad input version string, early exit
                return;
            }

            // Compared as plain strings. For example, "1.8.0_292" becomes "  1  8  0 292" and
            // "11.0.2" becomes " 11  0  2". At the second character a space sorts before "1", so
            // 1.8 counts as older than 11.
            if (nversion.compareTo(nrecommended_version) < 0) {
                int answer = JOptionPane.showOptionDialog(null,
                        "You are running ML Craft on Java version " +
                                version + ". Recommended Java version for ML Craft is " +
                                recommended_version + " or higher.\nML Craft might not work correctly." +
                                " Do you wish to continue? ",
                        "ML Craft - Old Java version",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null, null, null);
                if (answer == JOptionPane.CANCEL_OPTION) {
                    System.exit(0);
                }
            }
        }

    }

    /**
     * Drops everything after the first "-", keeps an update number only when exactly one "_" is
     * present, and pads each dotted part to width 3 and the update to width 4. Parts longer than
     * the width are not cut.
     */
    private static String getCmpVersion(String version) throws PatternSyntaxException {
        String[] split_noid = version.split("-");
        String[] split_update = split_noid[0].split("_");
        String[] split = split_update[0].split("\\.");
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%3s", s));
        }
        if (split_update.length == 2) {
            sb.append(String.format("%4s", split_update[1]));
        }
        return sb.toString();
    }

    /**
     * A null image name means "splash.jpg"; the splash is created only if the resource repository
     * has the file, otherwise null is returned.
     */
    private SplashScreen showSplash(String splashImage, int waitTime) {
        if (null == splashImage) {
            splashImage = "splash.jpg";
        }
        String splash = Client.resRoot + "images/" + splashImage;

        File f = new File(splash);

        if (ResourceRepository.getInstance().exists(f)) {
            URL url = ResourceRepository.getInstance().getURL(f);
            return new SplashScreen(new ImageIcon(url), null, waitTime);
        } else {
            return null;
        }
    }


    /**
     * Runs three checks in order. A quiet login failure other than a mismatch exits at once. The
     * user's logon action then decides between retrying and exiting. Finally, a fatal login
     * exception exits when reached. The returned flag is true only when logonFailed asked to
     * continue.
     */
    private boolean handleStartupException(Exception le, final AXXClientStartup startup) {
        boolean continueLogon = false;

        if (le instanceof AxxLoginException && !(le instanceof AxxLoginMismatchException)) {
            // Quiet login: report and exit
            AxxLoginException axle = (AxxLoginException) le;
            if (axle.isQuietLogin()) {
                String msg = axle.getMessage();
                System.err.println("Login failed:" + msg);
                axle.printStackTrace();

                if (loginContext != null) {
                    logout(le);
                }
                killLauncher();
                System.exit(0);
                done = true;
            }
        }

        if (!done) {
            String msg;
            switch (startup.getLogonAction()) {
                // Action 0 retries when logonFailed returns true; otherwise it kills the launcher,
                // shuts the service down and exits.
                case 0:
                    msg = le.getMessage();
                    continueLogon = startup.logonFailed(msg, le);

                    log.warn("Login failed", le);
                    if (!continueLogon) {
                        killLauncher();
                        System.err.println("Login failed:");
                        le.printStackTrace();

                        shutdown();
                        System.exit(0);
                    }
                    break;
                // When logonFailed returns false and a launcher PID existed, the launcher is
                // restarted and the process exits. With no PID it just breaks and returns false.
                // When it returns true, control falls into the CANCEL branch.
                case LogonDialog.LOGON:
                    msg = le.getMessage();
                    continueLogon = startup.logonFailed(msg, le);
                    if (!continueLogon) {
                        if (killLauncher()) {
                            // Restart the launcher
                            LauncherUtil.startLauncher(ApplicationManager.getInstance().getApplicationContext(getProperties().getProperty("desktop")));
                            System.exit(0);
                        }
                        break;
                    }
                    // fall through to disconnect
                case LogonDialog.CANCEL:
                    // Updates the status text on the event thread before the logout and exit that
                    // follow on this thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            startup.getStatus().setStatusProgress(-2);
                            startup.getStatus().setStatusText("Disconnecting");
                        }
                    });

                    if (loginContext != null) {
                        logout(le);
                    }
                    killLauncher();
                    System.exit(0);
                    done = true;
            }
        }

        // Checked even after the switch, so a fatal login exception exits whatever logon action
        // was chosen.
        if (le instanceof AxxLoginFatalException) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    startup.getStatus().setStatusProgress(-2);
                    startup.getStatus().setStatusText("Disconnecting");
                }
            });

            if (loginContext != null) {
                logout(le);
            }

            killLauncher();
            System.exit(0);
        }

        return continueLogon;
    }

    /**
     * Kill the launcher that creates this client
     *
     * @return true for success and false for failure.
     */
    private boolean killLauncher() {
        // Requires a "PID" command-line property and returns false without one. True means
        // taskkill.exe was run; its output is only logged, not checked.
        try {
            String pid = ApplicationRunner.getCommandLineProperties().getProperty("PID");
            if (pid == null) {
                return false;
            }
            log.debug("The desktop will kill the process with id " + pid);
            String result = SystemUtils.exec("taskkill.exe /F /PID " + pid);
            log.debug("The process killed result is:" + result);
            return true;
        } catch (IOException e) {
            log.error("The desktop killing launcher's process failed.", e);
            return false;
        }
    }

    /**
     * Protected so subclasses can change how the license is obtained; the key is built from the
     * profile name and release.
     */
    protected boolean gotLicense(String profileName, Subject sub) {
        return LicenseUtil.acquireLicense(profileName + "_" + Release.getRelease(), sub);
    }

    /**
     * Also runs the shutdown plugin code with the triggering exception, or null on a normal
     * shutdown. Any failure, including a null loginContext, is logged at debug level only.
     */
    protected void logout(Exception e) {
        try {
            loginContext.logout();
            LaunchUtil.executeCode(IStartupCodeExecutionPlugin.shutdown, e);
        } catch (Exception le) {
            log.debug("Failed logging out", le);
        }
    }

    /**
     * The desktop is disposed and cleaned up only if one exists, but logout always runs.
     */
    public void shutdown() {
        super.shutdown();
        Desktop desktop = Desktop.getInstance();
        if (desktop != null) {
            desktop.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
            desktop.dispose();
            Client.cleanUp.cleanUp();
        }

        logout(null);
    }

    /**
     * When no desktop exists nothing happens, not even a logout. During a reconnect where the
     * desktop reports no exit, the service stays up.
     */
    public void shutdown(boolean isReconnect) {
        Desktop desktop = Desktop.getInstance();
        if (desktop != null) {
            desktop.dispose(isReconnect);
            if (desktop.getIfExit() == false && isReconnect == true) {
                return;
            } else {
                super.shutdown();
                Client.cleanUp.cleanUp();
                logout(null);
            }
        }
    }

    /**
     * Reads release and ics from the first TMNSystem MBean on the DBResource and compares
     * "release.ics" strings. For example, server "R5.2" against client "R5.1" compares greater, so
     * the message suggests upgrading the client.
     */
    protected void checkVersions(AXXClientStartup startup) {
        try {

            startup.getStatus().setStatusText("$LogonDialog.STATUS_CHECK_SOFTWARE");

            ServiceLocator sl = ServiceLocator.getInstance();
            ManagementServer server = (ManagementServer) sl.lookup("ManagementServer", true);

            MOIDList list = server.queryMBeans(new MOID(TMNSystem.class.getName(), null, new RID("DBResource")));
            // When the server reports no such MBean, no version comparison takes place.
            if (!list.isEmpty()) {
                MOID sysMoid = list.get(0);

                TMNSystemMBean system = (TMNSystemMBean) MBeanProxy.createInstance(sysMoid, server);
                String s_rel = system.getRelease();
                String s_ics = system.getIcs();

                String rel = Release.getRelease();
                String ics = Release.getIcs();

                String s_ver = s_rel + "." + s_ics;
                String ver = rel + "." + ics;

                if (!(ver.equals(s_ver))) {

                    String msg = "Mismatch between server software version (" + s_ver + ") "
                            + "and client software version (" + ver + ").";

                    if (s_ver.compareTo(ver) > 0) {
                        msg += "\nConsider upgrading client software. ";
                    } else {
                        msg += "\nConsider upgrading server software. ";
                    }
                    msg += " Press Ok to continue login.";

                    // Only a warning; the login continues after the user acknowledges it.
                    startup.displayWarning("Software Versions", msg);
                }
            }
        } catch (Exception e) {
            log.error("Failed obtaining server software version", e);
        }
    }

    public LoginContext getLoginContext() {
        return loginContext;
    }
}
