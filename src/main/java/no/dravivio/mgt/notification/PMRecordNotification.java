package no.dravivio.mgt.notification;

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
 * Notification used to report PM samples.
 *
 */
public class PMRecordNotification extends Notification
{

	static final long serialVersionUID = -11251605347868L;

	/**
	 * Key to be used to get the sampleType from the NotificationObject's Map-interface
	 */

	public static final String ATTR_SAMPLE_TYPE = "Type";
	/**
	 * Key to be used to get the sample time from the Map-interface
	 */
	public static final String ATTR_SAMPLE_TIME = "EmsTime";
	/**
	 * Key to be used to get the sampled value from the Map-interface
	 */
	public static final String ATTR_SAMPLE_VALUE = "Value";
	/**
	 * Key to be used to get the sample interval from the Map-interface
	 */
	public static final String ATTR_SAMPLE_INTERVAL = "SampleInterval";
	/**
	 * Key to be used to get the sampled slot referred to
	 */
	public static final String ATTR_SLOT = "Slot";
	/**
	 * Key to be used to get the sampled port referred to
	 */
	public static final String ATTR_PORT = "Port";

	// ---- Measurement-info
	private Integer sampleType;
	private long    sampleTime;
	private float   sampleValue;
	private int     sampleInterval;

	private int slot = -1;
	private int port = -1;

	/**
	 * Insertion order decides the indexes in hashKeys, which get() and put() depend on.
	 */
	private static Set keySet = Collections.synchronizedSet(new LinkedHashSet());

  private static final int [] hashKeys;

	static{
    keySet.add("Id");
	  keySet.add("Source");
    keySet.add(ATTR_SAMPLE_TYPE);
    keySet.add(ATTR_SAMPLE_TIME);
    keySet.add(ATTR_SAMPLE_VALUE);
    keySet.add(ATTR_SAMPLE_INTERVAL);
    keySet.add(ATTR_SLOT);
    keySet.add(ATTR_PORT);
		// The set is made unmodifiable after it is filled, so the set shared through keySet()
		// cannot be changed by callers.
		keySet = Collections.unmodifiableSet(keySet);
    // hashKeys[i] is the hashCode of the i-th key, e.g. hashKeys[2] belongs to "Type".
    hashKeys = new int[keySet.size()];
    int i = 0;
    for(Iterator it = keySet.iterator(); it.hasNext(); i++){
      String key = (String) it.next();
      hashKeys[i] = key.hashCode(); 
    }
	}

	/**
	 * Creates a PMRecordNotification.
	 */
	public PMRecordNotification(Integer sampleType, Object source, long seq)
	{
		super(NotificationType.NT_PM_SAMPLE, source, seq);
		this.sampleType = sampleType;
	}

	public int size()
	{
		// Always 8, the number of fixed keys, whatever the field values are.
		return hashKeys.length;
	}

	/**
	 * Does nothing
	 */
	public void clear()
	{
	}

	public boolean isEmpty()
	{
		// Never empty, because every fixed key always maps to a value.
		return false;
	}

	public boolean containsKey(Object key)
	{
		return keySet.contains(key);
	}

	public boolean containsValue(Object value)
	{
		throw new UnsupportedOperationException();
	}

	public Collection values()
	{
		// The values come out in key order; unset numeric fields show up as 0, and slot and port
		// as -1.
		List l = new ArrayList(hashKeys.length);
		for(Iterator it = keySet.iterator(); it.hasNext(); ){
			String key = (String) it.next();
			l.add(get(key));
		}
		return l;
	}

	/**
	 * Not allowed
	 */
	public void putAll(Map t)
	{
		throw new UnsupportedOperationException();
	}

	public Set entrySet()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Not allowed
	 */
	public Object remove(Object key)
	{
		throw new UnsupportedOperationException();
	}

	public Set keySet()
	{
		return keySet;
	}

	public Object get(Object key)
	{
		Object res = null;
    // Keys are matched on hashCode only, so any object whose hash equals a key's hash gets that
    // key's value. A null key throws NullPointerException.
    int hk = key.hashCode();
    if(hk == hashKeys[0]){
			// Index 0 is "Id", which maps to the sequence number.
			res = new Long(getSequenceNumber());
    } else if(hk == hashKeys[1]){
			res = getSource();
    } else if(hk == hashKeys[2]){
			res = sampleType;
    } else if(hk == hashKeys[3]){
			res = new Date(sampleTime);
    } else if(hk == hashKeys[4]){
			res = new Float(sampleValue);
    } else if(hk == hashKeys[5]){
			res = new Integer(sampleInterval);      
    } else if(hk == hashKeys[6]){
			res = new Integer(slot);
    } else if(hk == hashKeys[7]){
			res = new Integer(port);      
    }
		// Any key that is not one of the fixed keys gives null.
		return res;
	}

	/**
	 * Only allowed for the source key and the type key, which sets the ME moid
	 */
	public Object put(Object key, Object value)
	{
		Object res = null;
    int hk = key.hashCode();
    // Only "Source" and "Type" can be written; every other key throws.
    if(hk == hashKeys[1]){
			res = source = value;
    } else if(hk == hashKeys[2]){
			// The "Type" key sets the ME MOID and does not touch sampleType; a value that is not a
			// MOID throws ClassCastException.
			setMeMoid((MOID) value);
			res = value;
		} else{
			throw new UnsupportedOperationException();
		}
		return res;
	}

  public long getSampleTime(){
		return sampleTime;
	}

	public void setSampleTime(long sampleTime){
		this.sampleTime = sampleTime;
	}

	public Integer getSampleType(){
		return sampleType;
	}
	public float getSampleValue(){
		return sampleValue;
	}

	public void setSampleValue(float sampleValue){
		this.sampleValue = sampleValue;
	}

  public int getPort(){
    return port;
  }

  public void setPort(int port){
    this.port = port;
  }

  public int getSlot(){
    return slot;
  }

  public void setSlot(int slot){
    this.slot = slot;
  }
  
  public int getSampleInterval(){
    return sampleInterval;
  }
  
  public void setSampleInterval(int sampleInterval){
    this.sampleInterval = sampleInterval;
  }

	public String toString(){
	    return "PMRecordNotification"+"[Id="+getSequenceNumber()+
		 ",SampleType="+sampleType+
		 ",SampleValue="+sampleValue+"]";
	}
}
