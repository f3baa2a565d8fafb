/*
 * Registers relation types with the relation service as a lifecycle-managed service. init must run
 * before deploy, because it looks up the RelationService and ConfigManager that deploy uses;
 * startup and shutdown only toggle the ready flag.
 */
package no.dravivio.mgt.deploy;

import java.util.Iterator;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.mgt.relation.InvalidRelationTypeException;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RelationType;

public class MBeanDeployImpl implements BaseService, MBeanDeployer {

  static Logger cat = Logger.getLogger();
  private RelationService relationService;
  private ConfigManager configManager;

  /** Initialization completed. */
  private boolean isReady = false;

  public boolean isReady() {
    return isReady;
  }

  /**
   * Reads every RelationType value from one container of the reltypes type manager and adds each
   * to the relation service; synchronized so concurrent deploys do not interleave registrations.
   */
  public synchronized void deploy(String eqId) {
    // register the relation types
    ConfigTypeManager typeManager = configManager.getTypeManager("reltypes");
    ConfigContainer container = typeManager.getContainer("AXXIM", true);
    Iterator<RelationType> reltypes = container.values().iterator();
    while (reltypes.hasNext()) {
      // Declared outside the try so the catch can name the rejected type; a failure is logged at
      // debug level and the loop moves on.
      RelationType rt = null;
      try {
        rt = reltypes.next();
        relationService.addRelationType(rt);
      } catch (InvalidRelationTypeException ex) {
        cat.debug("Unable to create RelationType '" + rt + "': " + ex.getMessage());
      }
    }

  }

  public void init(Properties properties) {
    ServiceLocator locator = ServiceLocator.getInstance();
    // get relation service
    relationService = (RelationService) locator.lookup("RelationService", true);
    configManager = ConfigManager.Default.lookup();
  }

  public void startup() {
    isReady = true;
  }

  public void shutdown() {
    isReady = false;
  }
}
