package no.dravivio.im.common;

import java.util.HashMap;

import no.dravivio.mgt.Mo;

/**
 * Mbean which lets a user change the different loglevels at runtime
 *
 */
public interface ServerLoggerMBean extends Mo {

    /**
     * Retrieves all instantiated loggers in the system used by log4j.
     * 
     * @return a HashMap<LoggerName,Level>
     */
    public HashMap retrieveLoggers();

    /**
     * Changer the loglevel of the chosen Logger
     * 
     * @param loggerName
     * 		     name of the logger, obtained from the HashMap from retrieveLoggers()
     * @param level
     * 		     the new level which will be set
     */
    public void newLevel(String loggerName, Integer level);
}
