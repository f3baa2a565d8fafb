/*
 * Sets up log4j's basic console logging at most once; the flag turns later calls into no-ops.
 */
package no.dravivio.common;

import org.apache.log4j.BasicConfigurator;

/**
 * Sets up logging for unit tests.
 */
public class UnitTestConfigurator {

    private static boolean configured = false;

    public static synchronized void configure() {
        if (!configured) {
            BasicConfigurator.configure();
            configured = true;
        }
    }
}
