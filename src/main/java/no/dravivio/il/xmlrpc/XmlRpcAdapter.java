package no.dravivio.il.xmlrpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.il.axxrpc.AxxRpcException;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.axxrpc.batch.XmlBatchOp;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * The wire client of one device. Every call carries the user and password (HTTP basic
 * authentication) and is one of the device's methods:
 * <ul>
 * <li>ne.login() - struct: type, serial</li>
 * <li>ne.getInstances(classId, indexFilter) - array of oids</li>
 * <li>ne.getAttributes(oid) - struct: attribute id to value</li>
 * <li>ne.multipleGetAttributes(array of oids) - struct: oid to attribute struct</li>
 * <li>ne.setAttributes(oid, struct) - true</li>
 * <li>ne.invoke(oid, invokeId, struct) - the operation's result</li>
 * <li>ne.batch(array of op structs: op, class, oid, attributes) - array of results, a result being
 * the object's attribute struct or a struct ERROR: code, text, i</li>
 * </ul>
 * Object ids are "classId:index"; a reference value is the struct {oid: "classId:index"}, here an
 * XmlRpcOID. The device reports refused calls as faults "code" and "text".
 */
public class XmlRpcAdapter {

    private static Logger log = Logger.getLogger();

    private XmlRpcClient client;
    private String user;
    private String password;
    private boolean connected;

    public XmlRpcAdapter(String host, int port) {
        try {
            client = new XmlRpcClient("http://" + host + ":" + port + "/RPC2");
        } catch (IOException e) {
            throw new RemoteException("Bad device address " + host + ":" + port, e);
        }
    }

    /**
     * Logs on to the device with these credentials, which later calls use.
     * @return the device's type ("type") and serial number ("serial")
     */
    public Map<String, Object> login(String user, String password) {
        this.user = user;
        this.password = password;
        return (Map<String, Object>) call("ne.login");
    }

    public String getUser() {
        return user;
    }

    /**
     * Takes a password the device has accepted for the current user; later calls use it.
     */
    public void changePassword(String password) {
        this.password = password;
    }

    /**
     * Whether the last call reached the device.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * The objects of a class whose index matches the filter (null for all), as XmlRpcOIDs.
     */
    public AxxIterator getInstances(String classId, String indexFilter, String oidPattern, String oidNumbers) {
        Vector oids = (Vector) call("ne.getInstances", classId, indexFilter == null ? "" : indexFilter);
        List<XmlRpcOID> result = new ArrayList<XmlRpcOID>();
        for (Object oid : oids) {
            result.add(new XmlRpcOID((String) oid, oidPattern, oidNumbers));
        }
        return new AxxIteratorWrapper(result);
    }

    /**
     * All attributes of one object, by attribute id.
     */
    public Map<String, Object> getAttributes(String classId, String oid, String oidPattern, String oidNumbers) {
        return (Map<String, Object>) call("ne.getAttributes", oid);
    }

    /**
     * The attributes of several objects of one class, by object id.
     */
    public Map<String, Object> multipleGetAttributes(String classId, String[] oids, String oidPattern,
                                                     String oidNumbers) {
        Vector<String> v = new Vector<String>();
        for (String oid : oids)
            v.add(oid);
        return (Map<String, Object>) call("ne.multipleGetAttributes", v);
    }

    public void setAttributes(String classId, String oid, String oidPattern, String oidNumbers,
                              Map<String, ?> attributes) {
        call("ne.setAttributes", oid, toWire(attributes));
    }

    public Object invoke(String classId, String oid, String oidPattern, String oidNumbers, String invokeId,
                         Map params) {
        return call("ne.invoke", oid, invokeId, toWire(params));
    }

    /**
     * Runs the batch on the device and stores each operation's result in it.
     */
    public XmlBatch executeBatch(XmlBatch batch) {
        Vector<Object> ops = new Vector<Object>();
        for (XmlBatchOp op : batch.getBatchList()) {
            Map<String, Object> atts = op.getAttributes() == null ? null : (Map<String, Object>) toWire(op.getAttributes());
            ops.add(op.toWire(atts));
        }
        Vector results = (Vector) call("ne.batch", ops);
        for (int i = 0; i < results.size(); i++) {
            Map<String, Object> result = (Map<String, Object>) results.get(i);
            Object error = result.get("ERROR");
            if (error instanceof Map) {
                Map e = (Map) error;
                result.put("ERROR", new AxxRpcException(((Integer) e.get("code")).intValue(), (String) e.get("text"),
                        (String) e.get("i")));
            }
            batch.getBatchList().get(i).setResult(result);
        }
        return batch;
    }

    private Object call(String method, Object... params) {
        Vector<Object> v = new Vector<Object>();
        for (Object p : params)
            v.add(p);
        try {
            synchronized (client) {
                client.setBasicAuthentication(user, password);
                Object result = client.execute(method, v);
                connected = true;
                return fromWire(result);
            }
        } catch (XmlRpcException e) {
            connected = true;
            throw new AxxRpcException(e.code, e.getMessage(), null);
        } catch (IOException e) {
            connected = false;
            log.debug("Call " + method + " failed", e);
            throw new RemoteException("Device call " + method + " failed", e);
        }
    }

    /**
     * Maps become HashMaps, arrays Lists and reference structs XmlRpcOIDs.
     */
    private static Object fromWire(Object o) {
        if (o instanceof Hashtable) {
            Hashtable h = (Hashtable) o;
            if (h.size() == 1 && h.get("oid") instanceof String)
                return new XmlRpcOID((String) h.get("oid"), null, null);
            Map<String, Object> m = new HashMap<String, Object>();
            for (Enumeration e = h.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                m.put(key.toString(), fromWire(h.get(key)));
            }
            return m;
        }
        if (o instanceof Vector) {
            Vector v = new Vector();
            for (Iterator it = ((Vector) o).iterator(); it.hasNext();)
                v.add(fromWire(it.next()));
            return v;
        }
        return o;
    }

    /**
     * The wire form of a value; null values of a map are left out.
     */
    static Object toWire(Object o) {
        if (o instanceof XmlRpcOID) {
            Hashtable<String, Object> h = new Hashtable<String, Object>();
            h.put("oid", ((XmlRpcOID) o).getObjectId());
            return h;
        }
        if (o instanceof Map) {
            Hashtable<String, Object> h = new Hashtable<String, Object>();
            for (Iterator<Map.Entry> it = ((Map) o).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = it.next();
                if (e.getValue() != null)
                    h.put(e.getKey().toString(), toWire(e.getValue()));
            }
            return h;
        }
        if (o instanceof List) {
            Vector<Object> v = new Vector<Object>();
            for (Object e : (List) o)
                v.add(toWire(e));
            return v;
        }
        if (o instanceof Long || o instanceof Short || o instanceof Byte)
            return Integer.valueOf(((Number) o).intValue());
        return o;
    }
}
