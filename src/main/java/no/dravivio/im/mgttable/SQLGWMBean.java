package no.dravivio.im.mgttable;

import java.sql.Connection;
import java.util.List;

import no.dravivio.common.msg.SystemException;
import no.dravivio.mgt.RID;

/**
 * The interface for the JMX SQL Gateway service
 */
public interface SQLGWMBean {
	
	/**
	 * Get a connection to underlying database
	 * 
	 * @param rid the resource id
	 * @return the connection to the underlying database
	 * @throws SystemException if connection can not be retrieved
	 */
	public Connection getConnection(RID rid) throws SystemException;
	
	/**
	 * @param tables the tables to be dumped to file
	 * @param rid the resource id
	 * @param path the path where dumping will occur
	 * @throws SystemException
	 */
	public void generateTableDump(List tables, RID rid, String path) throws SystemException;
}
