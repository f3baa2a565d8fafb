package no.dravivio.im.vines.customatt;

import java.util.ArrayList;
import java.util.StringTokenizer;

import no.dravivio.common.Logger;
import no.dravivio.common.expr.Expression;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * CustomAttributeGetter returning an AttRef that reference a nearby MO,
 * if the input attributes satisfy the specified expression, otherwise
 * provide an "unreferenced" AttRef.
 * <br>
 * The nearby MO is identified by looking up the parameter attribute named
 * "expression:&lt;expr&gt;" where the value is the class name and index-prefix al
 * la &lt;class&gt;,&lt;instance comp&gt;. For example:
 * <pre>
 *   &lt;param name="expression:SizeBitType == 16" value="isisGlobalPid,556120319" /&gt;
 *   &lt;param name="expression:SizeBitType == 32" value="isisGlobalPid,556121343" /&gt;
 *   &lt;param name="expression:SizeBitType == 48" value="isisGlobalPid,556122367" /&gt;
 *   &lt;param name="expression:SizeBitType == 64" value="isisGlobalPid,556123391" /&gt;
 * </pre>
 * If the current resource is "556122367:00:023F0012 and the expression
 * SizeBitType == 32 gives true, the above will yield an AttRef to MO
 * isisGlobalPid:556121343:00:023F0012
 * <br>
 * The attributes the expressions depend on must be specified by using the
 * parameter name <i>RequiredAtts</i> with a comma separated list of attribute
 * names as value.
 * <pre>
 *   &lt;param name="RequiredAtts" value="SizeBitType" /&gt;
 * </pre>
 *
 */
public class DynamicAttRefAttributeGetter
    extends AbstractCustomImplementation
    implements CustomAttributeGetter
{
    private static final Logger log = Logger.getLogger();

    private static final String PARAM_EXPR_BASE = "expression:";
    private static final String PARAM_REQ_ATT = "RequiredAtts";

    /* (non-Javadoc)
    * @param moid the moid
    * @param attributeName the name of the attribute to get
    * @param requiredAttributes the attribute list
    * @param context an asociation of the AttributeGetter to a context
    * @return the new attribute value
    * @see CustomAttributeGetter#getAttribute(no.dravivio.mgt.MOID, java.lang.String, no.dravivio.mgt.AttributeList, MBeanContext)
    */
    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context)
    {
        // which class to reference?
        String ref_class_info = null;
        AttributeList all_params = getParameterValues();

        // Parameters are checked in list order, and the first expression that evaluates true wins.
        for (int i=0; i<all_params.size() && ref_class_info==null; ++i) {
            Attribute next_param = all_params.getAttribute(i);
            if(next_param != null && next_param.getName().startsWith(PARAM_EXPR_BASE)){
                // may have an expression
                String expr = next_param.getName().substring(PARAM_EXPR_BASE.length());
                try {
                    Expression testing = Expression.create(expr);
                    // The result is cast to Boolean, so an expression that yields anything else
                    // throws a ClassCastException. Only ParseException is caught.
                    Boolean res = (Boolean)testing.evaluate(requiredAttributes.getMap());
                    if (res.booleanValue()){
                        // expression is true, this is our class
                        ref_class_info = (String)next_param.getValue();
                    }
                }
                catch (ParseException pe) {
                    // An expression that fails to parse is skipped, and the search goes on with
                    // the next parameter.
                    log.warn("invalid expression: '" + expr + "'");
                }
            }
        }

        if(ref_class_info != null){
            // we can look up the moid
            String ref_class = ref_class_info.substring(0,ref_class_info.indexOf (","));
            String ref_cid = ref_class_info.substring(ref_class_info.indexOf (",")+1);
            // The new index is "<cid>:<index part of moid>". For example, a cid of 556121343 with
            // index part 00:023F0012 gives 556121343:00:023F0012.
            String idx = MOIDUtil.getIndexPart(moid);
            MOID new_ref = new MOID(ref_class, ref_cid+":"+idx, moid.getResourceId());

            // Whatever MOID the lookup returns is wrapped as is.
            MOID created_ref = IMLookup.queryOne(new_ref);
            return new AttRef (created_ref);
        }

        // no expression matched, return an unreferenced AttRef
        return new AttRef ();
    }

    /**
     * What Attributes are required for the calculation?
     *
     * @return String[] with the names of the required attributes, or null if none are configured.
     */
    public String[] getRequiredAttributes()
    {
        String att = getParemeterValue(PARAM_REQ_ATT);
        if(att != null){
            // Empty tokens are dropped by StringTokenizer. For example, "A,,B" yields A and B.
            StringTokenizer tkn = new StringTokenizer(att, ",");
            ArrayList holder = new ArrayList();
            while(tkn.hasMoreTokens()){
                holder.add(tkn.nextToken());
            }
            // A value with no names also returns null, the same as a missing parameter.
            if(holder.size() > 0){
                String [] rc = new String[holder.size()];
                rc = (String []) holder.toArray(rc);
                return rc;
            }
        }
        return null;
    }
}
