package no.dravivio.common.as;

import java.io.File;
import java.net.InetAddress;
import java.security.Policy;
import java.security.URIParameter;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import no.dravivio.mgt.security.NameChoiceCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.stub.device.DeviceStandIn;

import org.apache.xmlrpc.WebServer;

/**
 * The steps the integration tests share: a profile of res/profiles (the craft's without its
 * desktop) started with its embedded database in memory, the device stand-in holding
 * datastore/device/VINES.objects on a port the system picks, the logon through the craft's login
 * configuration, and the stop of it all.
 */
class CraftSession {

    /** The profile, its configuration in res/config and its database in memory under the name. */
    static ServiceProfile profile(String name, String database) throws Exception {
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), name);
        // The desktop service is taken out of the profile, so no desktop is started with the
        // craft's services.
        profile.getServices().remove(profile.getServiceProperties("DesktopService"));
        profile.setProperty("Config.RootDir", "res/config/");
        // Each database name is its own in-memory HSQLDB database, so sessions with different
        // names share no stored data.
        profile.setProperty("Storage.URL", "jdbc:hsqldb:mem:" + database);
        profile.setProperty("DBSchema.bootstrap", "false");
        return profile;
    }

    private final ServiceStarter starter;
    private Policy policy;
    private WebServer server;
    /** The device stand-in, once started. */
    DeviceStandIn ne;
    /** The stand-in's address, as the logon dialog takes it. */
    String address;

    /**
     * Uses the AxxCraft profile with its database in memory under the given name.
     */
    CraftSession(String database) throws Exception {
        this(profile("AxxCraft", database));
    }

    CraftSession(ServiceProfile profile) {
        starter = ServiceStarter.create(profile);
    }

    /** Starts the profile's services under the craft's policy. */
    CraftSession start() {
        return start(new PrincipalFunctionPolicy());
    }

    CraftSession start(Policy craft) {
        // The policy in force now is kept so that stop() can put it back.
        policy = Policy.getPolicy();
        // The services start under the policy in force before; the craft's policy is set only once
        // startup has returned.
        starter.init(null);
        starter.startup();
        Policy.setPolicy(craft);
        return this;
    }

    /** Starts the device stand-in with the users ("name:password") on 127.0.0.1. */
    String startDevice(String users) throws Exception {
        ne = new DeviceStandIn(users, "VINES", "42");
        ne.load("datastore/device/VINES.objects");
        // Port 0 lets the system pick a free port. The address is read from the bound socket after
        // start(), inside the subclass, where serverSocket can be reached.
        server = new WebServer(0, InetAddress.getByName("127.0.0.1")) {
            {
                addHandler("ne", ne);
                start();
                // logon() answers the address question with this field, so startDevice must run
                // before logon.
                address = "127.0.0.1:" + serverSocket.getLocalPort();
            }
        };
        return address;
    }

    /** The logon dialog's part: answers the login module's questions for admin. */
    LoginContext logon(String password) throws Exception {
        return logon("admin", password);
    }

    LoginContext logon(final String user, final String password) throws Exception {
        CallbackHandler dialog = new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                for (Callback cb : callbacks) {
                    // Tested before NameCallback, so a callback that is both gets the address and
                    // not the user.
                    if (cb instanceof NameChoiceCallback)
                        ((NameChoiceCallback) cb).setName(address);
                    else if (cb instanceof NameCallback)
                        ((NameCallback) cb).setName(user);
                    else if (cb instanceof PasswordCallback)
                        ((PasswordCallback) cb).setPassword(password.toCharArray());
                }
            }
        };
        // The configuration is read from res/config/login.config itself, and its entry "AxxCraft"
        // names the login modules.
        LoginContext ctx = new LoginContext("AxxCraft", new Subject(), dialog, Configuration.getInstance(
                "JavaLoginConfig", new URIParameter(new File("res/config/login.config").toURI())));
        ctx.login();
        return ctx;
    }

    /**
     * Each step is undone even if it was never taken: server is null without startDevice, and
     * policy is null without start. Several sessions run in one JVM, so the global subject,
     * bindings and current profile are cleared for the next one.
     */
    void stop() {
        if (server != null)
            server.shutdown();
        if (policy != null)
            Policy.setPolicy(policy);
        SubjectUtil.setGlobalSubject(null);
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
        ServiceLocator.getInstance().unbind("LicenseManager");
        ApplicationRunner.setCurrentProfile(null);
    }
}
