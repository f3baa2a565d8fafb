package no.dravivio.craftfe;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class LenientSecurityManagerTest {

    /** Asks for a permission from whichever class loader loaded it. */
    public static class Caller implements Runnable {
        public void run() {
            new LenientSecurityManager().checkPermission(new RuntimePermission("exitVM.1"));
        }
    }

    @Test
    public void grantsOwnCode() {
        new Caller().run();
    }

    /** The caller's class comes from another code source, as RMI's classes of a remote codebase. */
    @Test(expected = SecurityException.class)
    public void checksCodeFromAnotherSource() throws Exception {
        URL codebase = Caller.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader remote = new URLClassLoader(new URL[] { codebase }) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals(Caller.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }
        };
        ((Runnable) remote.loadClass(Caller.class.getName()).getDeclaredConstructor().newInstance()).run();
    }
}
