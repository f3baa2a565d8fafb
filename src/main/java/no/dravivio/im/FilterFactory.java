package no.dravivio.im;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;

/**
 * Factory class for creating filters for alarms. 
 * 
 * 
 */
public class FilterFactory {
	static Logger log = Logger.getLogger();
	// for creating filters on object
	public static final String FILTERTYPE_OBJECT = "OBJECT";
	// for creating filters on ME
	public static final String FILTERTYPE_MANAGEDELEMENT = "ME"; 
	// for creating filters on DEF
	public static final String FILTERTYPE_DEFINED = "DEFINED"; 
	// for creating filters on link
	public static final String FILTERTYPE_TOPOLOGYLINK = "TOPOLOGYLINK";
	
	public static final String FILTERTYPE_TOPOLOGYTRUNK = "TOPOLOGYTRUNK";
	// for creating filter on object+alarmid
	private static final String FILTERTYPE_OBJECT_ALM = "OBJECT_ALM";

	
	/**
	 * Creates a filter of the given type. 
	 * @param type filter type
	 * @param moid object to filter on
	 * @param subId alarm id if any
	 * @return expr filter
	 */
	public static NotExprFilter createAlarmFilter(String type, MOID moid, String subId) {
		NotExprFilter result;
		if (FILTERTYPE_TOPOLOGYTRUNK.equals(type)) {
			result = createTrunkFilter(moid);
		} else {
			result = new NotExprFilter();
			Object[] args = {moid.toString(), subId};
			String format = res.getString(type);
			if (format == null)
				throw new IllegalArgumentException("Unknown filter type: "+ type); 
			try {
				// In MessageFormat a doubled quote gives a literal quote. For example,
				// "Source=''{0}''" with MOID "a" gives Source='a'.
				String filter = MessageFormat.format(format, args);
				result.setFilter(filter);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	

	/**
	 * Filter alarms for aggregationpoints for given point.
	 * @param source
	 * @return expr filter
	 */
	public static NotExprFilter createAlarmPointFilter(MOID source) {
		return createAlarmPointFilter(source, null);
	}

	/**
	 * Filter alarms  for aggregation points with given alarm id.
	 * @param source
	 * @return expr filter
	 */
	public static NotExprFilter createAlarmPointFilter(MOID source, String almId) {
		NotExprFilter result;
		if (almId == null) {
			result = createAlarmFilter(FILTERTYPE_OBJECT, source, null);
		} else {
			result = createAlarmFilter(FILTERTYPE_OBJECT_ALM, source, almId);
		}
		return result;
	}

	/**
	 * Filter alarms for ME from given root.
	 * @param meRoot
	 * @return expr filter
	 */
	public static NotExprFilter createMeRootFilter(MOID meRoot) {
		return createAlarmFilter(FILTERTYPE_MANAGEDELEMENT, meRoot, null);
	}

	/**
	 * Filter alarms for definedmo from given root.
	 * @param definedMoid
	 * @return expr filter
	 */
	public static NotExprFilter createDefinedMoFilter(MOID definedMoid) {
		return createAlarmFilter(FILTERTYPE_DEFINED, definedMoid, null);
	}

	/**
	 * Filter alarms for (topology) links from given root.
	 * @param linkMoid
	 * @return expr filter
	 */
	public static NotExprFilter createLinkFilter(MOID linkMoid) {
		return createAlarmFilter(FILTERTYPE_TOPOLOGYLINK, linkMoid, null);
	}

	/**
	 * Filter alarms for trunk from given root.
	 * @param trunkMoid
	 * @return expr filter
	 */
	public static NotExprFilter createTrunkFilter(MOID trunkMoid) {
		NotExprFilter result = new NotExprFilter();
	    
		try {
			String format = res.getString(FILTERTYPE_TOPOLOGYLINK);
			if (format == null)
				throw new IllegalArgumentException("Unknown filter type: "+ FILTERTYPE_TOPOLOGYLINK); 

			StringBuffer sb  = new StringBuffer();
			// find all links for the trunk and build complete filter
			ServiceLocator sl = ServiceLocator.getInstance();
			RelationService rs = (RelationService)sl.lookup(
					"RelationService", true);
			RelationResult[] rr = rs.getReferencedMBeans("AXXRelation",
					"parent", trunkMoid, "child", null);
			for (int i = 0; i < rr.length; i++) {
				RelationResult relres = rr[i];
				MOID link = relres.getMOID();
				Object[] args = {link.toString()};
				String part = MessageFormat.format(format, args);
				sb.append("(");
				sb.append(part);
				sb.append(")");
				// OR goes only between terms, never after the last one.
				if (i+1 < rr.length) {
					sb.append(" OR ");
				}
			}
			result.setFilter(sb.toString());
		} catch (ParseException e) {
			log.error("Failed parsing expr", e);
		} catch (RelationNotFoundException e) {
			log.error("Relation query failed", e);
		}
		return result;
	}
	
	
	/**
	 * Key-to-format table used by createAlarmFilter. Keys are the FILTERTYPE constants. Each
	 * format quotes its arguments with doubled single quotes so they appear as literal quotes in
	 * the output.
	 */
	private static ListResourceBundle res = new ListResourceBundle() {

		/**
		 * @see java.util.ListResourceBundle#getContents()
		 */
		public Object[][] getContents() {
			return contents;
		}
		
		final Object[][] contents = {
				{
					FILTERTYPE_OBJECT,
					"Source=''{0}''"
				},
				{
					FILTERTYPE_OBJECT_ALM,
					"Source=''{0}'' AND AlarmId = ''{1}''"
				},
				{
					FILTERTYPE_MANAGEDELEMENT,
					"NE=''{0}''" 
				}, 
				{
					FILTERTYPE_DEFINED,
					"DefAggr=''{0}''"
				}, 
			    {
					FILTERTYPE_TOPOLOGYLINK,
					"Link=''{0}''"
			    }
			
		};
	};

	
}
