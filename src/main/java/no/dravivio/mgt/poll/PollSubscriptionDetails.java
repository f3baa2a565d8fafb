package no.dravivio.mgt.poll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.AVCNotification;

import org.quartz.JobDetail;

/**
 * The PollSubscriptionDetails class contains all details about one subscription
 * with respect to polling an attribute value. One subscription may include one
 * or more attributes values to check MOID's. The concept of subscription in
 * polling involves that more than one attribute can be checked at the time. For
 * that reason re-/definition of an attribute to be polled requires the unique
 * identity of a subscription provided by the client.
 * @see PollSubscription
 * 
 */

public class PollSubscriptionDetails extends JobDetail
{
	
	public static final String MOID = "POLL_ENTRY_MOID";
	
	public static final String INTERVAL = "POLL_ENTRY_INTERVAL";
	
	public static final String ATTRIBUTE = "POLL_ENTRY_ATTRIBUTE";
	
	private static final long serialVersionUID = 7438980880937126926L;
	
	/**
	 * Keys are interval strings in milliseconds, kept in insertion order.
	 */
	private Map<String, List<PollEntry>> intervalEntryMap = new LinkedHashMap<String, List<PollEntry>>();
	
	private String id = null;
	
	/**
	 * Constructor
	 * 
	 * @param id -
	 *            The subscription identity.
	 */
	public PollSubscriptionDetails(final String id)
	{
		super();
		this.id = id;
		this.setName(id);
	}
	
	/**
	 * Constructor
	 * 
	 * @param id -
	 *            The subscription identity.
	 * @param interval -
	 *            The polling interval in milliseconds as a String.
	 */
	PollSubscriptionDetails(final String id, final String interval, final List<PollEntry> pollEntrySet)
	{
		super();
		this.id = id;
		this.setName(id);
		this.setGroup(interval);
		intervalEntryMap.put(interval, pollEntrySet);
		this.setJobClass(PollSubscription.class);
	}
	
	/**
	 * Used by client to add an entry to a polling subscription.
	 * 
	 * @param moid
	 *            MOID of the object to be polled.
	 * @param attName
	 *            The attribute name to be polled.
	 * @param sourceId
	 *            The source ID to be set in the published notification.
	 *  
	 */
	public PollEntry addEntry(	final MOID moid,
								final String attName,
								final String sourceId,
								final boolean reportOnlyChanges)
	{
		if (moid == null)
		{
			throw new IllegalArgumentException("MOID reference can not be null");
		}
		if (attName == null)
		{
			throw new IllegalArgumentException("Attribute name can not be null");
		}
		
		// The interval is resolved per attribute, so entries of one subscription can end up in
		// different interval lists.
		String interval = getInterval(moid, attName);
		List<PollEntry> pollEntryList = intervalEntryMap.get(interval);
		
		if (pollEntryList == null)
		{
			pollEntryList = new ArrayList<PollEntry>();
		}
		
		// No check for duplicates: adding the same MOID and attribute again gives a second entry
		// in the list.
		PollEntry entry = new PollEntry(moid, attName, sourceId, interval, reportOnlyChanges);
		pollEntryList.add(entry);
		intervalEntryMap.put(interval, pollEntryList);
		return entry;
	}
	
	private String getInterval(MOID moid, String attName)
	{
		final ConfigManager cmgr = ConfigManager.Default.lookup();
		final ManagementServer mgt = (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
		final ConfigContainer container = cmgr.getContainer("pollconfig", mgt.getEquipmentType(moid.getResourceId()), true);
		
		String interval = null;
		
		// Get specialized values
		Map<String, String> map = (Map<String, String>) container.get(moid.getClassname());
		// Lookup order: the object's own class first, then each ancestor in the set's iteration
		// order, stopping at the first match.
		interval = map != null ? map.get(attName) : null;
		
		Set<String> ancestors = mgt.getAncestors(moid.getClassname());
		Iterator<String> iter = ancestors.iterator();
		while (iter.hasNext() && interval == null)
		{
			String nextAncestor = iter.next();
			map = (Map<String, String>) container.get(nextAncestor);
			interval = map != null ? map.get(attName) : null;
		}
		
		if(interval == null){
			// The default and the built-in value are used as milliseconds and get no "000" suffix,
			// unlike the per-class values.
			interval = (String) container.get("default");
			if(interval == null){
				interval = "30000";
			}
		}else{
			// Configured values are in seconds
			interval = interval + "000";
		}
		
		return interval;
	}
	
	/**
	 * Only for internal purpose of the Poll service.
	 */
	Map<String, List<PollEntry>> getAllEntries()
	{
		// Returns the live map, so callers change this object's state directly.
		return intervalEntryMap;
	}
	
	/**
	 * Returns the poll entries list for the specified poll interval group
	 * @param interval The poll interval group the busines object belongs to. 
	 */
	List<PollEntry> getEntries(String interval)
	{
		final List<PollEntry> pollEntries = intervalEntryMap.get(interval);
		if (pollEntries != null)
		{
			return pollEntries;
		}
		// An unknown interval returns an empty immutable list, so a job whose group no longer has
		// entries polls nothing.
		return Collections.emptyList();
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Handles the AttributeValueChange notification.
	 * <p>
	 * Prepare variables for scheduler.
	 * </p>
	 * 
	 * @param avc
	 */
	Map<String, Object> handleAVC(final AVCNotification avc)
	{
		final MOID moid = (MOID) avc.getSource();
		final AttributeList attList = avc.getAttributeList();
		
		final Iterator<Attribute> iterator = attList.iterator();
		while (iterator.hasNext())
		{
			final no.dravivio.mgt.Attribute att = iterator.next();
			
			final Iterator<String> it = intervalEntryMap.keySet().iterator();
			while (it.hasNext())
			{
				String interval = it.next();
				final List<PollEntry> list = intervalEntryMap.get(interval);
				
				Iterator<PollEntry> iter = list.iterator();
				while (iter.hasNext())
				{
					final PollEntry pollEntry = iter.next();
					if (pollEntry.getMoid().equals(moid) && pollEntry.getAttName().equals(att.getName()))
					{
						if (Logger.getLogger().isDebugEnabled())
						{
							Logger.getLogger().debug("AVC : " + moid.toString() + " Attribute " + att.toString());
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(MOID, pollEntry.getMoid());
						map.put(ATTRIBUTE, att);
						map.put(INTERVAL, interval);
						return map;
					}
				}
			}
		}
		
		return null;
	}
}
