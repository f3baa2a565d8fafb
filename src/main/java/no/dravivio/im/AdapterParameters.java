/*
 * Exposes adapter settings (debug level, category name and traps flag) as MBean attributes. Each
 * getter or setter reads or writes the matching attribute on the backing resource under this
 * MBean's moid.
 */
package no.dravivio.im;

import java.io.Serializable;

import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MOID;

import org.apache.log4j.Priority;

public class AdapterParameters extends DefaultMo implements AdapterParametersMBean,Serializable{

    /**
     * These attribute names are package-private instance fields, and each must match the name the
     * resource stores.
     */
    String ATT_DEBUGLEVEL = "DebugLevel";
    String ATT_CATEGORYNAME = "CategoryName";
    String ATT_TRAPSENABLED = "TrapsEnabled";

    public void setDebugLevel(Priority level) {
        resource.setAttribute(moid, ATT_DEBUGLEVEL, level);
    }

    /**
     * The cast assumes the resource holds a Priority; any other type throws ClassCastException.
     */
    public Priority getDebugLevel() {
        return (Priority) resource.getAttribute(moid,ATT_DEBUGLEVEL);
    }

    public MOID getId() {
        return moid;
    }

    public void setCategoryName(String name) {
        resource.setAttribute(moid, ATT_CATEGORYNAME, name);
    }

    public String getCategoryName() {
        return (String)(resource.getAttribute(moid,ATT_CATEGORYNAME));
    }

    public Boolean getTrapsEnabled(){
        return (Boolean)(resource.getAttribute(moid,ATT_TRAPSENABLED));
    }
    
    public void setTrapsEnabled(Boolean value){
    	resource.setAttribute(moid, ATT_TRAPSENABLED, value);
    }

}
