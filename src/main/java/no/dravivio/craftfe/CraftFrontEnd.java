/*
 * Starts and tracks instances of an external craft program, each identified by an IP address,
 * through an RMI registry that it creates on a local port. A launched process gets the registry
 * URL as its -register option, and CECLoginModule binds its Focus object under that URL plus
 * "craft:" and the IP, which is the name closeCraft and focusCraft look up. Counting, closing and
 * focusing all go through the registry, and an entry whose remote object throws RemoteException is
 * unbound. One watcher thread per process passes the IP and exit code to subscribed LCIListener
 * objects when the process ends.
 */
package no.dravivio.craftfe;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.client.startup.Focus;

public class CraftFrontEnd {

    /**
     * startCraft checks this limit against the number of crafts that answer ping; the default
     * allows four.
     */
    private int maxNumberOfCrafts = 4;
    /**
     * Static so the registry URL found by the first construction is shared by all instances and by
     * the static closeAllCrafts; it stays null until a registry is created.
     */
    private static String naming = null;

    /**
     * The ports tried run from RMI_PORT_FIRST up to but not including RMI_PORT_LAST, that is 10099
     * to 10108.
     */
    private static int RMI_PORT_FIRST = 10099;
    private static int RMI_PORT_LAST  = 10109;

    private String lciHome = "../axxcraft/bin";

    /**
     * Every constructor call assigns this, so getInstance returns the most recently constructed
     * object.
     */
    private static CraftFrontEnd cfe = null;

    /**
     * Guarded by synchronizing on the list itself both when adding and when notifying, so a
     * subscription cannot change the list during iteration.
     */
    private List listeners = new ArrayList();

    private class processWatcher implements Runnable {

        private Process proc;
        private String ip;

        public processWatcher(Process proc, String ip) {
            this.proc = proc;

            this.ip = ip;
        }

        /**
         * Blocks until the process exits, then passes its exit code to every subscribed listener;
         * if the thread is interrupted while waiting, no listener is told.
         */
        public void run() {
            int retval = 0;
            try {
                proc.waitFor();
                retval = proc.exitValue();
                synchronized(listeners) {
                    Iterator iter = listeners.iterator();
                    while (iter.hasNext()) {
                        LCIListener lcil = (LCIListener)iter.next();
                        lcil.LCIClosed(ip, retval);
                    }
                }
            } catch (InterruptedException e) { }
        }
    }


    public CraftFrontEnd() throws CraftFeException {

        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new LenientSecurityManager());
        }

        int tryPort = RMI_PORT_FIRST;
        while ( (naming == null) && (tryPort < RMI_PORT_LAST) ) {
            try {
                LocateRegistry.createRegistry(tryPort);
                naming = new String("rmi://localhost:" + tryPort +"/");
            } catch (RemoteException re) {
                // last port in the range failed as well
                if (tryPort == RMI_PORT_LAST - 1) {
                    // Thrown only when the final port in the range also fails; earlier failures
                    // just move on to the next port.
                    throw new CraftFeException("Unable to start rmiregistry");
                }
            }
            ++tryPort;
        }

        cfe = this;

    }

    public boolean startCraft(String ip, String community, int port)  throws CraftFeException {
        // getCraftNumber pings every registered object, so with the default limit of four and four
        // responsive crafts, a fifth launch throws before any process starts.
        if (getCraftNumber() >= getMaxCraftNumber()) {
            throw new CraftFeException("Unable to launch Craft, already " + getMaxCraftNumber() + " instances or more.");
        }
        Process p = null;
        try {
            // arguments are passed separately so that ip and community cannot add further options
            if (System.getProperty("os.name").equals("SunOS"))
                p = Runtime.getRuntime().exec(new String[] { lciHome + "/bin/CiscoEdgeCraft", "-ip", String.valueOf(ip), "-community", String.valueOf(community), "-user", "EMUCTM", "-register", String.valueOf(naming), "-SNMP.trapPort", String.valueOf(port) });
            else {
                String[] runStr = { lciHome + "\\bin\\CISCOEDGECRAFT.exe", "-ip", String.valueOf(ip), "-community", String.valueOf(community), "-user", "EMUCTM", "-register", String.valueOf(naming), "-SNMP.trapPort", String.valueOf(port) };
                p = Runtime.getRuntime().exec(runStr);
            }
            // any error message?
            StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");

            // any output?
            StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");

            // kick them off
            errorGobbler.start();
            outputGobbler.start();

            // start a thread that waits for the process to die and then
            // notifies the subscribed listeners
            Runnable r = new processWatcher(p, ip);
            // One watcher thread per launched process; it outlives this call and reports the exit
            // through LCIClosed.
            Thread t = new Thread(r);
            t.start();

            return true;

        } catch (Exception ex) {
            throw new CraftFeException("Unable to launch Craft: " + ex.toString());
        }
    }

    public void closeCraft(String ip) throws CraftFeException {
        try {
            // Uses the same name the craft binds itself under; NotBoundException means no craft is
            // registered for that IP.
            Focus f = (Focus)Naming.lookup(naming+"craft:"+ip);
            f.shutdown();
        } catch (NotBoundException e) {
            throw new CraftFeException("Craft already closed");

        } catch (RemoteException e) {
            throw new CraftFeException("Remote exception while closing Craft: "+e.toString());

        } catch (MalformedURLException e) {
            throw new CraftFeException("MalformedUrlException while closing Craft: "+e.toString());
        }
    }

    public static void closeAllCrafts() throws CraftFeException {
        if(naming==null)
            throw new CraftFeException("CraftFrontEnd not properly ininialized");

        try {
            // Lists every name in the registry, not only craft entries, and asks each one to shut
            // down; a name removed between listing and lookup is skipped.
            String[] lctList = Naming.list(naming);

            for (int i=0;i<lctList.length;i++) {
                try {
                    Focus f = (Focus) Naming.lookup(lctList[i]);
                    f.shutdown();

                }catch(NotBoundException e) {
                }catch(RemoteException e) {
                    //Shortcut: if we get a RemoteException trying to reach the
                    //GCT, clean up the registry.
                    try {
                        // A failed unbind aborts the loop, so later entries are not shut down.
                        Naming.unbind(lctList[i]);
                    } catch (Throwable t) {
                        throw new CraftFeException("RemoteException while closing Craft");
                    }
                }
            }
        }catch (MalformedURLException e) {
            throw new CraftFeException("MalformedUrlException while closing Craft: "+e.toString());
        }catch (RemoteException e) {
            throw new CraftFeException("Remote exception while closing Craft: "+e.toString());
        }
    }

    public void setMaxCraftNumber(int num) {
        // There is no range check: a value of zero or less makes every startCraft call throw,
        // since the count is never below zero.
        maxNumberOfCrafts = num;
    }

    public int getMaxCraftNumber() {
        return maxNumberOfCrafts;
    }

    public int getCraftNumber() throws CraftFeException {
        int nbrOfCrafts = 0;
        String[] lctList=null;

        try {
            lctList = Naming.list(naming);

            for (int i=0;i<lctList.length;i++) {

                try {
                    Focus f = (Focus) Naming.lookup(lctList[i]);

                    // A false ping aborts the whole count with CraftFeException rather than being
                    // skipped, since only NotBoundException and RemoteException are caught inside
                    // the loop.
                    if (f.ping())
                        nbrOfCrafts++;
                    else
                        throw new CraftFeException("Ping returned false");

                }catch (NotBoundException e) {
                }catch(RemoteException e) {
                    //Shortcut: if we get a RemoteException trying to reach the
                    //GCT, clean up the registry.
                    try {
                        Naming.unbind(lctList[i]);
                    } catch (Throwable t) {
                        throw new CraftFeException("RemoteException while unbinding unresponding craft");
                    }
                }
            }
            return nbrOfCrafts;

        } catch (RemoteException e) {
            throw new CraftFeException("RemoteException while listing launched Crafts");
        } catch (MalformedURLException e) {
            throw new CraftFeException("MalformedURLException while listing launched Crafts");
        }
    }

    public boolean focusCraft(String ip) throws CraftFeException {
        try {
            Focus f = (Focus)Naming.lookup(naming+"craft:"+ip);
            f.setFocus();
            return true;
        } catch (NotBoundException e) {
            return false;

        } catch (RemoteException e) {
            //Shortcut: if we get a RemoteException trying to reach the
            //GCT, clean up the registry.
            try {
                Naming.unbind(naming+"craft:"+ip);
            } catch (Throwable t) {
                throw new CraftFeException("RemoteException while focusing Craft");
            }
            // Returns false after the stale entry is unbound, the same result as for an IP that
            // was never registered.
            return false;

        } catch (MalformedURLException e) {
            throw new CraftFeException("MalformedURLException while focusing Craft");
        }
    }

    public void setLCIHome(String lciHome) {
        this.lciHome = lciHome;
    }

    public static CraftFrontEnd getInstance() throws CraftFeException {
        // The first call creates the registry and throws CraftFeException if no port in the range
        // was free.
        if (cfe == null)
            cfe = new CraftFrontEnd();
        return cfe;
    }

    public void subscribe(LCIListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}
