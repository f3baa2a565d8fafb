/*
 * Management bean for one row of the audit function table. It derives a function key from its own
 * object id and looks that key up in the AuditLog singleton's function map on every call. Through
 * that lookup it reports or changes the function's name, enabled flag and locked flag. Nothing is
 * cached, so each getter reflects the current AuditLog state.
 */
package no.dravivio.coreim.usermgt;

import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.audit.AuditFunction;
import no.dravivio.mgt.audit.AuditLog;

public class AuditConfigEntry extends DefaultDynamicMBean {

    private static Logger log = Logger.getLogger();
    
    public AuditConfigEntry(MBeanInfo info) {
        super(info);
    }
    
    /**
     * Everything after the first colon of the object id is the map key, so "id:login" gives
     * "login", matching the row ids AuditConfigTable builds. Returns null with a warning when
     * there is no colon or no such function.
     */
    private AuditFunction readFunction() {
        AuditFunction f = null;
        String oid = moid.getObjectId().getId();
        int index = oid.indexOf(":");
        if (index >= 0) {
            String key = oid.substring(index + 1);
            f = (AuditFunction) 
                    AuditLog.getInstance().getFunctions().get(key);
            if (f == null) {
                log.warn("Function " + key + " not defined in AuditLog");
            }
        } else {
            log.warn("Wrong format of oid:" + oid);
        }
        return f;
    }
    
    public String getFunction() {
        AuditFunction f = readFunction();
        if (f != null) {
            return f.getFunction();
        } 
        // An unknown function reads as an empty name, and the Boolean getters below likewise fall
        // back to false.
        return "";
    }
    
    public Boolean getEnabled() {
        AuditFunction f = readFunction();
        if (f != null) {
            return f.isEnabled();
        } 
        return Boolean.FALSE; 
    }

    public Boolean getLocked() {
        AuditFunction f = readFunction();
        if (f != null) {
            return f.isLocked();
        } 
        return Boolean.FALSE; 
    }

    public void setEnabled(Boolean enabled) {
        AuditFunction f = readFunction();
        // For an unknown function nothing changes beyond the warning readFunction logs. Otherwise
        // the change goes through AuditLog by function name.
        if (f != null) {
            AuditLog.getInstance().setEnabled(f.getFunction(), enabled);
        }
    }

}
