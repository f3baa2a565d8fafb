/*
 * A base for object type handlers that holds per-type metadata: select and where attribute
 * descriptions, possibly read from an MBean's info through the management server, the default
 * select columns and fill-empty closure derived from them, the supported MBean class names, and a
 * link to the owning domain manager. setSelectInfo must run before the select getters are useful;
 * getSelectInfo and getWhereInfo throw until their info is set. The batch methods return null by
 * default, which makes AbstractEntityDomainManager fall back to per-item calls.
 */
package no.dravivio.im.common.fabric;

import java.util.ArrayList;
import java.util.Collection;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public abstract class AbstractTypeHandler implements IObjectTypeHandler {
    /**
     * Prefixes the string form of its input with tabCount tabs: with 2, "x" becomes "\t\tx". It is
     * used to indent the where clause in printQuery.
     */
    protected class PrependTabTransformer implements Transformer {
        String tabs;

        public PrependTabTransformer(int tabCount) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tabCount; i++) {
                sb.append("\t");
            }
            tabs = sb.toString();
        }

        public Object transform(Object input) {
            return tabs + input;
        }
    }

    private static Logger log = Logger.getLogger();

    private MBeanAttributeInfo[] selectInfo;

    private MBeanAttributeInfo[] whereInfo;

    private String[] defaultSelect;

    private Closure fillEmptyColumns;

    private MBeanInfo selectBeanInfo;

    private MBeanInfo whereBeanInfo;

    private Collection supportedClasses = new ArrayList();

    private AbstractEntityDomainManager fabric;

    /**
     * For an AttributeList where, each line of its column string is indented by one tab. Any other
     * IWhere contributes its statement after a single tab.
     */
    protected String printQuery(String [] select, IWhere w) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT: ");
        if (null != select) {
            for(int i=0;i<select.length;i++) {
                sb.append(select[i]);
                if(i<select.length-1) {
                    sb.append(",");
                }
            }
        } else {
            sb.append("<null>\n");
        }
        sb.append("WHERE:\n");
        if (w instanceof AttributeList) {
            sb.append(StringUtil.transformByLine(((AttributeList)w).toColumnString(),new PrependTabTransformer(1)));
        } else {
            sb.append("\t" + w.getStatement());
        }
        return sb.toString();
    }

    /**
     * True when the FindPredicate built from the MOID matches any entry in supportedClasses.
     * Synchronized on this handler.
     */
    public synchronized boolean supports(MOID moid) {
        FindPredicate find = new FindPredicate(moid);
        return CollectionUtils.find(supportedClasses, find)!=null;
    }


    /**
     * Delegates to the owning manager, so setFabric (done by registerHandler) must run first.
     */
    public int getPreferredBatchSize() {
        return getFabric().getPreferredBatchSize();
    }


    /**
     * If the MBean info cannot be fetched, selectBeanInfo becomes null, but the previously set
     * select info and derived columns are kept.
     */
    protected void setSelectInfoFromMBean(String beanClass, MBeanContext context) {
        selectBeanInfo = getBeanInfo(context, beanClass);
        if(selectBeanInfo!=null) {
            setSelectInfo(selectBeanInfo.getAttributes());
        }
    }

    protected void setWhereInfoFromMBean(String beanClass, MBeanContext context) {
        whereBeanInfo = getBeanInfo(context, beanClass);
        if(whereBeanInfo!=null) {
            setWhereInfo(whereBeanInfo.getAttributes());
        }
    }


    public void setWhereInfo(MBeanAttributeInfo[] whereInfo) {
        this.whereInfo = whereInfo;
    }

    /**
     * Rebuilds the default select names in the same order as the attribute infos, and rebuilds the
     * fill-empty closure from them; a null array throws NullPointerException.
     */
    public void setSelectInfo(MBeanAttributeInfo[] selectInfo) {
        this.selectInfo = selectInfo;
        String [] select = new String[selectInfo.length];
        for(int i=0;i<selectInfo.length;i++) {
            select[i] = selectInfo[i].getName();
        }
        defaultSelect = select;
        fillEmptyColumns = new FillEmptyClosure(getSelectInfo());
    }

    public String [] getDefaultSelectColumns() {
        return defaultSelect;
    }

    public Closure getFillEmptyClosure() {
        return fillEmptyColumns;
    }

    /**
     * Entries are kept in an ArrayList, so duplicates are allowed and removal drops one
     * occurrence.
     */
    public void addSupportedClass(String clname) {
        supportedClasses.add(clname);
    }

    protected void removeSupportedClass(String clname) {
        supportedClasses.remove(clname);
    }

    /**
     * Throws rather than returning null; AbstractEntityDomainManager.batchSet calls this on the
     * handler it finds.
     */
    public MBeanAttributeInfo[] getSelectInfo() {
        if(selectInfo == null) {
            throw new UnsupportedOperationException("selectInfo not supported");
        }
        return selectInfo;
    }

    protected MBeanInfo getSelectBeanInfo() {
        return selectBeanInfo;
    }


    public MBeanAttributeInfo[] getWhereInfo() {
        if(whereInfo == null) {
            throw new UnsupportedOperationException("getWhereInfo not supported");
        }
        return whereInfo;
    }

    public void setFabric(AbstractEntityDomainManager fabric) {
        this.fabric = fabric;
    }

    public AbstractEntityDomainManager getFabric() {
        return fabric;
    }

    protected static MBeanAttributeInfo[] getAttInfos(MBeanContext context,
            String mbeanClassname) {
        MBeanAttributeInfo[] result = null;
        MBeanInfo beanInfo = getBeanInfo(context, mbeanClassname);
        if (beanInfo != null) {
            result = beanInfo.getAttributes();
        }
        return result;
    }

    /**
     * Builds a MOID from the class name, a null second argument and the RID of the context's
     * resource. Any failure is logged and yields null.
     */
    protected static MBeanInfo getBeanInfo(MBeanContext context, String mbeanClassname) {
        MBeanInfo info = null;
        ManagementServer ms = context.getManagementServer();
        RID rid = context.getResource().getRID();
        MOID moid = new MOID(mbeanClassname, null, rid);
        try {
            info = ms.getMBeanInfo(moid);
        } catch (Exception e) {
            log.error("Did not find info for mbean " + mbeanClassname, e);
        }
        return info;
    }

    /**
     * Null means not handled here, which makes the manager create items one at a time.
     */
    public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb)
            throws MBeanException, IllegalArgumentException {
        return null;
    }

    public AxxIterator batchDelete(MOIDList victims, Boolean cascade,
            IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
        return null;
    }

    public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb)
            throws MBeanException, IllegalArgumentException {
        return null;
    }

    public AttributeList delete(IMultiStatusFeedback mfb, MOID victim,
            Boolean cascade) throws MBeanException, IllegalArgumentException {
        throw new UnsupportedOperationException("delete(IMultiStatusFeedback,MOID,Boolean) not implemented by "+this.getClass());
    }
}
