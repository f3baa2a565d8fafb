package no.dravivio.common.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.dravivio.common.Env;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.vines.shelf.ShelfManager;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

import org.apache.commons.codec.binary.Base64;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Operations of the device's own classes (VINESDevice files), run by the craft (its profile
 * without the desktop) on the device stand-in holding datastore/device/VINES.objects: restart, new
 * release commit, default gateway, password change, a licence file of the craft's file server
 * installed and fetched as the device does, and a card created in a slot and deleted.
 */
public class CraftDeviceOperationsTest {

    private static CraftSession craft;
    private static ManagementServer ms;
    private static RID rid;

    @BeforeClass
    public static void logOn() throws Exception {
        // The file server's folder named through "..", as the craft started from bin/ names it
        System.setProperty("sftp.root", "src/../datastore/files");
        craft = new CraftSession("craftdeviceoperationstest").start();
        craft.startDevice("admin:secret");
        craft.logon("secret");
        ms = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);
        rid = ((MOID) Env.getInstance().getObject("EQUIPMENT.MOID")).getResourceId();
    }

    @AfterClass
    public static void stop() {
        craft.stop();
    }

    /** The one object of a class, read from the device as the tree does. */
    private static MOID loaded(String className) {
        return ms.queryMBeans(new MOID(className, null, rid)).get(0);
    }

    /** An object of the stand-in, read as the given user. */
    private static Map device(String oid, String password) throws Exception {
        Vector<Object> params = new Vector<Object>();
        params.add(oid);
        return (Map) craft.ne.execute("ne.getAttributes", params, "admin", password);
    }

    @Test
    public void restartOfTheStandbyGoesToTheRedundancy() throws Exception {
        ms.setAttribute(new MOID("no.dravivio.im.vines.device.Restart", "dummy:1", rid),
                new Attribute("Command", new AxxEnum(4, "RESTART_AGG_COMMAND")));
        assertEquals("restartStandby {}", device("139:1", "secret").get("invoked"));
    }

    @Test
    public void newReleaseCommitGoesToItsObject() throws Exception {
        ms.invoke(loaded("no.dravivio.im.vines.device.Software"), "commitNR", null, null);
        assertEquals("commitNR {}", device("902:1", "secret").get("invoked"));
    }

    @Test
    public void defaultGatewayIsSetAndReadBack() throws Exception {
        MOID gw = new MOID("no.dravivio.im.vines.dcn.IpDefaultGateway", "dummy:1", rid);
        ms.setAttribute(gw, new Attribute("IpAddress", new IPAddress("10.0.0.254")));
        ms.setAttribute(gw, new Attribute("IpAddress", new IPAddress("10.0.0.1")));
        assertEquals("10.0.0.1", ms.getAttribute(gw, "IpAddress").toString());
        assertEquals("0a000001", device("905:00000000.00000000", "secret").get("3"));
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndRefusesItAfterwards() throws Exception {
        MOID users = loaded("no.dravivio.im.tech.security.UserManagement");
        try {
            ms.invoke(users, "changePassword", new Object[] {passwords("wrong", "newpass1")},
                    new String[] {AttributeList.class.getName()});
            fail("changed the password without the old one");
        } catch (Exception expected) {
        }
        ms.invoke(users, "changePassword", new Object[] {passwords("secret", "newpass1")},
                new String[] {AttributeList.class.getName()});
        assertEquals("Users", ms.getAttribute(users, "Label"));
        assertEquals("Users", device("906:1", "newpass1").get("1"));
        try {
            device("906:1", "secret");
            fail("the old password still logs on");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("wrong password"));
        }
        ms.invoke(users, "changePassword", new Object[] {passwords("newpass1", "secret")},
                new String[] {AttributeList.class.getName()});
    }

    @Test
    public void licenceFileOfTheCraftsFileServerIsInstalledAndFetched() throws Exception {
        MOID install = loaded("no.dravivio.im.vines.license.LicenseInstall");
        String[] files = (String[]) ms.getAttribute(install, "AllLicenseFiles");
        assertEquals("LIC/demo.lic", files[0]);
        ms.invoke(install, "installLicense", new Object[] {files[0]}, new String[] {String.class.getName()});
        assertTrue(((String) device("904:1", "secret").get("invoked")).startsWith("installLicense {"));
        String invoked = (String) device("904:1", "secret").get("invoked");
        assertTrue(invoked.contains("1=LIC/demo.lic"));
        assertEquals(new String(Files.readAllBytes(new File("datastore/files/LIC/demo.lic").toPath())),
                fetch(invoked, "LIC/demo.lic"));
        try {
            ms.invoke(install, "installLicense", new Object[] {"LIC/none.lic"}, new String[] {String.class.getName()});
            fail("a file the server has not was installed");
        } catch (Exception expected) {
        }
    }

    @Test
    public void cardIsCreatedInASlotAndDeletedAndAModeTheShelfHasNotIsRefused() throws Exception {
        MOID shelf = loaded("no.dravivio.im.vines.shelf.Shelf");
        ShelfManager cards = (ShelfManager) ms.getAttribute(shelf, "ShelfManager");
        assertEquals(1, cards.getCurrentExpectedModeValue(5));
        cards.setCurrentExpectedModeValue(5, cards.getModuleModeByName("E1").getModeValue());
        ms.setAttribute(shelf, new Attribute("ShelfManager", cards));
        assertEquals(13, device("161:5", "secret").get("3"));
        MOID slot5 = new MOID("no.dravivio.im.vines.shelf.Slot", "161:5", rid);
        assertEquals(13, ((AxxEnum) ms.getAttribute(slot5, "ExpectedMode")).value());
        try {
            ms.setAttribute(slot5, new Attribute("ExpectedMode", new AxxEnum(99)));
            fail("a mode the shelf model has not was set");
        } catch (Exception expected) {
        }
        assertEquals(13, device("161:5", "secret").get("3"));
        cards = (ShelfManager) ms.getAttribute(shelf, "ShelfManager");
        cards.setCurrentExpectedModeValue(5, 1);
        ms.setAttribute(shelf, new Attribute("ShelfManager", cards));
        assertEquals(1, device("161:5", "secret").get("3"));
    }

    /** A file fetched over SFTP with the user, port and private key the device was given. */
    private static String fetch(String invoked, String file) throws Exception {
        Matcher key = Pattern.compile("-----BEGIN PRIVATE KEY-----(.*?)-----END", Pattern.DOTALL).matcher(invoked);
        Matcher user = Pattern.compile("[{ ]4=([^,}]+)").matcher(invoked);
        Matcher port = Pattern.compile("[{ ]3=(\\d+)").matcher(invoked);
        assertTrue(key.find() && user.find() && port.find());
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(key.group(1))));
        SshClient client = SshClient.setUpDefaultClient();
        client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
        client.start();
        ClientSession session = client.connect(user.group(1), "127.0.0.1", Integer.parseInt(port.group(1)))
                .verify(10000).getSession();
        try {
            session.addPublicKeyIdentity(new KeyPair(rsa.generatePublic(new RSAPublicKeySpec(priv.getModulus(),
                    priv.getPublicExponent())), priv));
            session.auth().verify(10000);
            InputStream in = SftpClientFactory.instance().createSftpClient(session).read(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read())
                out.write(b);
            return out.toString();
        } finally {
            session.close();
            client.stop();
        }
    }

    private static AttributeList passwords(String old, String changed) {
        AttributeList list = new AttributeList();
        list.add("Password", old);
        list.add("NewPassword", changed);
        return list;
    }
}
