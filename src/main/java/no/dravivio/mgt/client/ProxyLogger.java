/*
 * Logger whose level changes are also sent to a remote ServerLogger MBean, plus a static call that
 * copies the server's logger levels onto local log4j loggers. The services are found lazily: any
 * call that needs the MBean's MOID runs connect first while the management service is still null.
 * getLoggers and setLevel both resolve that MBean by a query, then invoke an operation on it by
 * name.
 */
package no.dravivio.mgt.client;

import java.util.HashMap;
import java.util.Iterator;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.relation.RelationService;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Logger that forwards level changes to the ServerLogger MBean on the
 * management server, and takes over the logger levels known by the server.
 */
public class ProxyLogger extends Logger {

  private static ManagementServer mgtService = null;
  private static RelationService relService = null;
  private static ServiceLocator sLocator = null;
  private static Category cat = Category.getInstance("common.ProxyLogger");

  public static HashMap getLoggers(){
  	// Empty signature and arguments, since the remote getLoggers operation takes no parameters.
  	String[] sig = new String[0];
  	Object[] args = new Object[0];
  	org.apache.log4j.Logger l = (org.apache.log4j.Logger)Category.getRoot();
    LoggerRepository rep = l.getLoggerRepository();
  	HashMap loggers = new HashMap();
  	try {
  		MOID moid = getServerLoggerMBeanMOID();
  		// The result maps logger names to Integer levels.
  		HashMap levels = (HashMap)mgtService.invoke(moid, "getLoggers", args, sig);
  		Iterator i = levels.keySet().iterator();
  		while (i.hasNext()){
         	String name = (String)i.next();
         	// Three cases: a logger that already exists locally is updated, a name matching the
         	// root logger's name ignoring case sets the root, and any other name creates the
         	// logger through getLogger.
         	if (rep.exists(name) != null){
            	rep.getLogger(name).
           	        setLevel(Level.toLevel((Integer)levels.get(name)));
         	} else if (l.getName().equalsIgnoreCase(name)){
            	l.setLevel(Level.toLevel((Integer)levels.get(name)));
         	} else {
            	org.apache.log4j.Logger newLogger = org.apache.log4j.Logger.getLogger(name);
            	newLogger.setLevel(Level.toLevel((Integer)levels.get(name)));
         	}
      	}
      	// Nothing is put into this map, so the caller gets an empty map here as well as on
      	// failure; the real effect is the level changes applied above.
      	return loggers;
  	} catch (Exception e){
  		cat.error("Erron when trying to retrieve Loggers", e);
  		return new HashMap();
  	}
  }
  
  public static void connect(){
  	// Resource names come from Env, each defaulting to the service's own name.
  	String mgt = Env.getInstance().getString("resources.ManagementServer", "ManagementServer");
  	String rel = Env.getInstance().getString("resources.RelationService", "RelationService");
  	sLocator = ServiceLocator.getInstance();
  	mgtService = (ManagementServer)sLocator.lookup(mgt, true);
  	relService = (RelationService)sLocator.lookup(rel, true);
  }

  /**
   * Returns the remote MOID of the "ServerLogger" MBean.
   */
  private static MOID getServerLoggerMBeanMOID() throws ClassNotFoundException{
  	// First use triggers the lookup of both services.
  	if(mgtService == null)connect();
    MOID moid = new MOID("no.dravivio.common.ServerLogger",null,(RID)null);
            MOIDList list = mgtService.queryMBeans(moid);
            // Takes the first MBean the query returns and hands back the id of a proxy built for
            // it.
            return MBeanProxy.createInstance(list.getMOID(0), mgtService).getId();
    }
  
  public void setLevel(Level level){
  	// The local level is changed first, so if the remote call fails it stays changed and the
  	// failure is only logged.
  	super.setLevel(level);
  	String[] sig = new String[]{String.class.getName(), Integer.class.getName()};
  	// Sent as the logger name plus the integer form of the level, matching the String and Integer
  	// signature above.
  	Object[] args = new Object[]{log.getName(), new Integer(level.toInt())};
  	try {
  		MOID moid = getServerLoggerMBeanMOID();
  		mgtService.invoke(moid, "setLevel", args, sig);
  	} catch (Exception e){
  		cat.error("Unable to set level of Logger.", e);
  	}
  }
}
