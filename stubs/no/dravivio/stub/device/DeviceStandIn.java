// Stand-in for the network element the craft terminal manages, written for this project from
// the calls of its XML-RPC client (no.dravivio.il.xmlrpc.XmlRpcAdapter); not the device's
// software. It keeps the objects it is given in memory and answers the client's calls from them.
package no.dravivio.stub.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.codec.digest.Md5Crypt;
import org.apache.xmlrpc.AuthenticatedXmlRpcHandler;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcException;

/**
 * An XML-RPC server on 127.0.0.1, handler "ne". Objects are kept per class id and index
 * ("classId:index" is an object id), each a map of attribute id to value; a reference value is
 * the struct {oid: "classId:index"}. Every call must carry (HTTP basic authentication) a user it
 * was started with; others are refused with fault 100.
 * <p>
 * Start: java -Ddevice.port=18089 -Ddevice.users=admin:secret,guest:guest -Ddevice.type=TYPE
 * -Ddevice.serial=SERIAL no.dravivio.stub.device.DeviceStandIn [objects file]. The type defaults
 * to VINES, the craft's device model (datastore/device/VINES.objects holds such a device). An
 * objects file holds lines "classId:index attributeId value", the value "i:123" (int), "b:true",
 * "o:classId:index" (reference) or else text. A line "key classId attributeId[.attributeId...]"
 * names the attributes whose values (a reference's: the referenced object's index), joined by
 * dots after the parent's index, are the index of an object of that class the client creates;
 * objects of other classes get the next free number. A line "default classId attributeId value"
 * gives a value such an object has unless the client gives one.
 */
public class DeviceStandIn implements AuthenticatedXmlRpcHandler {

    private static final int LOGIN_REFUSED = 100;
    private static final int NO_SUCH_OBJECT = 20001;
    private static final int BAD_REQUEST = 20002;
    private static final int OBJECT_EXISTS = 20003;

    /** Objects by class id, then by index. */
    private final Map<String, TreeMap<String, Hashtable<String, Object>>> objects =
            new HashMap<String, TreeMap<String, Hashtable<String, Object>>>();
    /** Passwords (plain, or MD5-crypt once changed) by user. */
    private final Map<String, String> users = new HashMap<String, String>();
    /** The index attribute ids of created objects, by class id. */
    private final Map<String, String[]> keys = new HashMap<String, String[]>();
    /** The values of created objects not given by the client, by class id. */
    private final Map<String, Hashtable<String, Object>> defaults = new HashMap<String, Hashtable<String, Object>>();
    private final String type;
    private final String serial;

    public DeviceStandIn(String users, String type, String serial) {
        for (String user : users.split(",")) {
            int colon = user.indexOf(':');
            this.users.put(user.substring(0, colon), user.substring(colon + 1));
        }
        this.type = type;
        this.serial = serial;
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn device = new DeviceStandIn(System.getProperty("device.users", "admin:admin"),
                System.getProperty("device.type", "VINES"), System.getProperty("device.serial", "0"));
        if (args.length > 0)
            device.load(args[0]);
        int port = Integer.parseInt(System.getProperty("device.port", "18089"));
        WebServer server = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        server.addHandler("ne", device);
        server.start();
        System.out.println("Device stand-in listening on 127.0.0.1:" + port);
    }

    /** Reads an objects file. */
    public void load(String file) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.trim().split("\\s+", 3);
                if (f.length < 3 || f[0].startsWith("#"))
                    continue;
                if (f[0].equals("key")) {
                    keys.put(f[1], f[2].split("\\."));
                    continue;
                }
                if (f[0].equals("default")) {
                    f = line.trim().split("\\s+", 4);
                    if (!defaults.containsKey(f[1]))
                        defaults.put(f[1], new Hashtable<String, Object>());
                    defaults.get(f[1]).put(f[2], value(f[3]));
                    continue;
                }
                object(f[0], true).put(f[1], value(f[2]));
            }
        } finally {
            in.close();
        }
    }

    private static Object value(String v) {
        return v.startsWith("i:") ? Integer.valueOf(v.substring(2))
                : v.startsWith("b:") ? Boolean.valueOf(v.substring(2))
                : v.startsWith("o:") ? ref(v.substring(2)) : v;
    }

    public synchronized Object execute(String method, Vector params, String user, String password) throws Exception {
        String stored = user == null ? null : users.get(user);
        if (stored == null || password == null
                || !(stored.startsWith("$1$") ? Md5Crypt.md5Crypt(password.getBytes("UTF-8"), stored) : password).equals(stored))
            throw new Fault(LOGIN_REFUSED, "Login failed: unknown user or wrong password");
        String name = method.substring(method.indexOf('.') + 1);
        if (name.equals("login")) {
            Hashtable<String, Object> info = new Hashtable<String, Object>();
            info.put("type", type);
            info.put("serial", serial);
            return info;
        } else if (name.equals("getInstances")) {
            return getInstances((String) params.get(0), (String) params.get(1));
        } else if (name.equals("getAttributes")) {
            return attributes((String) params.get(0));
        } else if (name.equals("multipleGetAttributes")) {
            Hashtable<String, Object> result = new Hashtable<String, Object>();
            for (Object oid : (Vector) params.get(0)) {
                if (object((String) oid, false) != null)
                    result.put((String) oid, attributes((String) oid));
            }
            return result;
        } else if (name.equals("setAttributes")) {
            object((String) params.get(0), false).putAll((Hashtable) params.get(1));
            return Boolean.TRUE;
        } else if (name.equals("invoke")) {
            return invoke((String) params.get(0), (Hashtable) params.get(2));
        } else if (name.equals("batch")) {
            Vector<Object> results = new Vector<Object>();
            for (Object op : (Vector) params.get(0))
                results.add(batchOp((Hashtable) op));
            return results;
        }
        throw new Fault(BAD_REQUEST, "Unknown method " + method);
    }

    private Vector<String> getInstances(String classId, String filter) {
        Vector<String> result = new Vector<String>();
        TreeMap<String, Hashtable<String, Object>> ofClass = objects.get(classId);
        if (ofClass != null) {
            for (String index : ofClass.keySet()) {
                if (matches(filter, index))
                    result.add(classId + ":" + index);
            }
        }
        return result;
    }

    /** Filter parts match index parts, "*" any part; a shorter filter matches the start. */
    private static boolean matches(String filter, String index) {
        if (filter.length() == 0)
            return true;
        String[] f = filter.split("\\.");
        String[] i = index.split("\\.");
        if (f.length > i.length)
            return false;
        for (int n = 0; n < f.length; n++) {
            if (!f[n].equals("*") && !f[n].equals(i[n]))
                return false;
        }
        return true;
    }

    private Hashtable<String, Object> attributes(String oid) throws XmlRpcException {
        Hashtable<String, Object> result = new Hashtable<String, Object>(object(oid, false));
        result.put("0", ref(oid));
        return result;
    }

    /**
     * The stand-in carries out no device operations: it answers that the object took the call,
     * except that parameters user (1), new MD5-crypt password (2) and old password (3) change
     * that user's password.
     */
    private Object invoke(String oid, Hashtable params) throws Exception {
        object(oid, false);
        Object user = params.get("1");
        Object crypt = params.get("2");
        if (users.containsKey(user) && crypt instanceof String && ((String) crypt).startsWith("$1$")) {
            String stored = users.get(user);
            String old = (String) params.get("3");
            if (old == null || !(stored.startsWith("$1$") ? Md5Crypt.md5Crypt(old.getBytes("UTF-8"), stored) : old).equals(stored))
                throw new Fault(LOGIN_REFUSED, "Wrong old password");
            users.put((String) user, (String) crypt);
        }
        return Boolean.TRUE;
    }

    private Hashtable<String, Object> batchOp(Hashtable op) {
        String oid = (String) op.get("oid");
        try {
            String kind = (String) op.get("op");
            if (kind.equals("create"))
                return attributes(create((String) op.get("class"), oid, (Hashtable) op.get("attributes")));
            if (kind.equals("delete")) {
                object(oid, false);
                objects.get(oid.substring(0, oid.indexOf(':'))).remove(oid.substring(oid.indexOf(':') + 1));
            } else if (kind.equals("set")) {
                object(oid, false).putAll((Hashtable) op.get("attributes"));
            } else {
                throw new Fault(BAD_REQUEST, "Unknown operation " + kind);
            }
            Hashtable<String, Object> result = new Hashtable<String, Object>();
            result.put("0", ref(oid));
            return result;
        } catch (XmlRpcException e) {
            Hashtable<String, Object> error = new Hashtable<String, Object>();
            error.put("code", Integer.valueOf(e.code));
            error.put("text", e.getMessage());
            if (oid != null)
                error.put("i", oid);
            Hashtable<String, Object> result = new Hashtable<String, Object>();
            result.put("ERROR", error);
            return result;
        }
    }

    /**
     * Creates an object under the parent (its index then starts with the parent's), its index the
     * values of its class's key attributes, else the next free number.
     */
    private String create(String classId, String parentOid, Hashtable atts) throws XmlRpcException {
        String prefix = "";
        if (parentOid != null) {
            object(parentOid, false);
            prefix = parentOid.substring(parentOid.indexOf(':') + 1) + ".";
        }
        TreeMap<String, Hashtable<String, Object>> ofClass = objects.get(classId);
        String index;
        if (keys.containsKey(classId)) {
            StringBuilder sb = new StringBuilder(prefix);
            for (String key : keys.get(classId)) {
                Object value = atts == null ? null : atts.get(key);
                if (value == null)
                    throw new Fault(BAD_REQUEST, "Key attribute " + key + " missing");
                if (value instanceof Hashtable) // a reference: the referenced object's index
                    value = ((String) ((Hashtable) value).get("oid")).replaceFirst("^[^:]*:", "");
                sb.append(sb.length() > prefix.length() ? "." : "").append(value);
            }
            index = sb.toString();
            if (ofClass != null && ofClass.containsKey(index))
                throw new Fault(OBJECT_EXISTS, "Object " + classId + ":" + index + " exists");
        } else {
            int n = 1;
            while (ofClass != null && ofClass.containsKey(prefix + n))
                n++;
            index = prefix + n;
        }
        String oid = classId + ":" + index;
        Hashtable<String, Object> obj = object(oid, true);
        if (defaults.containsKey(classId))
            obj.putAll(defaults.get(classId));
        if (atts != null)
            obj.putAll(atts);
        return oid;
    }

    private Hashtable<String, Object> object(String oid, boolean create) throws XmlRpcException {
        int colon = oid.indexOf(':');
        if (colon == -1)
            throw new Fault(BAD_REQUEST, "Bad object id " + oid);
        String classId = oid.substring(0, colon);
        String index = oid.substring(colon + 1);
        TreeMap<String, Hashtable<String, Object>> ofClass = objects.get(classId);
        if (ofClass == null && create) {
            ofClass = new TreeMap<String, Hashtable<String, Object>>(INDEX_ORDER);
            objects.put(classId, ofClass);
        }
        Hashtable<String, Object> obj = ofClass == null ? null : ofClass.get(index);
        if (obj == null && create) {
            obj = new Hashtable<String, Object>();
            ofClass.put(index, obj);
        }
        if (obj == null)
            throw new Fault(NO_SUCH_OBJECT, "No such object " + oid);
        return obj;
    }

    /** A refusal; its text is the fault string the client gets. */
    private static class Fault extends XmlRpcException {
        Fault(int code, String text) {
            super(code, text);
        }

        public String toString() {
            return getMessage();
        }
    }

    private static Hashtable<String, Object> ref(String oid) {
        Hashtable<String, Object> h = new Hashtable<String, Object>();
        h.put("oid", oid);
        return h;
    }

    /** Indexes in order of their parts, numbers by value. */
    private static final Comparator<String> INDEX_ORDER = new Comparator<String>() {
        public int compare(String a, String b) {
            String[] x = a.split("\\.");
            String[] y = b.split("\\.");
            for (int n = 0; n < Math.min(x.length, y.length); n++) {
                int c = x[n].matches("\\d+") && y[n].matches("\\d+")
                        ? Long.valueOf(x[n]).compareTo(Long.valueOf(y[n])) : x[n].compareTo(y[n]);
                if (c != 0)
                    return c;
            }
            return x.length - y.length;
        }
    };
}
