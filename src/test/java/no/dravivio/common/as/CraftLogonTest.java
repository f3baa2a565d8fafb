package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import javax.swing.SwingUtilities;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.nl.cmd.NeScopeAction.NeScopeParam;
import no.dravivio.client.gui.ClientUtil;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandContainer;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ICommand;
import no.dravivio.client.util.ActiveUser;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.filter.AlarmRIDFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The craft's profile (res/profiles/AxxCraft.profile.xml, without its desktop) logs on through
 * its login configuration to the device stand-in holding datastore/device/VINES.objects. The
 * embedded database is kept in memory.
 */
public class CraftLogonTest {

    private static CraftSession craft;

    @BeforeClass
    public static void startCraftAndDevice() throws Exception {
        craft = new CraftSession("craftlogontest").start();
        craft.startDevice("admin:secret,oper:pw1");
    }

    @AfterClass
    public static void stop() {
        craft.stop();
    }

    @Test
    public void logonFindsTheSystemRootAndTheDevice() throws Exception {
        LoginContext ctx = craft.logon("secret");
        ManagementServer ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);

        MOIDList roots = ms.queryMBeans(new MOID("no.dravivio.im.AXXCraft", null, null));
        assertEquals(1, roots.size());
        assertEquals(roots.get(0), Env.getInstance().getObject("TREE.ROOT"));
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        assertEquals("no.dravivio.im.vines.device.Device", ne.getClassname());
        assertEquals("VINES", ms.getEquipmentType(ne.getResourceId()));
        assertEquals("Device", ms.getAttribute(ne, "Label"));
        assertEquals(ne, IMLookup.getNeMoid(ne.getResourceId()));
        assertEquals(9, ms.queryMBeans(new MOID("no.dravivio.im.vines.shelf.Slot", null, ne.getResourceId())).size());
        assertTrue(ctx.getSubject().getPrincipals().contains(new RolePrincipal("SystemAdministrator")));
        ctx.logout();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheDevicesMessage() throws Exception {
        try {
            craft.logon("wrong");
            fail("logged on with a wrong password");
        } catch (LoginException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" - Login failed: unknown user or wrong password"));
        }
    }

    /** The craft holds the logged-on user with the role the device gives, and signs as him. */
    @Test
    public void loggedOnUserHasTheDevicesRoleAndSigns() throws Exception {
        LoginContext ctx = craft.logon("secret");
        MgtUtil.create();
        ActiveUser user = new ActiveUser();
        user.setSubject(ctx.getSubject());
        assertEquals("SystemAdministrator", user.getRole());
        assertEquals("admin", DefaultUserContext.getUserContext().getName());
        ctx.logout();
    }

    /**
     * A logon again as a user who logged on before, after a session of oper with the device's
     * role Guest, signs as him, not as the one between, and takes his rights.
     */
    @Test
    public void logonAgainAfterAGuestSessionSignsAsTheUserAndTakesHisRole() throws Exception {
        craft.logon("secret").logout();
        setDeviceRole(4);
        try {
            LoginContext guest = craft.logon("oper", "pw1");
            assertTrue(guest.getSubject().getPrincipals().contains(new RolePrincipal("Guest")));
            guest.logout();
        } finally {
            setDeviceRole(1);
        }
        LoginContext ctx = craft.logon("secret");
        assertEquals("admin", DefaultUserContext.getUserContext().getName());
        ((ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false))
                .setAttribute((MOID) Env.getInstance().getObject("EQUIPMENT.MOID"), new Attribute("Location", "Rack 9"));
        ctx.logout();
    }

    private static void setDeviceRole(int role) throws Exception {
        Hashtable<String, Object> atts = new Hashtable<String, Object>();
        atts.put("4", Integer.valueOf(role));
        craft.ne.execute("ne.setAttributes", new Vector<Object>(Arrays.asList("1:1", atts)), "admin", "secret");
    }

    /** -target with the address of the device logged on to scopes the notification list to it. */
    @Test
    public void targetAtTheDevicesAddressScopesTheNotificationList() throws Exception {
        LoginContext ctx = craft.logon("secret");
        final String[] scope = new String[1];
        CommandContainer nl = new CommandContainer("NotificationList");
        nl.add(new ICommand() {
            public String getId() { return "NeScope"; }
            public AxxParam getParamData() { return new NeScopeParam(); }
            public boolean isAuthorized(AxxParam p) { return true; }
            public AxxResult execute(AxxParam p) {
                scope[0] = ((NeScopeParam) p).ne.value();
                return OK;
            }
        });
        CommandManager.create();
        CommandManager.getInstance().add(nl);
        MgtUtil.create();

        ClientUtil.setScopeAndAlarm(craft.address, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals(Env.getInstance().getObject("EQUIPMENT.MOID").toString(), scope[0]);
        ctx.logout();
    }

    /** The notification history of the device lists the alarm its alarm log holds. */
    @Test
    public void alarmHistoryListsTheDevicesLoggedAlarm() throws Exception {
        LoginContext ctx = craft.logon("secret");
        MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
        Object[] alarms = BSLookup.getNeLog(new AlarmRIDFilter(ne.getResourceId()), 7).next_n(10);
        assertEquals(1, alarms.length);
        assertEquals("LOS", ((AlarmNotification) alarms[0]).getProbableCause());
        ctx.logout();
    }
}
