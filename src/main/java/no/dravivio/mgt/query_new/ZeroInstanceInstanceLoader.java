package no.dravivio.mgt.query_new;

import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.query.QueryPath;

/**
 * Implementation of InstanceLoader that does actually not load any ManagedBeans.
 */
public class ZeroInstanceInstanceLoader extends AbstractInstanceLoader
{
  /**
   * Constructor.
   */
  public ZeroInstanceInstanceLoader()
  {
  }
  
  
  /**
   * Returns a list of matching managed beans.
   * 
   * @param queryPath Query path definition.
   * @return MOIDList List of managed beans satisfying the query definition
   */
  public MOIDList queryMBeans(QueryPath queryPath)
  {
    // Always empty, whatever the query path holds.
    return new MOIDList();
  }
}
