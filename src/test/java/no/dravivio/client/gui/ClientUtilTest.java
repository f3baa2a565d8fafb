package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.nl.cmd.NeScopeAction.NeScopeParam;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandContainer;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.ICommand;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

public class ClientUtilTest {

    /** -target with the address of the device logged on to scopes the notification list to it. */
    @Test
    public void targetAtTheDevicesAddressScopesTheNotificationList() throws Exception {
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
        MOID device = new MOID("no.dravivio.im.vines.device.Device", "1:1", new RID("127.0.0.1:18089"));
        Env.getInstance().set("EQUIPMENT.IP", "127.0.0.1:18089");
        Env.getInstance().set("EQUIPMENT.MOID", device);

        ClientUtil.setScopeAndAlarm("127.0.0.1:18089", null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals(device.toString(), scope[0]);
    }
}
