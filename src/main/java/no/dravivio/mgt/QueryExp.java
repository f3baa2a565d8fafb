package no.dravivio.mgt;

/** 
 * A query expression used to construct queries against the MBean server.
 * This interface is not used directly by user code.
 * It is recommended to use the <code>Query</code> class to construct
 * query expression and retrieve those matching registered MBeans in the MBean
 * server.
 */
public interface QueryExp {

}
