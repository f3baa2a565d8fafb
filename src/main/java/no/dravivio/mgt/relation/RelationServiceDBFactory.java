package no.dravivio.mgt.relation;

import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

import org.apache.log4j.Category;

/**
 * Instantiates the right RelationServiceDB
 */
public class RelationServiceDBFactory
{
  
  /**
   * Logger for the factory.
   */
  private static Category cat=
      Category.getInstance("mgt.db.RelationServiceDBFactory");
  /**
   * One shared instance for the process; later property sets are ignored once it exists.
   */
  private static RelationServiceDB INSTANCE=null;
  
  /**
   * never instantiated
   */
  private RelationServiceDBFactory()
  {
  }
  
  /**
   * Initializes an appropriate RelationServiceDB based on the passed-in user
   * Properties. If no specific RelationServiceDB class is found in the user 
   * Properties, then a default RelationServiceDBImpl class will be instantiated.
   * @param properties the user Properties
   * @return an initialized RelationServiceDB
   * @throws AxxException 
   */
  public static RelationServiceDB getRelationServiceDB(Properties properties)
      throws AxxException
  {
    // Not synchronized, so concurrent first calls may each build and init an instance.
    if(INSTANCE==null)
    {
      try
      {
        // The class named by Relation.db.class must have a public no-argument constructor.
        String dbClassName = properties.getProperty(
            "Relation.db.class", "no.dravivio.mgt.relation.RelationServiceDBImpl");
        Class dbClass = Class.forName(dbClassName);
        RelationServiceDB db = (RelationServiceDB) dbClass.newInstance();
        // INSTANCE is set only after init succeeds, so a failed init is attempted again on the next
        // call.
        db.init(properties);
        INSTANCE = db;
      }
      catch(AxxException axx_ex)
      {
        // Errors from init pass through unchanged; all other failures are wrapped below.
        throw axx_ex;
      }
      catch(Exception ex)
      {
        cat.fatal("getRelationServiceDB: got exception:", ex);
        throw new AxxException(new Msg(
            1, -10000,
            "RelationServiceDBFactory got exception", ex));
      }
    }
    return INSTANCE;
  }
}
