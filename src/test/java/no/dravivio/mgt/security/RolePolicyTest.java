/*
 * Checks the decisions of AxxAccessController under a PrincipalFunctionPolicy. A Subject with a
 * user and one or more RolePrincipals runs isAllowed inside Subject.doAs, and each answer is
 * compared with a table. Before each test a ServiceStarter brings up a ConfigManager rooted at
 * res/config, and it is shut down afterwards. Each test installs its policy JVM-wide with
 * Policy.setPolicy and restores the earlier one in finally.
 */
package no.dravivio.mgt.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.security.Permission;
import java.security.Policy;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What a logged-on user may do to the managed objects is what the policy file of the user's role
 * (the shipped &lt;Role&gt;.policy.xml files) grants.
 */
public class RolePolicyTest {

    private static boolean allowed(String role, final Permission p) {
        return allowed(new String[] {role}, p);
    }

    /**
     * The Subject holds a fixed user and the given roles, and doAs makes it current while
     * isAllowed runs, so the decision sees these principals.
     */
    private static boolean allowed(String[] roles, final Permission p) {
        Subject user = new Subject();
        user.getPrincipals().add(new UserPrincipal("anna"));
        for (int i = 0; i < roles.length; i++) {
            user.getPrincipals().add(new RolePrincipal(roles[i]));
        }
        return Subject.doAs(user, new PrivilegedAction<Boolean>() {
            public Boolean run() {
                return AxxAccessController.getAccessController().isAllowed(p);
            }
        });
    }

    private ServiceStarter starter;
    private Policy before;

    @Before
    public void startConfig() {
        // Relative to the working directory; the "../" fallback covers running one directory
        // further down.
        File config = new File("res/config");
        if (!config.isDirectory()) {
            config = new File("../res/config");
        }
        ServiceProfile profile = new ServiceProfile("RolePolicyTest");
        profile.setProperty("Config.RootDir", config.getAbsolutePath());
        profile.add(new ServiceProperties("ConfigManager", ConfigManagerImpl.class.getName(), null));
        starter = ServiceStarter.create(profile);
        starter.startup();
        // Kept so each test can put back the policy that was in force before its own.
        before = Policy.getPolicy();
    }

    @After
    public void stopConfig() {
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
    }

    @Test
    public void roleGrantsWhatItsPolicyFileSays() {
        Policy.setPolicy(new PrincipalFunctionPolicy());
        try {
            MOID port = new MOID("no.dravivio.im.vines.Port", "7:3.1", new RID("NE1"));
            String[] roles = {"Guest", "Operator", "SystemAdministrator", "Nobody"};
            String[] actions = {"read", "write", "create"};
            // Rows follow roles and columns follow actions. For example, granted[1][1] is Operator
            // write (true) and granted[1][2] is Operator create (false); Nobody is granted
            // nothing.
            boolean[][] granted = {{true, false, false}, {true, true, false}, {true, true, true}, {false, false, false}};
            for (int r = 0; r < roles.length; r++) {
                for (int a = 0; a < actions.length; a++) {
                    // The message names the role and action, so a failure shows which cell
                    // differs.
                    assertEquals(roles[r] + " " + actions[a], granted[r][a],
                            allowed(roles[r], new MBeanPermission(port, "Label", actions[a])));
                }
            }
            // a user holding two roles gets what either role grants
            assertEquals(true, allowed(new String[] {"Guest", "Operator"}, new MBeanPermission(port, "Label", "write")));
            // work of the program itself, with no user, is not checked
            assertEquals(true, AxxAccessController.getAccessController().isAllowed(new MBeanPermission(port, "delete")));
        } finally {
            // Restored in finally so a failed assertion does not leave this JVM-wide policy in
            // force for other tests.
            Policy.setPolicy(before);
        }
    }

    /** A permission the policy gives a role while running is taken back by removePermission and removePermissions. */
    @Test
    public void permissionGivenToRoleCanBeTakenBack() {
        // Kept in a variable so permissions can be added to and removed from the installed
        // instance.
        PrincipalFunctionPolicy policy = new PrincipalFunctionPolicy();
        Policy.setPolicy(policy);
        try {
            MOID port = new MOID("no.dravivio.im.vines.Port", "7:3.1", new RID("NE1"));
            MBeanPermission read = new MBeanPermission(port, "Label", "read");
            // The table above gives Nobody no read, so true here can come only from addPermission.
            policy.addPermission(new RolePrincipal("Nobody"), read);
            assertEquals(true, allowed("Nobody", read));
            policy.removePermission(new RolePrincipal("Nobody"), read);
            assertEquals(false, allowed("Nobody", read));
            // Granted again so that removePermissions is tested on its own, starting from a held
            // permission.
            policy.addPermission(new RolePrincipal("Nobody"), read);
            policy.removePermissions(new RolePrincipal("Nobody"));
            assertEquals(false, allowed("Nobody", read));
        } finally {
            Policy.setPolicy(before);
        }
    }
}
