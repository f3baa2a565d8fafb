// Stand-in for the network element the craft terminal manages, written for this project from
// the calls of its XML-RPC client (no.dravivio.il.xmlrpc.XmlRpcAdapter); not the device's
// software. It keeps the objects it is given in memory and answers the client's calls from them.
package no.dravivio.stub.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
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
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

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
 * "o:classId:index" (reference), "" (empty text) or else text. A line "key classId attributeId[.attributeId...]"
 * names the attributes whose values (a reference's: the referenced object's index), joined by
 * dots after the parent's index, are the index of an object of that class the client creates;
 * objects of other classes get the next free number. A line "op:classId:invokeId paramId attributeId"
 * makes that operation on an object of the class store the parameter in the attribute; a line
 * "with:classId otherClassId same-index" makes the device create and delete an object of the
 * other class at the same index with each object of the class; a line "new:classId attributeId
 * value" gives the value a new object of the class starts with. A line "make:classId:invokeId
 * paramId otherClassId aId bId" makes that operation create an object of the other class from
 * the parameter's attributes, its index joining the indexes of the objects its attributes aId and
 * bId refer to (its ends); it is refused while another object of that class has either end. Given
 * "endAttributeId usedValue freeValue" after them, it sets that attribute of its ends to usedValue,
 * and deleting the object sets it back to freeValue. A line "drop:classId:invokeId paramId -" makes
 * the operation delete the object the parameter refers to. A line "user objectId attributeId"
 * makes that attribute of the object hold the user who logged on last.
 * <p>
 * Notifications (classes of the craft's model, res/config/VINESNotification.xmlrpc.xml): the
 * device holds its current alarms (class 251) and its alarm (3), event (57) and protection
 * switch (142) logs; an entry of a log is sent as an SNMP trap (version 1 or 2c, as each
 * subscriber of class 252 asks) to its subscribers. Commands on the standard input make them:
 * "raise SOURCE CAUSE SEVERITY [TEXT]", "clear SOURCE CAUSE", "event SOURCE TYPE CAUSE" and
 * "switch SOURCE TYPE REASON FROM TO" (SOURCE, FROM, TO object ids). The setting device.address
 * (default 127.0.0.1) is the address it serves and sends from.
 */
public class DeviceStandIn implements AuthenticatedXmlRpcHandler {

    private static final int LOGIN_REFUSED = 100;
    private static final int NO_SUCH_OBJECT = 20001;
    private static final int BAD_REQUEST = 20002;
    private static final int OBJECT_EXISTS = 20003;
    private static final int IN_USE = 20004;

    /** Objects by class id, then by index. */
    private final Map<String, TreeMap<String, Hashtable<String, Object>>> objects =
            new HashMap<String, TreeMap<String, Hashtable<String, Object>>>();
    /** Passwords (plain, or MD5-crypt once changed) by user. */
    private final Map<String, String> users = new HashMap<String, String>();
    /** The index attribute ids of created objects, by class id. */
    private final Map<String, String[]> keys = new HashMap<String, String[]>();
    private final String type;
    private final String serial;
    /** Operation effects ("classId:invokeId" to parameter id and attribute id) and companion classes. */
    private final Map<String, String[]> ops = new HashMap<String, String[]>();
    private final Map<String, String> companions = new HashMap<String, String>();
    private static final String CURRENT_ALARM = "251", ALARM_LOG = "3", EVENT_LOG = "57", SWITCH_LOG = "142",
            SUBSCRIBER = "252";
    /** The last sequence number of the logs' entries. */
    private int sequence;
    private Snmp snmp;
    private final Map<String, Hashtable<String, Object>> defaults = new HashMap<String, Hashtable<String, Object>>();
    private final Map<String, String[]> makes = new HashMap<String, String[]>();
    private final Map<String, String> drops = new HashMap<String, String>();
    private final String address = System.getProperty("device.address", "127.0.0.1");
    /** The object id and attribute id that hold the user who logged on last, if any. */
    private String[] userAttribute;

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
        WebServer server = new WebServer(port, InetAddress.getByName(device.address));
        server.addHandler("ne", device);
        server.start();
        System.out.println("Device stand-in listening on " + device.address + ":" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                device.command(line.trim().split("\\s+", 6));
            } catch (Exception e) {
                System.out.println(line + ": " + e);
            }
        }
    }

    /** Raises, clears or logs a notification of a command and sends it to the subscribers. */
    public synchronized void command(String[] f) throws Exception {
        Hashtable<String, Object> entry = new Hashtable<String, Object>();
        entry.put("1", new java.util.Date());
        entry.put("3", Integer.valueOf(++sequence));
        entry.put("5", ref(f[1]));
        String log;
        if (f[0].equals("raise")) {
            log = ALARM_LOG;
            entry.put("2", Integer.valueOf(sequence));
            entry.put("6", Integer.valueOf(f[3]));
            entry.put("7", f[2]);
            if (f.length > 4)
                entry.put("4", f.length > 5 ? f[4] + " " + f[5] : f[4]);
            object(CURRENT_ALARM + ":" + sequence, true).putAll(entry);
        } else if (f[0].equals("clear")) {
            log = ALARM_LOG;
            TreeMap<String, Hashtable<String, Object>> current = objects.get(CURRENT_ALARM);
            String raised = null;
            for (String index : current == null ? new TreeMap<String, Hashtable<String, Object>>().keySet() : current.keySet()) {
                Hashtable<String, Object> alarm = current.get(index);
                if (alarm.get("5").equals(entry.get("5")) && f[2].equals(alarm.get("7")))
                    raised = index;
            }
            if (raised == null)
                throw new IllegalArgumentException("no such alarm");
            entry.put("2", current.remove(raised).get("2"));
            entry.put("6", Integer.valueOf(5));
            entry.put("7", f[2]);
        } else if (f[0].equals("event")) {
            log = EVENT_LOG;
            entry.put("6", f[2]);
            entry.put("7", f[3]);
        } else if (f[0].equals("switch")) {
            log = SWITCH_LOG;
            entry.put("6", f[2]);
            entry.put("7", f[3]);
            entry.put("8", ref(f[4]));
            entry.put("9", ref(f[5]));
        } else {
            throw new IllegalArgumentException("unknown command");
        }
        entry.putIfAbsent("2", Integer.valueOf(sequence));
        object(log + ":" + sequence, true).putAll(entry);
        TreeMap<String, Hashtable<String, Object>> subscribers = objects.get(SUBSCRIBER);
        for (Hashtable<String, Object> s : subscribers == null ? new Vector<Hashtable<String, Object>>() : subscribers.values()) {
            if (Integer.valueOf(1).equals(s.get("1")))
                sendTrap(s, log, entry);
        }
        System.out.println("Sent " + log + ":" + sequence + " " + entry);
    }

    /**
     * A trap of a log entry: trap OID BASE.class (a version 1 trap: specific trap class) and a
     * variable BASE.class.attribute for each attribute (references as text, times in
     * milliseconds as text).
     */
    private void sendTrap(Hashtable<String, Object> subscriber, String log, Hashtable<String, Object> entry) throws Exception {
        OID base = new OID("1.3.6.1.4.1.0.1");
        boolean v1 = Integer.valueOf(1).equals(subscriber.get("4"));
        PDU trap = v1 ? new PDUv1() : new PDU();
        trap.setType(v1 ? PDU.V1TRAP : PDU.TRAP);
        if (v1) {
            ((PDUv1) trap).setEnterprise(base);
            ((PDUv1) trap).setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
            ((PDUv1) trap).setSpecificTrap(Integer.parseInt(log));
        } else {
            trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(0)));
            trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(base).append(log)));
        }
        for (Map.Entry<String, Object> a : entry.entrySet()) {
            Object v = a.getValue();
            OID oid = new OID(base).append(log).append(a.getKey());
            trap.add(new VariableBinding(oid, v instanceof Integer ? new Integer32((Integer) v)
                    : v instanceof java.util.Date ? new OctetString(String.valueOf(((java.util.Date) v).getTime()))
                    : new OctetString(v instanceof Map ? (String) ((Map) v).get("oid") : v.toString())));
        }
        String hex = (String) subscriber.get("3");
        String ip = Integer.parseInt(hex.substring(0, 2), 16) + "." + Integer.parseInt(hex.substring(2, 4), 16) + "."
                + Integer.parseInt(hex.substring(4, 6), 16) + "." + Integer.parseInt(hex.substring(6, 8), 16);
        CommunityTarget target = new CommunityTarget(new UdpAddress(ip + "/" + subscriber.get("2")),
                new OctetString((String) subscriber.get("5")));
        target.setVersion(v1 ? SnmpConstants.version1 : SnmpConstants.version2c);
        if (snmp == null)
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address + "/0")));
        snmp.send(trap, target);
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
                if (f[0].equals("user")) {
                    userAttribute = new String[] {f[1], f[2]};
                    continue;
                }
                if (f[0].startsWith("op:")) {
                    ops.put(f[0].substring(3), new String[] {f[1], f[2]});
                    continue;
                }
                if (f[0].startsWith("make:")) {
                    makes.put(f[0].substring(5), (f[1] + " " + f[2]).split("\\s+"));
                    continue;
                }
                if (f[0].startsWith("drop:")) {
                    drops.put(f[0].substring(5), f[1]);
                    continue;
                }
                if (f[0].startsWith("with:")) {
                    companions.put(f[0].substring(5), f[1]);
                    continue;
                }
                Object value = value(f[2]);
                if (f[0].startsWith("new:")) {
                    if (!defaults.containsKey(f[0].substring(4)))
                        defaults.put(f[0].substring(4), new Hashtable<String, Object>());
                    defaults.get(f[0].substring(4)).put(f[1], value);
                    continue;
                }
                object(f[0], true).put(f[1], value);
                if (f[1].equals("3") && value instanceof Integer)
                    sequence = Math.max(sequence, (Integer) value);
            }
        } finally {
            in.close();
        }
    }

    /** A value of an objects file: "i:123", "b:true", "o:classId:index", "" (empty text) or text. */
    private static Object value(String v) {
        return v.startsWith("i:") ? Integer.valueOf(v.substring(2))
                : v.startsWith("b:") ? Boolean.valueOf(v.substring(2))
                : v.startsWith("o:") ? ref(v.substring(2)) : v.equals("\"\"") ? "" : v;
    }

    public synchronized Object execute(String method, Vector params, String user, String password) throws Exception {
        String stored = user == null ? null : users.get(user);
        if (stored == null || password == null
                || !(stored.startsWith("$1$") ? Md5Crypt.md5Crypt(password.getBytes("UTF-8"), stored) : password).equals(stored))
            throw new Fault(LOGIN_REFUSED, "Login failed: unknown user or wrong password");
        String name = method.substring(method.indexOf('.') + 1);
        if (name.equals("login")) {
            if (userAttribute != null)
                object(userAttribute[0], false).put(userAttribute[1], user);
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
            return invoke((String) params.get(0), String.valueOf(params.get(1)), (Hashtable) params.get(2));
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
     * The stand-in carries out the operations its objects file gives an effect (a parameter
     * stored in an attribute of the object); of each call it records the call in the object (under
     * "invoked": the operation and its parameters) and its log and answers that the object took
     * it; parameters user (1), new MD5-crypt password (2) and old password (3) change that user's
     * password (only the user is recorded).
     */
    private Object invoke(String oid, String operation, Hashtable params) throws Exception {
        Hashtable<String, Object> obj = object(oid, false);
        String op = (oid.indexOf(':') == -1 ? oid : oid.substring(0, oid.indexOf(':'))) + ":" + operation;
        if (makes.containsKey(op))
            return ref(make(makes.get(op), (Hashtable) params.get(makes.get(op)[0])));
        if (drops.containsKey(op)) {
            String victim = (String) ((Hashtable) params.get(drops.get(op))).get("oid");
            object(victim, false);
            String victimClass = victim.substring(0, victim.indexOf(':'));
            Hashtable gone = objects.get(victimClass).remove(victim.substring(victim.indexOf(':') + 1));
            for (String[] rule : makes.values()) {
                for (int n = 2; n < 4 && rule.length > 6 && rule[1].equals(victimClass); n++)
                    object((String) ((Hashtable) gone.get(rule[n])).get("oid"), false).put(rule[4], value(rule[6]));
            }
            return Boolean.TRUE;
        }
        String[] effect = ops.get(op);
        if (effect != null && params.get(effect[0]) != null)
            obj.put(effect[1], params.get(effect[0]));
        Object user = params.get("1");
        Object crypt = params.get("2");
        if (users.containsKey(user) && crypt instanceof String && ((String) crypt).startsWith("$1$")) {
            String stored = users.get(user);
            String old = (String) params.get("3");
            if (old == null || !(stored.startsWith("$1$") ? Md5Crypt.md5Crypt(old.getBytes("UTF-8"), stored) : old).equals(stored))
                throw new Fault(LOGIN_REFUSED, "Wrong old password");
            users.put((String) user, (String) crypt);
            params = new Hashtable<String, Object>();
            params.put("1", user);
        }
        obj.put("invoked", operation + " " + params);
        System.out.println("invoke " + oid + " " + operation + " " + params);
        return Boolean.TRUE;
    }

    private Hashtable<String, Object> batchOp(Hashtable op) {
        String oid = (String) op.get("oid");
        try {
            String kind = (String) op.get("op");
            if (kind.equals("create")) {
                String created = create((String) op.get("class"), oid, (Hashtable) op.get("attributes"));
                String companion = companions.get(op.get("class"));
                if (companion != null)
                    startWithDefaults(companion, object(companion + created.substring(created.indexOf(':')), true));
                return attributes(created);
            }
            if (kind.equals("delete")) {
                object(oid, false);
                String index = oid.substring(oid.indexOf(':') + 1);
                objects.get(oid.substring(0, oid.indexOf(':'))).remove(index);
                String companion = companions.get(oid.substring(0, oid.indexOf(':')));
                if (companion != null && objects.get(companion) != null)
                    objects.get(companion).remove(index);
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
        String prefix = classId.equals(SUBSCRIBER) ? atts.get("3") + "." : "";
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
        startWithDefaults(classId, obj);
        if (atts != null)
            obj.putAll(atts);
        return oid;
    }

    /**
     * Creates the object a make rule {paramId, classId, aId, bId[, endAttributeId, usedValue,
     * freeValue]} gives, refused while another object of the class has one of its ends.
     */
    private String make(String[] rule, Hashtable atts) throws XmlRpcException {
        String[] ends = new String[2];
        for (int n = 0; n < 2; n++) {
            Object end = atts == null ? null : atts.get(rule[2 + n]);
            if (!(end instanceof Hashtable))
                throw new Fault(BAD_REQUEST, "End " + rule[2 + n] + " not given");
            ends[n] = (String) ((Hashtable) end).get("oid");
        }
        TreeMap<String, Hashtable<String, Object>> ofClass = objects.get(rule[1]);
        if (ofClass != null) {
            for (Hashtable<String, Object> other : ofClass.values()) {
                for (int n = 0; n < 2; n++) {
                    for (int e = 0; e < 2; e++) {
                        if (other.get(rule[2 + n]) instanceof Hashtable
                                && ends[e].equals(((Hashtable) other.get(rule[2 + n])).get("oid")))
                            throw new Fault(IN_USE, "Termination point " + ends[e] + " is in use");
                    }
                }
            }
        }
        for (int n = 0; n < 2 && rule.length > 6; n++)
            object(ends[n], false).put(rule[4], value(rule[5]));
        String oid = rule[1] + ":" + ends[0].substring(ends[0].indexOf(':') + 1) + "."
                + ends[1].substring(ends[1].indexOf(':') + 1);
        Hashtable<String, Object> obj = object(oid, true);
        startWithDefaults(rule[1], obj);
        obj.putAll(atts);
        return oid;
    }

    private void startWithDefaults(String classId, Hashtable<String, Object> obj) {
        if (defaults.containsKey(classId))
            obj.putAll(defaults.get(classId));
    }

    private Hashtable<String, Object> object(String oid, boolean create) throws XmlRpcException {
        int colon = oid.indexOf(':');
        String classId = colon == -1 ? oid : oid.substring(0, colon);
        String index = colon == -1 ? "" : oid.substring(colon + 1);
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
