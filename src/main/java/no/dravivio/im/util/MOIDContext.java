/*
 * Turns context keys into strings for one MOID, the way IMUtil.getLabel uses it through
 * ContextManager.resolveContext when filling label templates. getContext lowercases the key and
 * picks a branch: some keys only slice the object id string, others go through the IMUtil
 * singleton for attributes, the network element, children or an operation invoked on the
 * management server. An unknown key, a null MOID or a failed lookup all give null. Keys starting
 * with "ne." recurse into a new context built for the network element's MOID.
 */
package no.dravivio.im.util;

import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.Mo;

/**
 * Use for easy string resolution of MOID.<br>
 * It resolves the MOID using the IMUtil class.<br>
 *
 *
 * @see no.dravivio.im.util.IMUtil
 * @see no.dravivio.mgt.MOID
 */
public class MOIDContext implements IContextProvider {
    private static Logger log = Logger.getLogger(MOIDContext.class);

    /**
     * The MOID every key resolves against; it is set by the constructor or setMOID, and while it
     * is null getContext returns null for any key.
     */
    private MOID moid;

    public MOIDContext() {
    }

    public MOIDContext(MOID moid) {
        this.moid = moid;
    }

    /**
     * Currently supported context.
     * <ul>
     * <li>moid/mo</li>
     * <li>mo.attribute-name</li>
     * <li>type</li>
     * <li>ne.attribute-name</li>
     * </ul>
     * <ul>
     *      <li>moid</li>
     *      <li>oid</li>
     *      <li>class</li>
     *      <li>index</li>
     *      <li>noindex</li>
     *      <li>nocontext</li>
     *      <li>dcc - label</li>
     *      <li>mo.attribute</li>
     *  </ul>
     * @param id context to resolve, typically related to the MOID
     * @return context replaced
     */
    public String getContext(String id) {
        if (moid != null) {
            // Only the branch choice uses the lowercased key; the "mo.", "ne." and "child("
            // branches cut their argument from the original id, so attribute names keep their
            // case.
            String lid = id.toLowerCase();
            if (lid.equals("moid") || lid.equals("mo")) {
                return moid.toString();
            } else if (lid.equals("oid")) {
                return moid.getObjectId().toString();
            } else if (lid.equals("class")) {
                return moid.getClassname();
            } else if (lid.equals("shortclass")) {
                return moid.getClassname().substring(moid.getClassname().lastIndexOf('.') + 1);
            } else if (lid.equals("rid")) {
                return moid.getResourceId().toString();
            } else if (lid.equals("port")) {
                // port and slot are the numeric index parts at positions 2 and 1, as returned by
                // MOIDUtil.parseIntIndexAt.
                int i = MOIDUtil.parseIntIndexAt(moid, 2);
                return Integer.toString(i);
            } else if (lid.equals("slot")) {
                int i = MOIDUtil.parseIntIndexAt(moid, 1);
                return Integer.toString(i);
            } else if (lid.equals("nolabel")) {
                return "";
            } else if (lid.equals("nocontext")) {
                // Drops everything up to and including the first '>', so "x>y:3" gives "y:3"; an
                // id with no '>' is returned whole.
                String str = moid.getObjectId().toString();
                int idx = str.indexOf('>');
                if (idx != -1) {
                    str = str.substring(idx + 1);
                }
                return str;
            } else if (lid.equals("index")) {
                // Keeps the text after the first ':', so "port:1.2" gives "1.2"; noindex keeps the
                // part before it, "port"; with no ':' both give the whole id.
                String str = moid.getObjectId().toString();
                int idx = str.indexOf(':');
                if (idx != -1) {
                    str = str.substring(idx + 1);
                }
                return str;
            } else if (lid.equals("noindex")) {
                String str = moid.getObjectId().toString();
                int idx = str.indexOf(':');
                if (idx != -1) {
                    str = str.substring(0, idx);
                }
                return str;
            } else if (lid.equals("dcc")) {
                String str = moid.getObjectId().toString();
                int idx = Math.max(str.indexOf(':'), 0);
                // Object ids ending in ".2" get the "dccM" prefix and all others "dccR", and each
                // keeps the text from ':' on; with no ':', idx is 0 and the whole id is appended.
                if (str.endsWith(".2")) {
                    str = "dccM" + str.substring(idx);
                } else {
                    str = "dccR" + str.substring(idx);
                }
                return str;
            } else if (lid.startsWith("mo.") || lid.startsWith("moid.")) {
                // Everything after the first '.' is the attribute path, so "mo.A.B" reads "A.B",
                // which IMUtil.getAttribute follows through AttRef values. Enum values give their
                // label, and an exception is logged and turned into null.
                String attrId = id.substring(id.indexOf('.') + 1);
                try {
                    Object o = IMUtil.getInstance().getAttribute(moid, attrId);
                    if (o == null) {
                        return null;
                    }
                    if (o instanceof AxxEnum) {
                        return ((AxxEnum) o).getLabel();
                    }
                    if (o instanceof AxxStringEnum) {
                        return ((AxxStringEnum) o).getLabel();
                    }
                    return o.toString();
                } catch (Exception ex) {
                    log.warn("Unable to resolve attribute: " + attrId, ex);
                    return null;
                }
            } else if (lid.equals("type")) {
                return IMUtil.getInstance().getNeType(moid);
            } else if (lid.startsWith("ne.")) {
                // The rest of the key is resolved against the network element whose resource id
                // matches, e.g. "ne.mo.Name"; if no element matches, the method falls through to
                // null.
                String restId = id.substring(id.indexOf('.') + 1);
                MOID neMoid = IMUtil.getInstance().getNe(moid);
                if (neMoid != null) {
                    return new MOIDContext(neMoid).getContext(restId);
                }
            } else if (lid.startsWith("child(")) {
                // The text between "child(" and the first ')' is passed as the child type to
                // IMUtil.getChildren, and the first child's MOID string is returned.
                String relationData = id.substring("child(".length(), id.indexOf(')'));
                MOID m = resolveRelation(relationData);
                if (m != null) {
                    return m.toString();
                }
            } else if (lid.equals("mindex")) {
                String str = moid.getObjectId().toString();
                int idx = str.indexOf(':');
                if (idx != -1) {
                    str = str.substring(idx + 1);
                    // check for hex notation...

                    int dot = str.lastIndexOf('.');
                    if (dot > -1) {
                        String metroIdx = str.substring(dot + 1);
                        // parse each 0x to dec notation
                        String s = "";
                        for (int pos = 0; pos < metroIdx.length(); pos += 2) {
                            s += "." + Integer.parseInt(metroIdx.substring(pos, pos + 2), 16);
                        }
                        str = str.substring(0, dot) + s;
                    }
                }
                return str;
            } else if (lid.equals("hideslot")) {
                // keep only the part of the index after its last dot, dropping the slot information
                String str = moid.getObjectId().toString();
                // For "x:1.2.5" this gives "5"; an id without ':' is returned unchanged.
                try {
                    int idx = str.indexOf(':');
                    if (idx != -1) {
                        str = str.substring(idx + 1);
                        int dot = str.lastIndexOf('.');
                        if (dot > -1) {
                            str = str.substring(dot + 1);
                        }
                    }
                } catch (Exception e) {
                    log.warn("Unable to resolve mlag for : " + moid, e);
                }

                return str;
            } else if (lid.equals("dynamicmolabel")) {
                // ask the resource's dynamicMoLabel mo to resolve the label
                try {
                    // Looks up the single MO with object id "dynamicMoLabel" on the same resource
                    // and invokes its resolveMoLabel with this MOID. The signature array names the
                    // MOID class so the server can pick the operation, and any failure is logged
                    // and returns null.
                    Mo resolver = IMLookup.createProxy(IMLookup.queryOne(new MOID(
                            null, "dynamicMoLabel", moid.getResourceId())));
                    String[] sigs = {MOID.class.getName()};
                    Object[] args = {moid};
                    String label = (String) IMUtil.getInstance().getMgtService().invoke(
                            resolver.getId(), "resolveMoLabel", args, sigs);

                    return label;
                } catch (Exception ex) {
                    log.warn("Unable to resolve lable for : " + moid, ex);
                    return null;
                }

            } else if (lid.equals("mlag")) {
                // last index part is a 1-based lag number, shown as 0-based "lag:n"
                String str = moid.getObjectId().toString();
                try {
                    int idx = str.indexOf(':');
                    if (idx != -1) {
                        str = str.substring(idx + 1);
                        int dot = str.lastIndexOf('.');
                        if (dot > -1) {
                            str = str.substring(dot + 1);
                        }

                        // For "x:1.3" the last part "3" becomes "lag:2". If parsing fails, the
                        // exception is logged and the bare last part is returned.
                        int lagVal = Integer.parseInt(str);
                        str = "lag:" + (lagVal - 1);
                    }
                } catch (Exception e) {
                    log.warn("Unable to resolve mlag for : " + moid, e);
                }

                return str;
            }
        }
        return null;
    }

    /**
     * Returns the first child of the given type, or null after logging when there is none or the
     * lookup throws.
     */
    private MOID resolveRelation(String relationData) {
        MOID m = null;
        try {
            MOID list[] = IMUtil.getInstance().getChildren(moid, relationData);
            if (list != null && list.length > 0) {
                m = list[0];
            } else {
                log.error("Unable to resolve child relation!");
            }
        } catch (Exception e) {
            log.error("Unable to resolve child relation!", e);
        }
        return m;
    }

    /**
     * Lets one context be reused for another MOID; every later getContext call resolves against
     * the new value.
     */
    public void setMOID(MOID moid) {
        this.moid = moid;
    }
}
