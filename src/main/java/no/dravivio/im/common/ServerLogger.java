/*
 * Exposes log4j logger levels as a management bean. retrieveLoggers gathers the root logger and
 * every current logger of the root's repository into a map from name to integer level. newLevel
 * sets one logger's level by name in that same repository.
 */
package no.dravivio.im.common;

import java.util.Enumeration;
import java.util.HashMap;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

public class ServerLogger extends DefaultDynamicMBean implements ServerLoggerMBean {

    public ServerLogger(MBeanInfo info) {
        super(info);
    }

    public HashMap retrieveLoggers() {
        HashMap loggers = new HashMap();
        Logger l = (Logger) Category.getRoot();
        loggers.put(l.getName(), new Integer(l.getLevel().toInt()));
        LoggerRepository rep = l.getLoggerRepository();
        Enumeration e = rep.getCurrentLoggers();
        while (e.hasMoreElements()) {
            Logger log = (Logger) e.nextElement();
            if (log.getLevel() != null)
                loggers.put(log.getName(), new Integer(log.getLevel().toInt()));
            else
                loggers.put(log.getName(), new Integer(20000));
        }
        return loggers;
    }

    public void newLevel(String loggerName, Integer newLevel) {
        Logger l = (Logger) Category.getRoot();
        LoggerRepository rep = l.getLoggerRepository();
        // The repository creates the logger if the name is unknown, so any name is accepted.
        rep.getLogger(loggerName).setLevel(Level.toLevel(newLevel.intValue()));
    }
}
