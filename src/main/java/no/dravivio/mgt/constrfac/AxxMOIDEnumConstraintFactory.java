package no.dravivio.mgt.constrfac;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

/**
 * Creates an constraint which holds valid MOIDs ( could be restricted using query extensions.
 * Description class atttibute if specified will make class description in the MOID constraint.
 * If the class description variable {@link #PARAM_DESC_ATTR} is not set, no description will
 * be fetched.
 * Note that setting RenderMoid overrides both RenderIcon and RenderOid.
 */
public class AxxMOIDEnumConstraintFactory extends ResourceConstraintFactory{
	/** Constant for getting default value */
	private static final String PARAM_DEF_VAL="DefaultValue";
	/** Constant for getting default label (shown in view)*/
	private static final String PARAM_DEF_LBL="DefaultLabel";
	/** Constant for getting the class name of targets*/
	private static final String PARAM_QUERY_CLASS="QueryClass";
	/** Attribute name for description */
	private static final String PARAM_DESC_ATTR="DescriptionAttribute";
	/** Indicator for constraint values should include both moid icon and oid */
	private static final String PARAM_RENDER_MOID="RenderMoid";
	/** Indicator for constraint values should include moid icon */
	private static final String PARAM_RENDER_ICON="RenderIcon";
	/** Indicator for constraint values should include moid oid */
	private static final String PARAM_RENDER_OID="RenderOid";
	
	private final String BLANK="";
	@Override
	public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
		// Both flags default to true, so a factory with no render parameters renders icon and oid.
		boolean doRenderMoidIcon=true;
		boolean doRenderMoidOid=true;
		String renderMoid=getParameterValue(PARAM_RENDER_MOID);
		// RenderMoid wins when present; RenderIcon and RenderOid are read only when it is absent.
		if(renderMoid != null){
			doRenderMoidIcon=Boolean.parseBoolean(renderMoid);
			doRenderMoidOid=Boolean.parseBoolean(renderMoid);
		}else{
			String renderIcon=getParameterValue(PARAM_RENDER_ICON);
			String renderOid=getParameterValue(PARAM_RENDER_OID);
			if(renderIcon != null){
				doRenderMoidIcon=Boolean.parseBoolean(renderIcon);
			}
			if(renderOid != null){
				doRenderMoidOid=Boolean.parseBoolean(renderOid);
			}
		}
		String descrAtt=getParameterValue(PARAM_DESC_ATTR); 
		boolean isNoDescAtt=descrAtt==null;
		// Without the oid and without a description each entry would carry no visible text, so
		// this combination is refused.
		if(!doRenderMoidOid && isNoDescAtt){
			throw new EnvironmentException("No MOID rendring and no description attribute");
		}
		// An empty select list asks the iterator for no extra attributes; only the MOID of each
		// instance is then used.
		String[] select=isNoDescAtt ? new String[0] : new String[]{descrAtt};
		AxxMOIDEnumConstraint items=new AxxMOIDEnumConstraint(getConstraintId());
		items.setRenderMoidIcon(doRenderMoidIcon);
		items.setRenderMoidOid(doRenderMoidOid);
		// The default entry is added first so it precedes every queried instance.
		if(getParameterValue(PARAM_DEF_VAL) != null){
			//if default is specified, add it
			items.addValue(getParameterValue(PARAM_DEF_VAL), getParameterValue(PARAM_DEF_LBL), "default value");
		}
		IWhere where=getQueryFilter();
		String queryClass=getParameterValue(PARAM_QUERY_CLASS);
		if(queryClass==null){
			queryClass=BLANK;//no query class given, use blank
		}
		// Several classes may be given comma separated, e.g. "A,B" queries A then B with the same
		// filter and select list; a missing QueryClass yields one blank token.
		String[] tokens = queryClass.split(",");
		for (String pQueryClass : tokens) {
			AxxIterator<MoAttributeList> instance_iter = resource.getIterator(pQueryClass, null, where, select);
			while (instance_iter.hasNext()) {
				// Instances are fetched in batches of up to 25 until the iterator is exhausted.
				Object[] next_n = instance_iter.next_n(25);
				for (int i = 0; i < next_n.length; i++) {
					MoAttributeList moAttributeList = (MoAttributeList) next_n[i];
					MOID moid = moAttributeList.getMOID();
					String idx = MOIDUtil.getIndexPart(moid);
					String desc = "";
					if (!isNoDescAtt) {
						// String.valueOf turns a missing value into the text "null" rather than
						// failing.
						desc = String.valueOf(moAttributeList.getValue(descrAtt));
					}
					items.addValue(idx, moid, desc);
				}
			}
    	}
		// An empty result still returns one placeholder entry keyed "-999", so callers never get
		// an empty constraint.
		if(items.size()==0){
			items.addValue("-999", "(no valid entries)", "");
		}
		return items;
	}
	/**
	 * Return the container filter query.
	 * @return the query where clause
	 */
	protected IWhere getQueryFilter() {
		// Subclasses override this to restrict the query; null means no filter.
		return null;
	}
}
