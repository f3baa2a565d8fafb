package no.dravivio.mgt.notification;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.MOID;

/**
 * Notification carrying a G826Record.
 */
public class G826RecordNotification extends Notification {

    static final long serialVersionUID   = -4011111231605347868L;

    /** Key for End Time for a G826Record */
    public static final String ATTR_ENDTIME = "EndTime";
    /** Key for Slot for a G826Record */
    public static final String ATTR_SLOT  = "Slot";
    /** Key for Port for a G826Record */
    public static final String ATTR_PORT = "Port";
    /** Key for Dcbklm for a G826Record */
    public static final String ATTR_DCBKLM = "Dcbklm";
    /** Key for Status Far End for a G826Record */
    public static final String ATTR_STATUS_FAR_END = "StatusFarEnd";
    /** Key for BBE Far End for a G826Record */    
    public static final String ATTR_BBE_FAR_END = "BBEFarEnd";
    /** Key for ES Far End for a G826Record */    
    public static final String ATTR_ES_FAR_END = "ESFarEnd";
    /** Key for SES Far End for a G826Record */    
    public static final String ATTR_SES_FAR_END = "SESFarEnd";
    /** Key for UAS Far End for a G826Record */    
    public static final String ATTR_UAS_FAR_END = "UASFarEnd";
    /** Key for Status NearEnd for a G826Record */    
    public static final String ATTR_STATUS_NEAR_END = "StatusNearEnd";
    /** Key for BBE Near End for a G826Record */        
    public static final String ATTR_BBE_NEAR_END = "BBENearEnd";
    /** Key for ES Near End for a G826Record */    
    public static final String ATTR_ES_NEAR_END = "ESNearEnd";
    /** Key for SES Near End for a G826Record */    
    public static final String ATTR_SES_NEAR_END = "SESNearEnd";
    /** Key for UAS Near End for a G826Record */
    public static final String ATTR_UAS_NEAR_END = "UASNearEnd";

    private Date endTime;
    private int slot;
    private int port;
    private String dcbklm;
    private String statusFarEnd;
    private int bbeFarEnd;
    private int esFarEnd;
    private int sesFarEnd;
    private int uasFarEnd;
    private String statusNearEnd;
    private int bbeNearEnd;
    private int esNearEnd;
    private int sesNearEnd;
    private int uasNearEnd;

    /**
     * A synchronized LinkedHashSet keeps insertion order; get() depends on that order to map each
     * key to its field.
     */
    private static Set keySet = Collections.synchronizedSet(new LinkedHashSet());
    private static final int[] hashKeys;
    private static Constructor constructor;
    
    static {
        // "Id", "Source" and "NE" must stay first and in this order: get() reads them at indexes
        // 0, 1 and 2, and put() at 1 and 2.
        keySet.add("Id");
        keySet.add("Source");
        keySet.add("NE");
        keySet.add(ATTR_ENDTIME);
        keySet.add(ATTR_SLOT);
        keySet.add(ATTR_PORT);
        keySet.add(ATTR_DCBKLM);
        keySet.add(ATTR_STATUS_FAR_END);
        keySet.add(ATTR_BBE_FAR_END);
        keySet.add(ATTR_ES_FAR_END);
        keySet.add(ATTR_SES_FAR_END);
        keySet.add(ATTR_UAS_FAR_END);
        keySet.add(ATTR_STATUS_NEAR_END);
        keySet.add(ATTR_BBE_NEAR_END);
        keySet.add(ATTR_ES_NEAR_END);
        keySet.add(ATTR_SES_NEAR_END);
        keySet.add(ATTR_UAS_NEAR_END);
        // From here on the key set cannot be changed, so it can be handed straight back from
        // keySet().
        keySet = Collections.unmodifiableSet(keySet);
        
        // get() and put() identify keys by their hash code, in key set order
        hashKeys = new int[keySet.size()];
        int i = 0;
        for (Iterator it = keySet.iterator(); it.hasNext();) {
        	String key = (String) it.next();
        	hashKeys[i] = key.hashCode();
        	i++;
        }
        
        Class cl;
        // If the class cannot be loaded or has no String constructor, the error is printed and
        // constructor stays null; get("Dcbklm") then returns null.
        constructor = null;
        try {
            cl = Class.forName("no.dravivio.im.common.DCBKLM");
            Class [] argsClass = new Class[] { String.class };
            constructor = cl.getConstructor(argsClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Constructor.
     *
     * @param source the source element
     * @param seq the notification id.
     */
    public G826RecordNotification(Object source, long seq) {
        // 28 is the notification type code passed to the superclass for G826 records.
        super(NotificationType.NT_G826, source, seq);
    }
                            
    /**
     * Set the endtime for the G826Record
     * @param endTime timestamp signifying when the record was created
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
    
    /**
     * Get the endtime for the G826Record
     * @return the endtime for the G826Record.
     */
    public Date getEndTime() {
        return this.endTime;
    }
    
     
    /**
     * Set the slot for the G826Record
     * @param slot for the G826Record
     */
    public void setSlot(int slot) {
        this.slot = slot;
    }
    
    /**
     * Get the slot for the G826Record
     * @return the slot for the G826Record.
     */
    public int getSlot() {
        return this.slot;
    }
    
    /**
     * Set the port for the G826Record
     * @param port for the G826Record
     */
    public void setPort(int port) {
        this.port = port;
    }
    
    /**
     * Get the port for the G826Record
     * @return the port for the G826Record.
     */
    public int getPort() {
        return this.port;
    }
    
    /**
     * Set the Dcblm for the G826Record
     * @param Dcblm for the G826Record
     */
    public void setDcbklm(String dcbklm) {
        this.dcbklm = dcbklm;
    }
    
    /**
     * Get the Dcblm for the G826Record
     * @return the Dcblm for the G826Record.
     */
    public String getDcbklm() {
        return this.dcbklm;
    }
    
    /**
     * Set the Status far end for the G826Record
     * @param StatusFarEnd for the G826Record
     */
    public void setStatusFarEnd(String statusFarEnd) {
        this.statusFarEnd = statusFarEnd;
    }
    
    /**
     * Get the Status far end for the G826Record
     * @return the Status far end for the G826Record.
     */
    public String getStatusFarEnd() {
        return this.statusFarEnd;
    }
    
    /**
     * Set the BBE Far End for the G826Record
     * @param BBEFarEnd for the G826Record
     */
    public void setBbeFarEnd(int bbeFarEnd) {
        this.bbeFarEnd = bbeFarEnd;
    }
    
    /**
     * Get the BBE Far End for the G826Record
     * @return the BBE far end for the G826Record.
     */
    public int getBbeFarEnd() {
        return this.bbeFarEnd;
    }
    
    /**
     * Set the ESFarEnd for the G826Record
     * @param ESFarEnd for the G826Record
     */
    public void setEsFarEnd(int esFarEnd) {
        this.esFarEnd = esFarEnd;
    }
    
    /**
     * Get the ES Far End for the G826Record
     * @return the ES far end for the G826Record.
     */
    public int getEsFarEnd() {
        return this.esFarEnd;
    }
    
    /**
     * Set the SESFarEnd for the G826Record
     * @param SESFarEnd for the G826Record
     */
    public void setSesFarEnd(int sesFarEnd) {
        this.sesFarEnd = sesFarEnd;
    }
    
    /**
     * Get the SES Far End for the G826Record
     * @return the SES far end for the G826Record.
     */
    public int getSesFarEnd() {
        return this.sesFarEnd;
    }
    
    /**
     * Set the UASFarEnd for the G826Record
     * @param UASFarEnd for the G826Record
     */
    public void setUasFarEnd(int uasFarEnd) {
        this.uasFarEnd = uasFarEnd;
    }
    
    /**
     * Get the UAS Far End for the G826Record
     * @return the UAS far end for the G826Record.
     */
    public int getUasFarEnd() {
        return this.uasFarEnd;
    }
    
    /**
     * Set the Status near end for the G826Record
     * @param StatusNearEnd for the G826Record
     */
    public void setStatusNearEnd(String statusNearEnd) {
        this.statusNearEnd = statusNearEnd;
    }
    
    /**
     * Get the Status near end for the G826Record
     * @return the Status near end for the G826Record.
     */
    public String getStatusNearEnd() {
        return this.statusNearEnd;
    }
    
    /**
     * Set the BBE Near End for the G826Record
     * @param BBENearEnd for the G826Record
     */
    public void setBbeNearEnd(int bbeNearEnd) {
        this.bbeNearEnd = bbeNearEnd;
    }
    
    /**
     * Get the BBE Near End for the G826Record
     * @return the BBE Near end for the G826Record.
     */
    public int getBbeNearEnd() {
        return this.bbeNearEnd;
    }
    
    /**
     * Set the ESNearEnd for the G826Record
     * @param ESNearEnd for the G826Record
     */
    public void setEsNearEnd(int esNearEnd) {
        this.esNearEnd = esNearEnd;
    }
    
    /**
     * Get the ES Near End for the G826Record
     * @return the ES Near end for the G826Record.
     */
    public int getEsNearEnd() {
        return this.esNearEnd;
    }
    
    /**
     * Set the SESNearEnd for the G826Record
     * @param SESNearEnd for the G826Record
     */
    public void setSesNearEnd(int sesNearEnd) {
        this.sesNearEnd = sesNearEnd;
    }
    
    /**
     * Get the SES Near End for the G826Record
     * @return the SES near end for the G826Record.
     */
    public int getSesNearEnd() {
        return this.sesNearEnd;
    }
    
    /**
     * Set the UAS Near End for the G826Record
     * @param UAS Near End for the G826Record
     */
    public void setUasNearEnd(int uasNearEnd) {
        this.uasNearEnd = uasNearEnd;
    }
    
    /**
     * Get the UAS Near End for the G826Record
     * @return the UAS near end for the G826Record.
     */
    public int getUasNearEnd() {
        return this.uasNearEnd;
    }    

	/**
	 * Always reports all 17 keys, whether or not a field has been set.
	 */
	public int size() {
		return hashKeys.length;
	}

	/**
	 * Does nothing, because every field is a fixed slot.
	 */
	public void clear() {
	}

	public boolean isEmpty() {
		// Always false, because size() is always 17.
		return false;
	}

	public boolean containsKey(Object key) {
		// Checks membership by equals, while get() and put() match keys by hash code only.
		return keySet.contains(key);
	}

	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the values in key set order, one for each key, including null for fields that are
	 * not set.
	 */
	public Collection values() {
		List l = new ArrayList(hashKeys.length);
		for(Iterator it = keySet.iterator(); it.hasNext();){
			String key = (String) it.next();
			l.add(get(key));
		}
		return l;
	}

	public void putAll(Map t) {
		throw new UnsupportedOperationException();
	}

	public Set entrySet() {
		throw new UnsupportedOperationException();
	}

	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the shared static key set, which cannot be modified.
	 */
	public Set keySet() {
		return keySet;
	}

	/**
	 * A key is matched only by its hash code, so any object whose hash equals one of the 17 gives
	 * that field, and an unknown key returns null; a null key throws NullPointerException.
	 */
	public Object get(Object key) {
		Object res = null;
		int hk = key.hashCode();
		if (hk == hashKeys[0]) {
			// The sequence number and every int field are boxed into a new object on each call.
			res = new Long(this.getSequenceNumber());
		} else if (hk == hashKeys[1]) {
			res = this.getSource();
		} else if (hk == hashKeys[2]) {
			res = this.getMeMoid();
		} else if (hk == hashKeys[3]) {
			res = this.endTime;
		} else if (hk == hashKeys[4]) {
			res = new Integer(this.slot);
		} else if (hk == hashKeys[5]) {
			res = new Integer(this.port);
		} else if (hk == hashKeys[6]) {
			try {
				Object[] intArgs = new Object[] {dcbklm};
				// Builds a new object from the stored string on every call; any failure, including
				// a null constructor, is swallowed and gives null.
				res = constructor.newInstance(intArgs);
			} catch (Exception e) {
				
			}
		} else if (hk == hashKeys[7]) {
			res = this.statusFarEnd;
		} else if (hk == hashKeys[8]) {
			res = new Integer(this.bbeFarEnd);
		} else if (hk == hashKeys[9]) {
			res = new Integer(this.esFarEnd);
		} else if (hk == hashKeys[10]) {
			res = new Integer(this.sesFarEnd);
		} else if (hk == hashKeys[11]) {
			res = new Integer(this.uasFarEnd);
		} else if (hk == hashKeys[12]) {
			res = this.statusNearEnd;
		} else if (hk == hashKeys[13]) {
			res = new Integer(this.bbeNearEnd);
		} else if (hk == hashKeys[14]) {
			res = new Integer(this.esNearEnd);
		} else if (hk == hashKeys[15]) {
			res = new Integer(this.sesNearEnd);
		} else if (hk == hashKeys[16]) {
			res = new Integer(this.uasNearEnd);
		}
		return res;
	}

	/**
	 * Only "Source" and "NE" can be written, each matched by hash; every other key throws. The
	 * value written is returned, not the previous one.
	 */
	public Object put(Object key, Object value) {
		Object res = null;
		int hk = key.hashCode();
		if (hk == hashKeys[1]) {
			this.source = value;
			res = source;
		} else if (hk == hashKeys[2]) {
			// A non-MOID value for "NE" throws ClassCastException.
			this.setMeMoid((MOID) value);
			res = value;
		} else {
			throw new UnsupportedOperationException();
		}
		return res;
	}



}
