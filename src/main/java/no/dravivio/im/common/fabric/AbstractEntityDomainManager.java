/*
 * An abstract managed bean that routes create, delete, query and attribute calls for managed
 * objects to per-type handlers registered by subclasses, and passes results through plugins loaded
 * once per class from a profile property. A handler is found either by the integer type it was
 * registered under or by asking each registered handler whether it supports a given MOID. The
 * batch methods first offer the whole batch to a handler. When that returns null, they fall back
 * to per-item calls and collect the rows, or a single error that ends the loop, into a
 * BatchResultIterator. With redirectAttsToHandlers off, reading and writing attributes skip the
 * handlers and use the context's management server directly.
 */
package no.dravivio.im.common.fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.StatusDrain;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.util.ColumnNameFilter;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * This abstract <code>IDomainManager</code> implementation can be used as
 * a convenience to ease developing an <code>IDomainManager</code>.
 * <p>
 * <code>AbstractEntityDomainManager</code> is a {@link no.dravivio.mgt.DefaultDynamicMBean} and as 
 * such needs a {@link no.dravivio.mgt.MBeanInfo} to wrap to give the manager a descriptive 
 * interface reflecting the actually handled type(s).
 * <p>
 * A central concept in <code>AbstractEntityDomainManager</code> is the <code>registerHandler</code> method. The domain
 * manager can only resolve objects with type against registered type handlers. Hence, to add support for a new
 * object type, a handler for that type must be registered.
 * <p>
 *
 * @see IObjectTypeHandler
 */
public abstract class AbstractEntityDomainManager extends DefaultDynamicMBean implements IEntityDomainManager {
    private static Logger logger = Logger.getLogger();
    /**
     * When true, setAttributes, getAttributes, batchSet and batchDelete resolve a handler from the
     * MOID. When false, the attribute methods talk to the management server and the batch methods
     * go straight to per-item calls.
     */
    private boolean redirectAttsToHandlers = false;

    /**
     * Shared by every instance and subclass; filled once by the static initializer below.
     */
    private static List<IDomainManagerPlugin> plugins = new ArrayList<IDomainManagerPlugin>();

    static {
        // Runs when the class is first loaded, so the plugin set reflects the current profile at
        // that moment only.
        initPlugins();
    }

    /**
     * Keyed by the type passed to registerHandler; registering the same type twice replaces the
     * earlier handler.
     */
    private Map<Integer,IObjectTypeHandler> handlers = new HashMap<Integer,IObjectTypeHandler>();

    public AbstractEntityDomainManager(MBeanInfo info) {
        // Redirection defaults to off, so attribute access goes through the management server.
        this(info, false);
    }

    private static void initPlugins() {
        // The property holds class names split on the space and comma characters given to
        // StringUtil.split; if the property is missing, the list stays empty.
        String pluginClasses = ApplicationRunner.getCurrentProfile().getProperty("entitydomainmanager.plugins");
        if (pluginClasses != null) {
            String[] array = StringUtil.split(pluginClasses, " ,");
            for (String classname : array) {
                try {
                    // The cast is unchecked, so a class that is not a plugin fails only when the
                    // new instance is assigned. The catch then logs it and skips it, and the
                    // remaining names still load.
                    Class<IDomainManagerPlugin> clazz = (Class<IDomainManagerPlugin>) Class.forName(classname);
                    IDomainManagerPlugin plugin = clazz.newInstance();
                    plugins.add(plugin);
                } catch (Exception e) {
                    Logger.getLogger().error("Failed initializing domain manager plugin", e);
                }
            }
        }
    }

    public AbstractEntityDomainManager(MBeanInfo info, boolean redirectAttsToHandlers) {
        super(info);
        this.redirectAttsToHandlers = redirectAttsToHandlers;
    }

    /**
     * With redirection, the handler's result is returned as is, or null when no handler supports
     * the MOID. Without it, the values are written through the management server and then read
     * back through getAttributes with the same names. The caller therefore sees the stored values,
     * already passed through any applying plugins.
     */
    public AttributeList setAttributes(MOID moid, AttributeList atts) throws MBeanException {
        AttributeList rc = null;
        if (redirectAttsToHandlers) {
            IObjectTypeHandler handler = findHandler(moid);
            if (handler != null) {
                rc = handler.setAttributes(moid, atts);
            }
        } else {
            context.getManagementServer().setAttributes(moid, atts);
            String[] attNames = atts.getNames();
            rc = getAttributes(moid, attNames);
        }
        return rc;
    }

    /**
     * Without redirection, a failed read triggers a query for a path holding only this MOID, and
     * the read is retried once. The query's result is not used. A second failure becomes an
     * OperationException carrying the MOID. With redirection and no supporting handler, the result
     * is null.
     */
    public AttributeList getAttributes(MOID m, String[] attributes) throws OperationException {
        AttributeList rc = null;
        if (redirectAttsToHandlers) {
            IObjectTypeHandler handler = findHandler(m);
            if (handler != null) {
                rc = handler.getAttributes(m, attributes);
            }
        } else {
            ManagementServer ms = context.getManagementServer();

            try {
                rc = ms.getAttributes(m, attributes);
            } catch (MBeanException e) {
                QueryPathElement paths[] = new QueryPathElement[] { new QueryPathElement(null, null, null, m, null) };

                ms.queryMBeans(new QueryPath(paths));

                try {
                    rc = ms.getAttributes(m, attributes);
                }
                catch (MBeanException ex) {
                    throw new OperationException("Unable to retrieve attributes: " + ex.getMessage(), m);
                }
            }
        }
        // Each plugin that applies to the requested names gets a row closure built for the MOID
        // that IMLookup.getNeMoid returns for this manager's id. That closure runs once on the
        // whole attribute list, in plugin list order.
        for (IDomainManagerPlugin plugin : plugins) {
            if (plugin.applies(this, Arrays.asList(attributes))) {
                MOID neMoid = IMLookup.getNeMoid(getId());
                Closure pluginClosure = plugin.getRowClosure(neMoid);
                pluginClosure.execute(rc);
            }
        }
        return rc;
    }

    /**
     * Batch size reported to every BatchResultIterator built here, and to AbstractTypeHandler
     * through its back-reference to this manager.
     */
    public Integer getPreferredBatchSize() {
        return new Integer(1);
    }

    /**
     * Returns null when no handler is registered for the type; findHandler has already logged a
     * warning.
     */
    public MOID create(int type, AttributeList parameters, IStatusFeedback fb)
            throws MBeanException, IllegalArgumentException {
        IObjectTypeHandler handler = findHandler(type);
        MOID result = null;
        if (handler != null) {
            result = handler.create(parameters, fb);
        }
        return result;
    }

    /**
     * Empty input returns the shared empty iterator before any handler lookup. A null feedback is
     * replaced by a StatusDrain, so the handler and create always receive a non-null one.
     */
    public AxxIterator batchCreate(int type, AttributeList[] parameters, IStatusFeedback fb) throws MBeanException,
            IllegalArgumentException {
        if (parameters.length == 0) {
            return EmptyIterator.getInstance();
        }
        if (fb == null) {
            fb = new StatusDrain();
        }

        IObjectTypeHandler handler = findHandler(type);
        // The handler gets the whole batch first. AbstractTypeHandler's default returns null,
        // which selects the per-item fallback below.
        AxxIterator batchResult = handler.batchCreate(parameters, fb);

        {
            // These column names serve two purposes: they are read back from each object the
            // fallback creates, and they decide which plugins apply.
            MBeanAttributeInfo[] attInfos = getSelectInfo(type);
            String[] attNames = new String[attInfos.length];
            for (int j = 0; j < attInfos.length; j++) {
                MBeanAttributeInfo attInfo = attInfos[j];
                attNames[j] = attInfo.getName();
            }

            // In the fallback, each item is created and read back as a MoAttributeList. The first
            // failure becomes an AttributesOperationException with this manager's id and the
            // message, and the loop ends there. Example: with five lists where the third fails,
            // the result holds two rows and then the exception; items four and five are never
            // attempted.
            if (batchResult == null) {
                List<Object> res = new ArrayList<Object>();
                for (int i=0; i < parameters.length; i++) {
                    try {
                        AttributeList attList = parameters[i];
                        MOID m = create(type, attList, fb);
                        AttributeList createdAttList = getAttributes(m, attNames);
                        MoAttributeList moList = new MoAttributeList(m, createdAttList);

                        res.add(moList);
                    }
                    catch (Exception e) {
                        AttributesOperationException e2 = new AttributesOperationException(getId(),e.getMessage());
                        res.add(e2);
                        break;
                    }
                }
                batchResult = new BatchResultIterator(res.iterator(), getPreferredBatchSize());
            }
            // Each applying plugin adds one more AxxIteratorWrapper around the result, whether it
            // came from the handler or from the fallback. The last applying plugin in the list
            // ends up outermost.
            List<String> selectCol = Arrays.asList(attNames);
            for (IDomainManagerPlugin plugin : plugins) {
                if (plugin.applies(this, selectCol)) {
                    MOID neMoid = IMLookup.getNeMoid(getId());
                    Closure pluginClosure = plugin.getRowClosure(neMoid);
                    batchResult = new AxxIteratorWrapper(batchResult,pluginClosure);
                }
            }
        }
        return batchResult;
    }

    /**
     * Empty input and a null feedback are handled as in batchCreate.
     */
    public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
        if (moAtts.length == 0) {
            return EmptyIterator.getInstance();
        }

        if (fb == null) {
            fb = new StatusDrain();
        }
        AxxIterator batchResult = null;

        if (redirectAttsToHandlers) {
            // The handler is picked from the first element's MOID alone and receives the whole
            // batch, so the batch is expected to hold objects of one kind.
            MOID m = moAtts[0].getMOID();
            IObjectTypeHandler handler = findHandler(m);
            if (handler != null) {
                batchResult = handler.batchSet(moAtts, fb);
            }
        }

        // Fallback: each item goes through setAttributes, which itself honours redirection. The
        // first failure is recorded as an exception and stops the loop, as in batchCreate.
        if (batchResult == null) {
            List<Object> res = new ArrayList<Object>();
            for (int i=0; i < moAtts.length; i++) {
                try {
                    MoAttributeList moList = moAtts[i];
                    AttributeList resList = setAttributes(moList.getMOID(), moList.getAttributeList());
                    MoAttributeList moResList = new MoAttributeList(moList.getMOID(), resList);

                    res.add(moResList);
                }
                catch (Exception e) {
                    AttributesOperationException e2 = new AttributesOperationException(getId(),e.getMessage());
                    res.add(e2);
                    break;
                }
            }

            batchResult = new BatchResultIterator(res.iterator(), getPreferredBatchSize());
        }

        // The column names used to pick plugins come from the handler that supports moid. When no
        // handler supports it, they come from the MBeanInfo attributes fetched through IMUtil's
        // management service.
        IObjectTypeHandler handler = findHandler(moid);
        MBeanAttributeInfo[] attInfos = null;
        if (handler == null) {
            attInfos = IMUtil.getInstance().getMgtService().getMBeanInfo(moid).getAttributes();
        } else {
            attInfos = handler.getSelectInfo();
        }

            String[] attNames = new String[attInfos.length];
            for (int j = 0; j < attInfos.length; j++) {
                MBeanAttributeInfo attInfo = attInfos[j];
                attNames[j] = attInfo.getName();
            }

            List<String> selectCol = Arrays.asList(attNames);
            for (IDomainManagerPlugin plugin : plugins) {
                if (plugin.applies(this, selectCol)) {
                    MOID neMoid = IMLookup.getNeMoid(getId());
                    Closure pluginClosure = plugin.getRowClosure(neMoid);
                    batchResult = new AxxIteratorWrapper(batchResult,pluginClosure);
                }
            }

        return batchResult;
    }

    /**
     * Unlike create and set, delete results are not passed through plugins.
     */
    public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb)
            throws MBeanException, IllegalArgumentException {
        if (victims.size() == 0) {
            return EmptyIterator.getInstance();
        }

        if (fb == null) {
            fb = new StatusDrain();
        }

        AxxIterator batchResult = null;

        if (redirectAttsToHandlers) {
            // Only with redirection is the whole list handed to the handler of the first victim;
            // otherwise each victim goes through delete one at a time, and the first failure ends
            // the loop.
            MOID m = victims.get(0);
            IObjectTypeHandler handler = findHandler(m);
            if (handler != null) {
                batchResult = handler.batchDelete(victims, cascade, fb);
            }
        }

        if (batchResult == null) {
            List<Object> res = new ArrayList<Object>();
            for (int i=0; i < victims.size(); i++) {
                try {
                    MOID m = victims.get(i);
                    AttributeList resAttList = delete(m, cascade, fb);
                    MoAttributeList moAttList = new MoAttributeList(m, resAttList);

                    res.add(moAttList);
                }
                catch (Exception e) {
                    AttributesOperationException e2 = new AttributesOperationException(getId(),e.getMessage());
                    res.add(e2);
                    break;
                }
            }

            batchResult = new BatchResultIterator(res.iterator(), getPreferredBatchSize());
        }

        return batchResult;
    }

    /**
     * Returns null when no handler supports the victim.
     */
    public AttributeList delete(MOID victim, Boolean cascade, IStatusFeedback fb)
            throws MBeanException, IllegalArgumentException {
        AttributeList result = null;
        IObjectTypeHandler handler = findHandler(victim);
        if (handler != null) {
            result = handler.delete(victim, cascade, fb);
        }
        return result;
    }

    /**
     * AbstractTypeHandler's default for this variant throws UnsupportedOperationException, so a
     * handler must override it for this call to succeed.
     */
    public AttributeList delete(IMultiStatusFeedback fb, MOID victim, Boolean cascade)
            throws MBeanException, IllegalArgumentException {
    	AttributeList result = null;
        IObjectTypeHandler handler = findHandler(victim);
        if (handler != null) {
            result = handler.delete(fb, victim, cascade);
        }
        return result;
    }

    /**
     * An unknown type yields an iterator over an empty list rather than null.
     */
    public AxxIterator query(int type, String[] select, IWhere where) {
        IObjectTypeHandler handler = findHandler(type);
        AxxIterator result;
        if (handler != null) {
            result = handler.query(select, where);
            //
            // Trim the columns to the appropriate set
            //
            if (select != null && select.length > 0) {
                // The filter sits inside any plugin wrappers, so plugin closures see only the
                // selected columns.
                result = new AxxIteratorWrapper(result, new ColumnNameFilter(select));
            }
            // A null select skips both trimming and plugins. An empty array skips trimming but
            // still lets plugins test an empty column list.
            if (select != null) {
                for (IDomainManagerPlugin plugin : plugins) {
                    if (plugin.applies(this, Arrays.asList(select))) {
                        MOID neMoid = IMLookup.getNeMoid(getId());
                        Closure pluginClosure = plugin.getRowClosure(neMoid);
                        result = new AxxIteratorWrapper(result,pluginClosure);
                    }
                }
            }
        } else {
            result = new AxxIteratorWrapper(Collections.EMPTY_LIST);
        }
        return result;
    }

    /**
     * Looks the handler up by the boxed type; for an unregistered type it logs a warning and
     * returns null.
     */
    protected IObjectTypeHandler findHandler(int type) {
        IObjectTypeHandler result = handlers.get(new Integer(type));
        if (result == null) {
            logger.warn("Unknown handler type " + type);
        }
        return result;
    }

    /**
     * Returns the first registered handler whose supports(m) is true. If several support the MOID,
     * HashMap iteration order decides which one wins.
     */
    protected IObjectTypeHandler findHandler(final MOID m) {
        Predicate pred = new Predicate() {
            public boolean evaluate(Object o) {
                boolean result = false;
                if (o != null) {
                    IObjectTypeHandler handler = (IObjectTypeHandler) o;
                    result = handler.supports(m);
                }
                return result;
            }
        };
        IObjectTypeHandler result = (IObjectTypeHandler) CollectionUtils.find(handlers.values(), pred);
        if (result == null) {
            //
            // Log and stacktrace (very handy to find out who called me)
            //
            try {
                throw new Exception();
            } catch (Exception e) {
                logger.warn("Could not find handler for " + m.getClassname(), e);
            }
        }
        return result;
    }

    /**
     * Register a {@link IObjectTypeHandler} used to resolve
     * <code>query</code>, <code>create</code>,... operations
     * for the specified type.
     *
     * <p>This method should be used by subclasses to register
     * <code>IObjectTypeHandler</code>s.
     *
     * @param type
     * @param handler The handler to register
     */
    protected void registerHandler(int type, IObjectTypeHandler handler) {
        // Gives AbstractTypeHandler subclasses the back-reference that their getPreferredBatchSize
        // delegates to; other handler implementations get none.
        if (handler instanceof AbstractTypeHandler) {
            ((AbstractTypeHandler)handler).setFabric(this);
        }
        handlers.put(new Integer(type), handler);
    }

    /**
     * Joins the names with commas and no spaces: {"a","b","c"} gives "a,b,c", and an empty array
     * gives an empty string.
     */
    protected final String selectToString(String[] select) {
        StringBuffer rc = new StringBuffer();
        for (int i = 0; i < select.length; i++) {
            rc.append(select[i]);
            if (i < select.length - 1) {
                rc.append(",");
            }
        }
        return rc.toString();
    }
}
