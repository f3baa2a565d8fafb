package no.dravivio.im;

import java.io.IOException;
import java.security.AccessControlContext;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.as.UserProperties;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.lm.AllLicensedLicenseService;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.common.user.UserContext;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.coreim.usermgt.UsersMBean;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.IStartupCodeExecutionPlugin;
import no.dravivio.mgt.LaunchUtil;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.impl.DBResource;
import no.dravivio.mgt.security.AbstractLoginModule;
import no.dravivio.mgt.security.AxxLoginException;
import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.ObjectCallback;
import no.dravivio.mgt.security.PreLoginCheck;
import no.dravivio.mgt.security.RequiredPasswordCallback;

public class CraftLoginModule extends AbstractLoginModule {
    protected boolean succeeded = false;
    protected static Logger log = Logger.getLogger();
    private MOID eqMoid;

    private static Map<Integer, String> roleMap = new HashMap<Integer, String>();

    {
        // This instance initializer refills the static map on every construction; put with the
        // same keys just overwrites, so the map stays at four entries.
        roleMap.put(new Integer(1), "SystemAdministrator");
        roleMap.put(new Integer(2), "NetworkAdministrator");
        roleMap.put(new Integer(3), "Operator");
        roleMap.put(new Integer(4), "Guest");
    }

    private static final String SERVICE_LICENSEMANAGER = "LicenseManager";
    private static final String SERVICE_MANAGEMENTSERVER = "ManagementServer";
    private static final String CRAFT_CLASS = "no.dravivio.im.AXXCraft";
    private static final String USERS_CLASS = "no.dravivio.coreim.usermgt.Users";

    private static final String SERVICE_PROPERTY_DEFAULT_USER = "Login.Default.User";
    private static final String SERVICE_PROPERTY_DEFAULT_ADDR = "Login.Default.Address";

    /**
     * Construct a CraftLoginModule.
     */
    public CraftLoginModule() {
        super();

        ServiceLocator sl = ServiceLocator.getInstance();

        // Binding an all-licensed service here means any later lookup of the license manager sees
        // every feature as licensed.
        sl.bind(SERVICE_LICENSEMANAGER, new AllLicensedLicenseService());
    }

    /**
     * Login.
     *
     * @see javax.security.auth.spi.LoginModule#login()
     *
     * @return <code>true</code> if the login succeeded.
     *
     * @throws LoginException
     */
    public boolean login() throws LoginException {
        NameCallback user_cb;
        PasswordCallback password_cb;
        NameChoiceCallback ip_cb;
        ObjectCallback logging = new ObjectCallback(CallbackObject.class);

        Properties cl = ApplicationRunner.getCommandLineProperties();
        boolean quietLogin = false;

        String ip = cl.getProperty("ip");
        String user = cl.getProperty("user");
        String password = cl.getProperty("community");

        if (password == null) {
            password = cl.getProperty("password");
        }

        Collection<Callback> callbacks = new ArrayList<Callback>();

        try {
            // get the callback handler
            CallbackHandler callbackHandler = getCallbackHandler();
            callbackHandler.handle(new Callback[] {logging});

            CallbackObject cb = (CallbackObject) logging.getObject();

            // create a temporary user context
            new DefaultUserContext("preLogin", cb);

            performPreLoginChecks(callbacks);

            // login as a specified user
            if ((ip != null) && (password != null) && (user != null)) {
                quietLogin = true;
                setPrefsList("CRAFT.IP", new ArrayList<String>(), ip);
                setPrefsList("CRAFT.USER", new ArrayList<String>(),
                        user);
            } else {
                // get the default craft ip address and user
                String defIP = getDefaultValue("CRAFT.IP");

                // An ip given on the command line wins over the stored default and becomes the
                // preselected choice.
                if (ip == null) {
                    ip = defIP;
                } else {
                    defIP = ip;
                }

                // define the ip namecallback that prompts the previously
                // used ip addresses
                ip_cb = ((defIP == null)
                        ? new NameChoiceCallback("ip")
                        : new NameChoiceCallback(
                        "$LogonDialog.IP", defIP));

                // read previously used ip addresses from preferences and
                // define them as choices for IP
                Collection<String> choices = getPrefsList("CRAFT.IP");

                // if this is the first time we have to login, then load default address as the first choice
                if (choices.isEmpty()) {
                    // Only on a first login with no stored ip history does the profile's default
                    // address become a choice.
                    String defAddr =
                        ApplicationRunner.getCurrentProfile().
                            getProperty(SERVICE_PROPERTY_DEFAULT_ADDR, null);

                    if (defAddr != null) {
                        choices.add(defAddr);
                    }
                }

                // make a reversed copy of the choices, since the callback
                // uses a "push" mechanism to arrange them..
                List<String> reverseOrder = new ArrayList<String>(choices);
                // Reversing lets the earliest stored address end up first after the callback
                // pushes each choice in turn.
                Collections.reverse(reverseOrder);
                ip_cb.addChoices(reverseOrder);
                callbacks.add(ip_cb);

                String defUser = getDefaultValue("CRAFT.USER");

                if (defUser == null) {
                    // A single space stands for "no user" so that the profile default user is
                    // looked up below.
                    defUser = " ";
                }

                if (user == null) {
                    user = defUser;
                }

                if ("".equals(user) || " ".equals(user)) {
                    user =
                        ApplicationRunner.getCurrentProfile().
                            getProperty(SERVICE_PROPERTY_DEFAULT_USER, "");
                }

                // An empty profile default is turned back into a space, so the name callback never
                // starts with an empty string.
                if ("".equals(user)) {
                    user = " ";
                }

                user_cb =
                        new NameCallback(
                        TranslationManager.getInstance().
                        getString("$LogonDialog.USER"),
                        user);
                callbacks.add(user_cb);

                password_cb =
                        new RequiredPasswordCallback(
                        TranslationManager.getInstance().
                        getString("$LogonDialog.PASSWORD"),
                        false);
                callbacks.add(password_cb);

                // issue the callbacks for the LoginModule
                // to look for a NameCallback and PasswordCallback
                callbackHandler.handle(
                        callbacks.toArray(
                        new Callback[callbacks.size()]));

                // retreive IP, USER and PASSWORD from the Callbacks.
                ip = ip_cb.getName();
                // getName is assumed non-null here; a null answer would throw a
                // NullPointerException out of login.
                ip = ip.trim();

                // add IP if necessary
                if (!choices.contains(ip)) {
                    choices.add(ip);
                }

                // store the used IPs as preferences
                setPrefsList("CRAFT.IP", choices, ip);

                user = user_cb.getName();

                if (user == null) {
                    user = " ";
                } else {
                    user = user.trim();
                }

                setPrefsList("CRAFT.USER", new ArrayList<String>(),
                        user);
                user = new String(user);
                password = new String(password_cb.getPassword());

                // This name is refused with code 5 before any connection attempt.
                if (user.equalsIgnoreCase("ossadmin")) {
                    throw new AxxLoginException(quietLogin, user, AxxLoginException.OTHER_REASON_MSG_PROVIDED);
                }
            }

            login(ip, user, password);

            // the logged-on user's context, in place of the temporary one
            getSubject().getPublicCredentials().add(new DefaultUserContext(user, cb));
        }
        // if the specified command line parameters is not OK...
        catch (java.lang.IllegalArgumentException illEx) {
            // An IllegalArgumentException is reported as over-long parameters, the limit being
            // 8192 characters.
            String msg =
                    "The parameters length should be less than 8192 characters";

            if (quietLogin) {
                showLoginExceptionDialog(msg);
            }

            AxxLoginException le =
                    new AxxLoginException(quietLogin, msg, 1);
            le.initCause(illEx);
            throw le;
        }
        // if the callback handler throws an IO exception...
        catch (java.io.IOException ioe) {
            if (quietLogin) {
                showLoginExceptionDialog(ioe.getMessage());
            }

            // A cancel by the user ends the login quietly with succeeded false; any other I/O
            // error becomes a login failure.
            if (!"Login canceled".equals(ioe.getMessage())) {
                throw new AxxLoginException(quietLogin,
                    ioe.getMessage(), 0);
            }

            succeeded = false;
        }
        // if the callback handler does not support this callback type...
        catch (UnsupportedCallbackException e) {
            if (quietLogin) {
                showLoginExceptionDialog(e.getMessage());
            }

            AxxLoginException le =
                    new AxxLoginException(quietLogin, e.getMessage(), 0);
            le.initCause(e);
            throw le;
        } catch (LoginException e) {
            if (quietLogin) {
                showLoginExceptionDialog(e.getMessage());
            }

            throw e;
        } catch (SecurityException e) {
            if (quietLogin) {
                showLoginExceptionDialog(e.getMessage());
            }

            throw e;
        }

        log.info("Login: ip=" + ip + " " + ((succeeded ? "success" : "failed")));

        return succeeded;
    }

    /**
     * login.
     *
     * @param ip The IP-address to connect to.
     * @param user The username to use.
     * @param password The password to use.
     *
     * @throws LoginException
     */
    protected void login(String ip, String user, String password)
            throws LoginException {
        MOID rootMoid = null;
        MOID craftMoid = null;
        ServiceLocator sl = ServiceLocator.getInstance();

        // acquire ManagementServer
        ManagementServer ms = (ManagementServer) sl.lookup(SERVICE_MANAGEMENTSERVER,
            true);

        // find root MOID
        MOID moid = new MOID(CRAFT_CLASS, null, DBResource.DB_RID);
        AXXCraftMBean rootBean = (AXXCraftMBean) MBeanProxy.findInstance(moid,
                ms);

        craftMoid = rootBean.getId();

        PrivilegedExceptionAction<MOID> action =
                new PrivilegedExceptionAction<MOID>() {
                    public MOID run() throws Exception {
                        // Connecting, running the preLogon launch code and resyncing alarms all run
                        // under the system subject built below, not the user's. "disconnected"
                        // names no device, so nothing is connected for it.
                        eqMoid = ip.equals("disconnected") ? null : rootBean.connect(user, password, ip);
                        LaunchUtil.executeCode(IStartupCodeExecutionPlugin.preLogon, eqMoid);

                        rootBean.resynchAlarms(eqMoid);

                        return rootBean.getId();
                    }
                };

        try {
            Subject subject = getSystemSubject();
            AccessControlContext ctx = SubjectUtil.createContext(subject);
            rootMoid = SubjectUtil.doActionAs(action, subject, ctx);
        } catch (LoginException le) {
            throw le;
        } catch (Throwable ex) {
            String msg = (ex.getMessage() != null) ? ex.getMessage() : "";
            LoginException le =
                    new LoginException("Unable to connect to equipment\n" +
                    msg);
            le.initCause(ex);
            throw le;
        }

        if (eqMoid == null) {
            String err = "Unable to connect to equipment!";

            // The special ip "disconnected" lets login proceed with no equipment, using the craft
            // root as both root and equipment.
            if (!ip.equals("disconnected")) {
                throw new LoginException(err);
            } else {
                eqMoid = craftMoid;
                rootMoid = eqMoid;
            }
        }

        succeeded = true;

        // get subject
        Subject sub = getSubject();

        // add session credential
        sub.getPublicCredentials().add(new LocalSession(ip));

        // add local user config property
        Set<UserProperties> ups = sub.getPublicCredentials(UserProperties.class);

        UserProperties up = null;

        if ((ups != null) && !ups.isEmpty()) {
            up = ups.iterator().next();
        } else {
            up = new UserProperties();
            sub.getPublicCredentials().add(up);
        }

        up.put("user.localconfig", "true");

        // set user / role principal
        if (user != null) {
            try {
                Integer roleEnum =
                        (Integer) ((AxxEnum) ms.getAttribute(eqMoid, "Role")).getValue();
                String roleName = roleMap.get(roleEnum);

                // An unknown role value falls back to role 1 from the map.
                if (roleName == null) {
                    roleName = roleMap.get(new Integer(1));
                }

                sub.getPrincipals().add(new UserPrincipal(user));

                RolePrincipal role = new RolePrincipal(roleName);
                sub.getPrincipals().add(role);

                // the user management object of the logged-on user, with the device's role
                AttributeList userAtts = new AttributeList();
                userAtts.add("UserId", user);
                userAtts.add("Role", roleName);
                UsersMBean users = (UsersMBean) MBeanProxy.findInstance(
                        new MOID(USERS_CLASS, null, DBResource.DB_RID), ms);
                try {
                    // added by the system, not under the rights of the user logged on before
                    SubjectUtil.doSystemAction(new PrivilegedExceptionAction<MOID>() {
                        public MOID run() {
                            return users.addUser(userAtts);
                        }
                    });
                } catch (InstanceAlreadyExistsException e) {
                    // a user who logged on before keeps his object
                }

                // replace the global subject with one corresponding
                // to the normal equipment login
                SubjectUtil.setGlobalSubject(sub);
            } catch (AttributeNotFoundException e) {
                log.debug("could not associate user with role", e);
            } catch (Exception e) {
                log.error("could not associate user with role", e);
            }
        }

        initEnvParameters(ms, rootMoid, eqMoid, ip);
    }

    /**
     * Initialize environment parameters.
     *
     * @param ms      The ManagementServer.
     * @param rootMoid The tree root.
     * @param eqMoid  The equipment MOID.
     * @param ip      The IP-address used for connection.
     */
    public static void initEnvParameters(ManagementServer ms,
                                         MOID rootMoid,
                                         MOID eqMoid, String ip) {
        // add root to env
        Env.getInstance().set("TREE.ROOT", rootMoid);

        String cName = rootMoid.getClassname();
        int p = cName.lastIndexOf('.');
        // Only the simple class name after the last dot is used, e.g. "no.dravivio.im.AXXCraft"
        // gives "TREE.AXXCraft".
        cName = cName.substring(p + 1);

        Env.getInstance().set("TREE." + cName, rootMoid);

        String systemName = Env.getInstance().getString("SYSTEM.NAME");

        // key on the name..
        Env.getInstance().set("TREE." + systemName, rootMoid);

        Env.getInstance().set("EQUIPMENT.MOID", eqMoid);
        Env.getInstance().set("EQUIPMENT.IP", ip);
        Env.getInstance().set("equipment.moid", eqMoid);
        Env.getInstance().set("equipment.ip", ip);
        Env.getInstance().set("TREE.EQUIPMENT", eqMoid);

        // If there is a reference to a NE, this flag must be set to
        // prevent handlers in the system where NE has not been selected.
        Env.getInstance().set("clients.preventNESelection", new Boolean(true));

        if (eqMoid != null) {
            String eqId = null;
            Object prodName = null;

            try {
                prodName = ms.getAttribute(eqMoid, "ProdName");
                log.debug("ProdName: " + prodName);
            } catch (MBeanException e) {
                log.error(
                        "Unable  to find 'ProdName' for equipment.",
                        e);
            }

            if (prodName != null) {
                eqId = prodName.toString();
            }

            // Without a ProdName the equipment id falls back to the simple class name of the
            // equipment MOID.
            if ((eqId == null) || (eqId.length() == 0)) {
                eqId = eqMoid.getClassname();
                eqId = eqId.substring(eqId.lastIndexOf('.') + 1);
            }

            String eqType = ms.getEquipmentType(eqMoid.getResourceId());
            Env.getInstance().set("EQUIPMENT.TYPE", eqType);
            Env.getInstance().set("EQUIPMENT.ID", eqId);
        }
    }

    /**
     * Commit the authentication in case of success. Will return false if
     * there is no login.
     *
     * @see javax.security.auth.spi.LoginModule#commit()
     *
     * @return <code>true</code> if login was successful
     *
     * @throws LoginException
     */
    public boolean commit() throws LoginException {
        // Both commit and abort just report whether this module's login succeeded; neither undoes
        // anything.
        return succeeded;
    }

    /**
     * Abort the authentication if a problem occurred, ie. one of the
     * modules in the 'stack' have failed. Returns whether the login of
     * this module had succeeded.
     *
     * @see javax.security.auth.spi.LoginModule#abort()
     *
     * @return <code>true</code> if the login had succeeded
     */
    public boolean abort() {
        return succeeded;
    }

    /**
     * Logout a session, removes the connected equipment from the craft
     * root. Errors are only logged.
     *
     * @see javax.security.auth.spi.LoginModule#logout()
     *
     * @return always <code>true</code>
     *
     * @throws LoginException
     */
    public boolean logout() throws LoginException {
        // Logout only acts when equipment is connected; failures are logged and it still returns
        // true.
        if (eqMoid != null) {
            try {
                ServiceLocator sl = ServiceLocator.getInstance();
                ManagementServer ms =
                    (ManagementServer) sl.lookup(SERVICE_MANAGEMENTSERVER,
                        true);
                MOID rootMoid =
                        new MOID(CRAFT_CLASS, null, null);

                AXXCraftMBean rootBean =
                        (AXXCraftMBean) MBeanProxy.findInstance(rootMoid,
                        ms);

                if (rootBean != null) {
                    rootBean.removeEquipment(eqMoid.getResourceId());
                }

                // Cleared only after a successful removal, so a failed logout can be repeated.
                eqMoid = null;
            } catch (Exception ex) {
                log.error("Exception when removing equipment", ex);
            }
        }

        return true;
    }

    private static Subject getSystemSubject() {
        UserContext ctx = DefaultUserContext.getUserContext();

        // A fresh, writable subject holding the "system" user and role, plus the current user
        // context when one exists.
        Subject systemSubject =
                new Subject(false, new HashSet(), new HashSet(),
                new HashSet());
        Set<Principal> princ = systemSubject.getPrincipals();
        princ.add(new UserPrincipal("system"));
        princ.add(new RolePrincipal("system"));

        if (ctx != null) {
            systemSubject.getPublicCredentials().add(ctx);
        }

        return systemSubject;
    }

    /**
     * Finds the specified check classes and then calls the
     * performPreLoginCheck-method, is used by the login-module in order to
     * perform checks before 'preparing' the login dialogue.
     *
     * @param callbacks the callback conatiner that may be used to store
     *                  callback to be issued later by the login module
     *
     */
    private void performPreLoginChecks(Collection<Callback> callbacks) {
        //put the classes in an array to perform checks on
        String[] checks = {
            "no.dravivio.il.snmp.TrapReceiverPreLoginCheck"
        };

        // Each check class is optional: a missing or uninstantiable class is logged and skipped,
        // not fatal.
        for (int i = 0;i < checks.length;i++) {
            try {
                Class<PreLoginCheck> c =
                        (Class<PreLoginCheck>) Class.forName(checks[i]);
                PreLoginCheck lc = c.newInstance();
                lc.performPreLoginCheck(callbacks);
            } catch (ClassNotFoundException cnfe) {
                log.warn("The class '" + checks[i] +
                        "' was not found", cnfe);
            } catch (InstantiationException ie) {
                log.warn(
                        "Not able to instantiate '" + checks[i] +
                        "'.", ie);
            } catch (IllegalAccessException iae) {
                log.warn(
                        "Illeagal access to class '" + checks[i] +
                        "'.", iae);
            }
        }
    }

    /**
     * Local session class.
     *
     */
    class LocalSession implements Session {
        private SessionId id;
        private Date created = new Date();

        /**
         * Constructor.
         */
        public LocalSession(String user) {
            this.id = new SessionId(user);
        }

        /**
         *@return                                The id value
         */
        public SessionId getId() {
            return id;
        }

        /**
         *@return                                The subject value
         */
        public Subject getSubject() {
            // The subject is read live from the module, so it reflects principals added after the
            // session was created.
            return CraftLoginModule.this.getSubject();
        }

        public void cleanup() {
        }

        /**
         *@return                                The notifQueue value
         */
        public int getNotifQueue() {
            return 0;
        }

        /**
         *@return                                The notifSubscriptions value
         */
        public int getNotifSubscriptions() {
            return 0;
        }

        /**
         *@return                                The loginTime value
         */
        public Date getLoginTime() {
            return created;
        }

        /**
         *@return                                The clientName value
         */
        public String getClientName() {
            return "local";
        }

        /**
         *@return                                The licenses value
         */
        public String getLicenses() {
            return null;
        }

        public void endSession() throws Exception {
            cleanup();
        }

        public void endSession(boolean informClient, String logMessage) {
            cleanup();
        }

        public boolean acquireLicense(String feature) throws Exception {
            return true;
        }

        public void releaseLicense(String feature) throws Exception {
        }
    }


    private void showLoginExceptionDialog(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Caution!",
            JOptionPane.ERROR_MESSAGE);
    }
}
