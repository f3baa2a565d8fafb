/*
 * Builds a table whose rows are MgmtPorts beans, one for each LctPort and ManagementPort instance
 * of a resource. The row provider chains the two iterators, LctPort first. A transformer then
 * turns each port's attribute list into a row under a new MOID, registers a MgmtPorts bean for it,
 * and keeps the port's MOID so writes reach the port. getRowProvider returns this provider for any
 * table and uses only the parent index and filter.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Transformer;

/**
 * Table strategy that presents LctPort and ManagementPort instances
 * as MgmtPorts rows.
 */
public class MgmtPortsTableStrategy
extends ComplexTableStrategy
{
  private static Logger log = Logger.getLogger();
  private static final String RESULT_CLASS = "no.dravivio.im.vines.device.MgmtPorts";

  /**
   * The Class MgmtPortsRowProvider.
   */
  public static class MgmtPortsRowProvider
  extends ComplexTableRowProvider
  {

    /**
	 * Instantiates a new MgmtPortsRowProvider
	 */
	public MgmtPortsRowProvider(String parentIndex, String strFilter)
    {
      // The OID prefix and class id are passed as null; getRowIterator supplies the rows instead.
      super(RESULT_CLASS, null, null, parentIndex, strFilter);
    }

    public AxxIterator getRowIterator(ManagedResource mr, String[] attNames)
    {
      ChainedAxxIterator chain = new ChainedAxxIterator();
      chain.add(mr.getIterator("no.dravivio.im.vines.device.LctPort",
                               null, null, null));
      chain.add(mr.getIterator("no.dravivio.im.vines.device.ManagementPort",
                               null, null, null));

      AxxIteratorWrapper wrapper = new AxxIteratorWrapper(chain, new MgmtPortsTransformer(mr));

      return wrapper;
    }

    public class MgmtPortsTransformer
    implements Transformer
    {
      private ManagedResource res = null;
      private MBeanInfo info = null;
      private String oid_prefix = null;

      public MgmtPortsTransformer(ManagedResource mr)
      {
        this.res = mr;
        // The MBeanInfo is looked up once per transformer and shared by every bean it creates.
        this.info = this.res.getMBeanContainer().getMBeanInfo(new MOID(RESULT_CLASS, null, null));
        // The prefix is the class's simple name plus a dot, "MgmtPorts.", so a port with object id
        // 1.2 becomes row MgmtPorts.1.2 in the same resource.
        oid_prefix = RESULT_CLASS.substring(RESULT_CLASS.lastIndexOf(".") + 1) + ".";
      }

      public Object transform(Object in)
      {
        MoAttributeList org = (MoAttributeList) in;
        MoAttributeList list = new MoAttributeList(new MOID(RESULT_CLASS,
                                                            oid_prefix +
                                                            org.getObjectId(),
            org.getResourceId()),
            org.getAttributeList());
        // MgmtPorts.setAttributes reads this MOID to send writes to the original port.
        list.add(MgmtPorts.WRAPPED_ID, org.getMOID());
        // Registers the row as an MBean with a copy of the list, as the table replaces the
        // returned list's attributes by the ones read; a creation failure is only logged and the
        // row is still returned.
        createInstance(new MoAttributeList(list.getMOID(), list));
        return list;
      }

      private void createInstance(MoAttributeList list)
      {
        try
        {

          try
          {
            // Any bean already under the row MOID is removed first, so the create does not clash
            // with one left by an earlier read; a missing bean is expected and ignored.
            res.getContainerDB().delete(list.getMOID());
          }
          catch (InstanceNotFoundException e)
          {
          }

          Object[] params = new Object[] { info, list };
          // The signature matches the MgmtPorts constructor that takes MBeanInfo and
          // MoAttributeList, so that constructor receives the snapshot.
          Class[] sigs = new Class[] { MBeanInfo.class, list.getClass() };
          res.getContainerDB().create(list.getMOID(),
                                      params,
                                      sigs);

        }
        catch (Exception ex)
        {
          log.error("Unable to create new unicast search result entry", ex);
        }
      }
    }
  }

  /**
   * Generate a row provider.
   */
  protected AxxMBTable.RowProvider getRowProvider(String rowclass, String oidPrefix,
                                       String classId, String parentIndex,
                                       String filter)
  {
    return new MgmtPortsRowProvider(parentIndex, filter);
  }

}
