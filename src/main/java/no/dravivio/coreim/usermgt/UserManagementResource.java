package no.dravivio.coreim.usermgt;

import java.util.Calendar;
import java.util.Date;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

import org.apache.log4j.Category;

/**
 * 
 * UserManagementResource class for UserManagementResource mbean
 *  
 */
public class UserManagementResource extends DefaultDynamicMBean {
    /**
     * The category
     */
    private Category cat =
        Category.getInstance(
            "im.usermgt.UserManagementResource");
    
    /**
     * @param info
     */
    public UserManagementResource(MBeanInfo info) {
        super(info);
    }

    /**
     * Returns the last modified timestamp of the object.
     * @pre none
     * @post none
     * @return last modified timestamp of the object
     */
    public Date getLastModified() {
        // Reads the stored value directly; it is null if never set.
        return (Date) defaultGetObject("LastModified");
    }

    /**
     * Sets the writability of the resource.
     * @pre none
     * @post Sets the writability of the resource.
     * @param Boolean write
     * @exception none
     */
    public void setWritable(Boolean write) {
        // Every writability change also refreshes LastModified; failures are only logged.
        try {
            setAttribute(new Attribute("Writable", write));
            setAttribute(
                new Attribute(
                    "LastModified",
                    Calendar.getInstance().getTime()));
        } catch (Exception e) {
            cat.error("Error when trying to set writable state.",e);
        }
    }

    /**
     * Stores xml-code for a new resource in the object using the AttRef XML attribute.
     * @pre resource is writable
     * @post xml for new resource is stored in the Resource attribute of the resource
     * @param String containing resource data
     * @exception none
     */
    public void newXmlResource(String data) {
        try {
            // A missing Writable attribute makes the unboxing throw, which is logged like any
            // other failure.
            Boolean w = (Boolean) getAttribute("Writable");
            if (w.booleanValue()) {
                AttRef XML = (AttRef) getAttribute("Resource");
                // Data goes to the object referenced by Resource, not into this object.
                context.getManagementServer().setAttribute(
                    XML.getMoid(),
                    new Attribute("Data", data));                
                setAttribute(
                    new Attribute(
                        "LastModified",
                        Calendar.getInstance().getTime()));
            } else {
                // A write to a read-only resource is refused by logging only; the caller is not
                // told.
                String id = (String) getAttribute("Id");
                cat.error("Resource " + id + " is not writable.");
            }
        } catch (Exception e) {
            cat.error("Error when trying to store xml-code for resource.",e);
        }
    }
}
