package no.dravivio.mgt;

/**
 * Helper class for extracting information from a MOID
 *
 * The format of a MOID is: MOID[className,objectid,rid]
 * The objectid is on the form:  <context>Index_Part:ValueIdx_Part
 */
public class MOIDUtil
{
	private static final String COLON = ":";
	private static final String DOT = ".";

	/**
	 * Returns the OID up to and including the colon, e.g 1.2.3.4.1:4
	 * will return 1.2.3.4.1:
	 *
	 * @return oid without value index; the whole oid if there is no value index;
	 * null if the MOID or its oid is null.
	 */
	public static String getOidWithoutIndex(MOID m)
	{
		// Everything after the first colon counts as the value index. A context prefix stays part
		// of the returned string.
		if (m == null || m.getObjectId() == null) {
			return null;
		}

		String oid = m.getObjectId().toString();
		int colonPos = oid.indexOf(COLON);
		if (colonPos == -1) {
			return oid;
		}
		else {
			return oid.substring(0, colonPos + 1);
		}
	}
	
	/**
	 * Returns the OID without index. E.g 1.2.3.4.1:4
	 * will return 1.2.3.4.1
	 * 
	 * @return oid without index. null if oid is null
	 */
	public static String getBaseOid(MOID m) 
	{
		if (m == null || m.getObjectId() == null) {
			return null;
		}
		String oid = m.getObjectId().toString();
		int colonPos =oid.indexOf(COLON);
		if (colonPos == -1) {
			return oid;
		}
		else
		{
			return oid.substring(0, colonPos);
		}		
	}

	/**
	 * @return a value comprising the index part of the oid without the base oid. E.g 1.2.3.4.1:7.8 would return 7.8
	 */
	public static String getIndexPart(MOID m)
	{
		if (m == null || m.getObjectId() == null) {
			return null;
		}

		String index = m.getObjectId().toString();
		int colonPos = index.indexOf(COLON);
		if (colonPos == -1) {
			return null;
		}
		else {
			return index.substring(colonPos + 1);
		}
	}
	
	/**
	 * @return a value comprising an index range of the value part. E.g 1.2.3.4.1:7.8.9 getIndexPart(m, 2, 3) would return 8.9
	 */
	public static String getIndexPart(MOID m, int first, int last) {
		if (last < first && last != -1) {
			return null;
		}
		if (first < 1) {
			return null;
		}
		String idx = getIndexPart(m);
		if (idx != null) {
			boolean to_end = last == -1;
			int start = -1;
			int tmp = -1;
			int end = -1;
			
			while (first > 0 || last > 0) {
				tmp = end + 1;
				// The search starts at tmp+1, so a part is never empty even when it begins with a
				// dot.
				end = idx.indexOf(DOT, tmp+1);
				first--;
				last--;
				
				if (end == -1 && first > 0) {
					return null;
				} else if (end == -1 && last > 0) {
					return null;
				}
				
				if (first == 0) {
					start = tmp;
				} 
			}
			
			if (end == -1 || to_end) {
				end = idx.length();
			}
			
			return idx.substring(start, end);
		}
		return null;
	}
	
	/**
	 * Returns the index at position pos, E.g 1.2.3.4.1:7.8.9 getIndexAt(m, 2) will return 8
	 * @return index at pos, null if index does not exist.
	 */
	public static String getIndexAt(MOID m, int pos) {
		if (pos < 1) {
			return null;
		}
		String idx = getIndexPart(m);
		if (idx != null) {
			
			int start = -1;
			int end = -1;
			while (pos > 0) {
				start = end + 1;
				end = idx.indexOf(DOT, start+1);
				pos--;
				if (end == -1 && pos > 0) {
					return null;					
				}
			}
			if (end == -1) {
				end = idx.length();
			}
			return idx.substring(start, end);
		}
		return null;		
	}
	
	/**
	 * Returns the int value of the index at position pos, E.g 1.2.3.4.1:7.8.9 parseIntIndexAt(m, 2) will return 8
	 * @return index at pos, -1 if pos does not exist.
	 */
	public static int parseIntIndexAt(MOID m, int pos) {
		String str = getIndexAt(m, pos);
		// Throws NumberFormatException when the part is not an integer.
		return (str == null ? -1 : Integer.parseInt(str));
	}
	
	/**
	 * Returns the slot number as int. If no slot exists then 0 will be returned.
	 */
	public static int getSlotNr(MOID m)
	{
		String slotNr = getSlotNrAsString(m);
		if (slotNr == null) {
			return 0;
		}
		else {
			return Integer.parseInt(slotNr);
		}
	}

	/**
	 * Returns the slot number as string. If no slot exists then null will be returned.
	 */
	public static String getSlotNrAsString(MOID m)
	{
		String slotNr = getIndexPart(m);
		if (slotNr != null) {
			int dotPos = slotNr.indexOf(DOT);
			if (dotPos != -1) {
				return slotNr.substring(0, dotPos);
			}
		}
		return slotNr;
	}

	/**
	 * Returns the port number as int. If no port exists then 0 will be returned.
	 */
	public static int getPortNr(MOID m)
	{
		String portNr = getPortNrAsString(m);
		if (portNr == null) {
			return 0;
		}
		else {
			return Integer.parseInt(portNr);
		}
	}

	/**
	 * Returns the port number as string. If no port exists then null will be returned.
	 */
	public static String getPortNrAsString(MOID m)
	{
		String index = getIndexPart(m);
		if (index != null) {
			int dotPos1 = index.indexOf(DOT);
			// When there is no dot, dotPos1 is -1 and this search begins at 0. The result is
			// unused in that case, because the next check returns null.
			int dotPos2 = index.indexOf(DOT, dotPos1 + 1);
			if (dotPos1 != -1) {
				if (dotPos2 == -1) {
					return index.substring(dotPos1 + 1);
				}
				else {					
					return index.substring(dotPos1 + 1, dotPos2);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the concatenation of slot and port as a string, e.g 3.4
	 */
	public static String getSlotDotPort(MOID m)
	{
		// For an index without a port this gives the slot alone, e.g. "3". For a MOID without an
		// index it gives the text "null".
		StringBuffer sb = new StringBuffer(8);
		sb.append(MOIDUtil.getSlotNrAsString(m));
		String port = MOIDUtil.getPortNrAsString(m);
		if (port != null) {
			sb.append(DOT);
			sb.append(port);
		}
		return sb.toString();
	}

	/**
	 * Returns the CBKLM part of the index, i.e. everything after the second dot.
	 * E.g. for 1.2.3.4.1:1.2.3.4 it returns 3.4.
	 *
	 * @return String CBKLM part of the index or null if this does not exist.
	 */
	public static String getCBKLMAsString(MOID m)
	{
		String index = getIndexPart(m);
		if (index != null) {
			int dotPos1 = index.indexOf(DOT);
			int dotPos2 = index.indexOf(DOT, dotPos1 + 1);
			if (dotPos2 != -1) {
				return index.substring(dotPos2 + 1);
			}
		}
		return null;
	}
}
