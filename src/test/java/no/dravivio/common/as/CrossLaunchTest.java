package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Vector;

import no.dravivio.client.startup.CrossLaunchService;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.Test;

/**
 * The instance manager of res/profiles/InstanceManager.profile.xml (on a free port) and a craft's
 * cross-launch service started for a device: the craft registers under its device with the
 * location of its own XML-RPC server (what a launcher then sends it needs a display).
 */
public class CrossLaunchTest {

    @Test
    public void craftRegistersForItsDevice() throws Exception {
        // The system picks a free port, which is released so that the instance manager can bind
        // it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        ServiceProfile profile = ApplicationRunner.loadProfile(new File("res/profiles"), "InstanceManager");
        profile.getServiceProperties("InstanceManager").setProperty("InstanceManager.port", String.valueOf(port));
        profile.add(new ServiceProperties("CrossLaunchService", CrossLaunchService.class.getName(), null));
        // The same location is given to the craft on its command line, so it registers with this
        // instance manager.
        String location = "http://127.0.0.1:" + port + "/";
        ApplicationRunner.getCommandLineProperties().setProperty("application", "AxxCraft");
        ApplicationRunner.getCommandLineProperties().setProperty("ip", "127.0.0.1:1");
        ApplicationRunner.getCommandLineProperties().setProperty("instanceManagerLocation", location);
        ServiceStarter starter = ServiceStarter.create(profile);
        try {
            starter.init(null);
            starter.startup();
            XmlRpcClient launcher = new XmlRpcClient(location);
            Map state = (Map) launcher.execute("InstanceManager.getstate", new Vector());
            Map map = (Map) state.get("map");
            // The craft's cross-launch service is the only registration.
            assertEquals(1, map.size());
            // the craft's server takes the first free port from 3200
            assertTrue(String.valueOf(map.get("AxxCraft/127.0.0.1:1")).startsWith("http://127.0.0.1:32"));
        } finally {
            starter.shutdown();
        }
    }
}
