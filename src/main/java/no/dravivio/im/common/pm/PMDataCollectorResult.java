package no.dravivio.im.common.pm;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * This class carries the result of a PMData collect operation.
 *
 */
public class PMDataCollectorResult
{
	/**
	 * One attribute list per pmdata MOID; info holds metadata such as ERROR, NE_MOID and
	 * G826_ENDTIME.
	 */
	private Map<MOID, AttributeList> data = new HashMap<MOID, AttributeList>();
	private Map<String, Object> info = new HashMap<String, Object>();

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(1024);
		Iterator<Map.Entry<MOID, AttributeList>> iter = data.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<MOID, AttributeList> entry = iter.next();
			sb.append("\nObject :").append(entry.getKey().toString());
            sb.append("\nDataset:").append(entry.getValue().toString());
		}
		if(sb.length() != 0)
			sb.append("\n");
		sb.append("Size:").append(data.size());

        return sb.toString();
	}

	/**
	 * Used to store all data associated with one pmdata moid.
	 * @param key pmdata moid
	 * @param attList Containing all attributes for this particular pmdata object.
	 */
	public void putResult(MOID key, AttributeList attList)
	{
		data.put(key, attList);
	}

	/**
	 * Creates the attribute list for the key on first use, so attributes for one MOID can be added
	 * one at a time.
	 */
	public void putResult(MOID key, String attName, Object attValue)
	{
		AttributeList list = data.get(key);
		if(list == null)
		{
			list = new AttributeList();
			data.put(key, list);
		}
		list.set(attName, attValue);
	}

	/**
	 * Merges another result in; on equal keys or info names the other result's entries win.
	 */
	public void putResult(PMDataCollectorResult result)
	{
		this.data.putAll(result.data);
		this.info.putAll(result.info);
	}

	/**
	 * Returns an attributelist containing all attributes for a particular pmdata object.
	 * @param key pmdata moid
	 */
	public AttributeList getResult(MOID key)
	{
		return data.get(key);
	}

	/**
	 * Returns the live map, so changes made by the caller affect this result.
	 */
	public Map<MOID, AttributeList> getResult()
	{
		return data;
	}

	public Object getResult(MOID key, String attName)
	{
		AttributeList list = data.get(key);
		if(list != null)
		{
			Attribute att = list.getAttribute(attName);
			if(att != null)
				return att.getValue();
		}
		return null;
	}

	public int size()
	{
		return data.size();
	}

	/**
	 * Get a set of all keys (moids).
	 */
	public Set<MOID> keySet()
	{
		return this.data.keySet();
	}

	public void putInfoAttribute(String key, Object value)
	{
		info.put(key, value);
	}

	public Object getInfoAttribute(String key)
	{
		return info.get(key);
	}


	public Object getErrorValue()
	{
		return info.get("ERROR");
	}

	/**
	 * True only when an ERROR value is set and non-null.
	 */
	public boolean hasError()
	{
		return (info.get("ERROR") != null);
	}

	public Date getEndTime()
	{
		return (Date) info.get("G826_ENDTIME");
	}

    public MOID getNeMoid()
    {
        return (MOID) info.get("NE_MOID");
    }

	public String getSlot(MOID m) {
        return MOIDUtil.getIndexAt(m, 1);
	}

	public String getPort(MOID m) {
        return MOIDUtil.getIndexAt(m, 2);
	}

	/**
	 * Returns the index part of the MOID from position 3 on, as opposed to the single index taken
	 * for slot and port.
	 */
	public String getCBKLM(MOID m) {
        return MOIDUtil.getIndexPart(m, 3, -1);
	}
}
