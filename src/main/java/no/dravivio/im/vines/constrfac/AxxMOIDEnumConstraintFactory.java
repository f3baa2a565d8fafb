package no.dravivio.im.vines.constrfac;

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
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 * Builds a MOID enum constraint from the instances of the configured query classes.
 */
public class AxxMOIDEnumConstraintFactory extends ResourceConstraintFactory {

    /*-------------------------------------------------------------------------*\

     Constants section

     \*-------------------------------------------------------------------------*/
    
    /**
     * Constraint parameter: default value. Only add it to the list of values if it is specified, otherwise don't add it
     */
    protected final static String PARAM_DEF_VAL = "DefaultValue";
    /**
     * Constraint parameter: default label
     */
    protected final static String PARAM_DEF_LBL = "DefaultLabel";
    /**
     * Constraint parameter: the ManagedObject MBean class specifier, comma separated
     */
    protected final static String PARAM_QUERY_CLASS = "QueryClass";
    /**
     * Constraint parameter: the description attribute
     */
    protected final static String PARAM_DESC_ATTR = "DescriptionAttribute";
     /**
     * Constraint parameter: render moid in drop down as both icon and MOID OID
     */
    protected final static String PARAM_RENDER_MOID = "RenderMoid";
    /**
     * Constraint parameter: render moid in drop down as icon
     */
    protected final static String PARAM_RENDER_ICON = "RenderIcon";
    /**
     * Constraint parameter: render moid in drop down as MOID OID
     */
    protected final static String PARAM_RENDER_OID = "RenderOid";

    /*-------------------------------------------------------------------------*\

     Private attributes section

     \*-------------------------------------------------------------------------*/
    
    private final String BLANK = "";


    /*-------------------------------------------------------------------------*\

     Methods section

     \*-------------------------------------------------------------------------*/


    /**
     * Creates a value constraint
     */
	public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {

		boolean doRenderMoidIcon 	= true;
		boolean doRenderMoidOid 	= true;

		// RenderMoid, when set, overrides RenderIcon and RenderOid; any unset flag stays true.
		String renderMoid = getParameterValue(PARAM_RENDER_MOID);
		if (renderMoid != null) {

			// specify present, use for both icon and moid
			doRenderMoidIcon = Boolean.parseBoolean(renderMoid);
			// Boolean.parseBoolean gives false for any text other than "true", ignoring case.
			doRenderMoidOid = Boolean.parseBoolean(renderMoid);
			
		} else {
			
			// not specified, check icon and oid separately
			String renderIcon = getParameterValue(PARAM_RENDER_ICON);
			String renderOid  = getParameterValue(PARAM_RENDER_OID);

			if (renderIcon != null) {
				doRenderMoidIcon = Boolean.parseBoolean(renderIcon);
			}

			if (renderOid != null) {
				doRenderMoidOid = Boolean.parseBoolean(renderOid);
			}
		}
		

		String descrAtt 	= getParameterValue(PARAM_DESC_ATTR);
		boolean isNoDescAtt = (descrAtt == null);
		
		// With neither the OID nor a description shown, entries would have nothing visible, so
		// this is refused.
		if (!doRenderMoidOid && isNoDescAtt) {
			throw new EnvironmentException("No MOID rendring and no description attribute");
		}

        // With no description attribute, an empty select list is passed to the query.
        String[] select = isNoDescAtt ? new String[0] : new String[] { descrAtt };
        
    	AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(this.getConstraintId());
    	items.setRenderMoidIcon(doRenderMoidIcon);
    	items.setRenderMoidOid(doRenderMoidOid);


    	// only add default if it is specified
    	if (getParameterValue(PARAM_DEF_VAL) !=  null) {
        	items.addValue(
        			getParameterValue(PARAM_DEF_VAL), 
        			getParameterValue(PARAM_DEF_LBL),
        			"default value");
        	
    	}
    	
        IWhere where = getQueryFilter();

        String queryClass = getParameterValue(PARAM_QUERY_CLASS);
        if (queryClass == null) {
        	// Splitting the blank string gives one empty class name, which is still passed to
        	// getIterator.
        	queryClass = BLANK; // make sure we return empty list
        }

        // Class names are not trimmed, so spaces after commas become part of the class name.
        String[] tokens = queryClass.split(",");
        for (String pQueryClass : tokens) {

        	AxxIterator 	instance_iter 	= resource.getIterator(pQueryClass, null, where, select);
        	Object[]		next_n;
        	MoAttributeList	moAttributeList;
        	MOID            moid;
        	String          idx;
        	String          desc;

        	while (instance_iter.hasNext()) {
        		next_n = instance_iter.next_n(25);
        		for (int i = 0; i < next_n.length; i++) {
        			moAttributeList = (MoAttributeList) next_n[i];
        			moid = moAttributeList.getMOID();
        			idx  = MOIDUtil.getIndexPart(moid);
        			desc = BLANK;
        			if (!isNoDescAtt) {
        				// A missing description value turns into the text "null" through
        				// String.valueOf.
        				desc = String.valueOf(moAttributeList.getValue(descrAtt));
        			}

        			items.addValue(idx, moid, desc);
        		}
        	}
        }

        // The size check also counts the default entry, so the placeholder only appears without
        // one.
        if (items.size() == 0) {
        	// if we don't add anything, add a placeholder entry
        	items.addValue("-999", "(no valid entries)", BLANK);
        }
    	
        return(items);
    }
    
    /**
     * Creates the query filter to limit the objects returned by this constraint
     */
    protected IWhere getQueryFilter() {
    	// Subclasses override this to narrow the query; null applies no filter.
    	return null;
    }
}
