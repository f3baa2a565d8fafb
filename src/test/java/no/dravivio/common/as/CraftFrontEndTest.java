package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;

import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import no.dravivio.client.startup.Focus;
import no.dravivio.client.startup.FocusImpl;
import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.craftfe.CECLoginModule;
import no.dravivio.craftfe.CraftFrontEnd;
import no.dravivio.mgt.security.ObjectCallback;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;

import org.junit.Test;

/**
 * A front-end start: the craft's profile (without its desktop) logs on through the JAAS entry
 * README gives (CECLoginModule), with the arguments a host's front end starts the craft with, and
 * registers with the front end's registry (focusing it needs a display).
 */
public class CraftFrontEndTest {

    @Test
    public void hostCountsTheRegisteredCraftUntilItLogsOut() throws Exception {
        CraftSession session = new CraftSession("craftfrontendtest");
        String ip = session.startDevice("EMUCTM:public");
        try {
            // the craft's policy; RMI asks it for code source permissions, as the host's security
            // manager (here in the same process) is installed
            session.start(new PrincipalFunctionPolicy() {
                public PermissionCollection getPermissions(CodeSource codesource) {
                    return new Permissions();
                }
            });
            CraftFrontEnd fe = CraftFrontEnd.getInstance();
            String[] args = { "ip", ip, "community", "public", "user", "EMUCTM", "register", "rmi://localhost:10099/" };
            for (int i = 0; i < args.length; i += 2) {
                ApplicationRunner.getCommandLineProperties().setProperty(args[i], args[i + 1]);
            }
            CallbackHandler craft = new CallbackHandler() {
                public void handle(Callback[] callbacks) {
                    for (Callback cb : callbacks) {
                        ObjectCallback oc = (ObjectCallback) cb;
                        if (oc.getWantedClass().equals(Focus.class)) {
                            try {
                                oc.setObject(new FocusImpl());
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        } else {
                            oc.setObject(new CallbackObject() {
                                public void callback(Object object) {
                                }

                                public void msg(Msg msg) {
                                }
                            });
                        }
                    }
                }
            };
            Configuration frontEndStart = new Configuration() {
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    return new AppConfigurationEntry[] { new AppConfigurationEntry(CECLoginModule.class.getName(),
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>()) };
                }
            };
            LoginContext ctx = new LoginContext("AxxCraft", new Subject(), craft, frontEndStart);
            ctx.login();

            assertEquals(1, fe.getCraftNumber());
            MgtUtil.create();
            ActiveUser user = new ActiveUser();
            user.setSubject(ctx.getSubject());
            assertEquals("EMUCTM", user.getUserId());
            ctx.logout();
            assertEquals(0, fe.getCraftNumber());
        } finally {
            session.stop();
        }
    }
}
