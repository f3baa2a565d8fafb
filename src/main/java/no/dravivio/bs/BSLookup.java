/*
 * Static lookups that locate management beans by building MOID queries and wrapping the matched
 * bean in a proxy, building on the IMLookup query and proxy helpers. Loading the class registers
 * the TMN protocol handlers with the shared handler factory. Most getters run one query on a bean
 * name, sometimes narrowed to the DBResource resource. The alarm log is reached through the fault
 * manager, and the NE audit log and the PM config table are reached through calls on the
 * management server.
 */
package no.dravivio.bs;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.bs.gvp.GVProvider;
import no.dravivio.bs.gvp.GVProviderMBean;
import no.dravivio.bs.gvp.ImageHandler;
import no.dravivio.bs.gvp.TemplateHandler;
import no.dravivio.bs.log.AlarmLogMBean;
import no.dravivio.bs.log.AuditMBean;
import no.dravivio.bs.log.EventLogMBean;
import no.dravivio.bs.log.ProtectionLogMBean;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.db.protocol.DefaultTMNHandler;
import no.dravivio.common.db.protocol.ResourceHandler;
import no.dravivio.common.db.protocol.TMNHandlerFactory;
import no.dravivio.common.util.Duration;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.im.common.wfm.WFFactoryMBean;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.RIDFilter;

public class BSLookup extends IMLookup {

	/**
	 * Built on the first getGVPMBean call and reused after that.
	 */
	private static GVProvider gvp;

	static {
		// Register the TMN protocol handlers
		TMNHandlerFactory fac = TMNHandlerFactory.getInstance();
		// Each scheme name is tied to the handler class the TMN factory uses for it. The static
		// block registers them once, when BSLookup is first initialized.
		fac.addHandlerClass("map", DefaultTMNHandler.class);
		fac.addHandlerClass("template", TemplateHandler.class);
		fac.addHandlerClass("image", ImageHandler.class);
		fac.addHandlerClass("res", ResourceHandler.class);
	}
	
	public static GVProviderMBean getGVPMBean() {
		if (gvp == null) {
			gvp = new GVProvider();
			// The provider gets a fixed MOID named localGVP on the DBResource resource.
			gvp.setId(new MOID("no.dravivio.bs.gvp.GVProvider", "localGVP", new RID("DBResource")));
		}
		return gvp;
	}

	public static FaultManagerMBean getFaultManager() {
		// The class name is null, so the match rests on the name FaultManager within the
		// DBResource resource.
		MOID query = new MOID(null, "FaultManager", new RID("DBResource"));
		MOID match = queryOne(query);
		Mo bean = createProxy(match);
		return (FaultManagerMBean) bean;
	}

	public static AlarmLogMBean getAlarmLog() {
		FaultManagerMBean fm = getFaultManager();
		MOID moid = null;
		try {
			// The alarm log has no fixed name here. Its MOID comes from the fault manager's
			// AlarmLog processing function. On MBeanException the error is logged and the null
			// moid is still passed to createProxy.
			moid = fm.getAlarmProcessingFunctionMoid("AlarmLog");
		} catch (MBeanException e) {
			log.error("Could not retrieve Alarmlog", e);
		}
		Mo bean = createProxy(moid);
		return (AlarmLogMBean) bean;
	}

	public static EventLogMBean getEventLog() {
		// Both class and resource are null, so only the name EventLog narrows the query.
		MOID query = new MOID(null, "EventLog", null);
		MOID match = queryOne(query);
		Mo bean = createProxy(match);
		return (EventLogMBean) bean;
	}

	public static ProtectionLogMBean getProtectionSwitchLog() {
		MOID query = new MOID(null, "ProtectionLog", null);
		MOID match = queryOne(query);
		Mo bean = createProxy(match);
		return (ProtectionLogMBean) bean;
	}

	public static AuditMBean getAuditLog() {
		MOID query = new MOID(null, "AuditLog", null);
		MOID match = queryOne(query);
		Mo bean = createProxy(match);
		return (AuditMBean) bean;
	}

	/**
	 * Returns alarm log for a NE
	 * 
	 * @param ridFilt filter on alarms
	 * @param nType
	 *            the NE type
	 * @return alarm log for an NE
	 */
	public static AxxIterator getNeLog(RIDFilter ridFilt, int nType) {
		FaultManagerMBean fm = getFaultManager();
		return fm.getNeAlarms(ridFilt, nType);
	}

	public static AxxIterator getNeAuditLog(RID rid, NotExprFilter exprFilter) {
		AxxIterator it = null;
		try {
			ManagementServer server = getMS();
			// Here the class is fixed and the name is left null, so the query finds the audit log
			// registered under the given resource.
			MOID qm = new MOID("no.dravivio.im.tech.security.AuditLog", null,
					rid);
			MOID auditLog = IMLookup.queryOne(qm);
			if (auditLog != null && !auditLog.isNull()) {
				Object[] args = { exprFilter };
				// The signature names fetchFilteredLog's parameter type so that invoke can pick
				// the matching operation.
				String[] sigs = { "no.dravivio.mgt.notification.filter.NotExprFilter" };
				it = (AxxIterator) server.invoke(auditLog, "fetchFilteredLog",
						args, sigs);
			} else {
				log.error("No AuditLog instance found!" + rid.toString());
				// Both a missing log and an exception give an empty iterator instead of a null
				// one.
				it = EmptyIterator.getInstance();
			}
		} catch (Exception e) {
			log.error("Could not retrieve audit log from resource "
					+ rid.toString(), e);
			it = EmptyIterator.getInstance();
		}
		return it;
	}

	/**
	 * Returns workflow engine given a unique id
	 * 
	 * @return workflow engine
	 */
	public static WFEngine getWorkflowEngine(String workflowId) throws MBeanException {
		// Start time, used only for the debug timing message.
		long t1 = System.currentTimeMillis();
		WFEngine engine = null;
		try {
			MOID query = new MOID(null, "WorkflowFactory", null);
			Mo bean = lookupAndCreate(query, true);
			WFFactoryMBean factory = (WFFactoryMBean) bean;
			engine = factory.createWorkflowEngine(workflowId);
		} catch (Exception t) {
			String msg = "Error while creating workflow engine with id :"
					+ workflowId;
			log.error(msg, t);
			// Any failure, including a failed cast to WFFactoryMBean, is logged and rethrown as an
			// MBeanException that carries the workflow id.
			throw new MBeanException(t, msg);
		}
		if (log.isDebugEnabled()) {
			log.debug("Retrieved workflow engine '" + workflowId + "' in "
					+ Duration.asString(System.currentTimeMillis() - t1));
		}
		return engine;
	}

    /**
     * @deprecated 
     * Returns a ManagedObject 
     */
    @Deprecated
    public static Object get(String id) {
        MOID query = new MOID(null, id, null);
        MOID match = queryOne(query);
        return createProxy(match);
    }

    /**
     * @deprecated 
     */
    @Deprecated
    public static AxxMBTableMBean getPMConfigTable() {
        AxxMBTableMBean entries = null;
        try {
            MOID moid = MOID.createMOID("MOID[no.dravivio.bs.pm.PMConfig,PerformanceManagement,DBResource]");
            ManagementServer server = getMS();
            // The Monitors attribute holds a reference to the table bean, and that bean's own MOID
            // is proxied. On any failure, null is returned.
            TableRef ref = (TableRef) server.getAttribute(moid, "Monitors");
            entries = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), server);
        } catch (Exception e) {
            log.error("Could retrieve performance management config table", e);
        }
        return entries;
    }

    public static Mo getSqlGateway(){
        // Found by the name SQLGW alone.
        return createProxy(queryOne(new MOID(null, "SQLGW", null)));
    }
}
