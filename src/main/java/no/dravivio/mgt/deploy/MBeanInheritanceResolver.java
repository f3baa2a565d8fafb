/*
 * Resolves an MBeanInfo entity against its declared parent classes into a merged definition in
 * which the entity's own features override inherited ones, then adds business rules for its key.
 * Results are cached by key per resolver; clear and remove evict them, and getInstance returns a
 * fresh resolver with an empty cache.
 */
package no.dravivio.mgt.deploy;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigEntityResolver;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanFeatureInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

public class MBeanInheritanceResolver implements ConfigEntityResolver {

  private Map cache = new ConcurrentHashMap();

  private static Logger log = Logger.getLogger();

  public MBeanInheritanceResolver() {
    super();
  }

  public void clear() {
    cache.clear();
  }

  public void remove(Object id) {
    if (id != null) {
      cache.remove(id);
    }
  }

  public ConfigEntityResolver getInstance() {
    return new MBeanInheritanceResolver();
  }

  public Object resolve(Object key, Object ent, ConfigContainerImpl cont) {
    // ConcurrentHashMap rejects null keys and values, hence this check, the one in remove, and the
    // non-null checks before caching.
    if (key == null) {
      return null;
    }
    Object result = null;
    if (cache.containsKey(key)) {
      result = cache.get(key);
    } else {
      // With no entity given, the first included container that has the key supplies the result.
      if (ent == null) {
        result = null;
        // this might be the case where a parent contains a type
        // which is not mentioned in itself
        Collection includedContainers = cont.getIncluded();
        Iterator parentContainers = includedContainers.iterator();
        while (parentContainers.hasNext()) {
          ConfigContainerImpl parent = (ConfigContainerImpl) parentContainers.next();
          result = parent.get(key);
          if(result != null) {
            cache.put(key, result);
            break;
          }
        }
      } else {
        MBeanInfo orgInfo = (MBeanInfo) ent;
        Set parentClasses = orgInfo.getParentClasses();
        // Without parents the entity is returned as it is.
        if (parentClasses.isEmpty()) {
          result = ent;
        } else {
          Iterator parentClIter = parentClasses.iterator();
          MBeanInfo parentInfo = null;
          while (parentClIter.hasNext()) {
            String parentCl = (String) parentClIter.next();
            MBeanInfo nextParentInfo = null;
            // A parent named self or equal to the key means the same type in an included
            // container, taken from the first one that has it.
            if ("self".equals(parentCl) || key.equals(parentCl)) {
              // search for matching types in parents
              Collection includedContainers = cont.getIncluded();
              Iterator parentContainers = includedContainers.iterator();
              while (parentContainers.hasNext()) {
                ConfigContainerImpl parent = (ConfigContainerImpl) parentContainers.next();
                nextParentInfo = (MBeanInfo) parent.get(key);
                if (nextParentInfo != null) {
                  break;
                }
              }
            } else {
              nextParentInfo = (MBeanInfo) cont.get(parentCl);
            }
            // A missing parent is logged and skipped, so the entity still resolves from the
            // parents that were found.
            if (nextParentInfo == null) {
              log.warn("Unable to find def for " + parentCl + " (referred from "
                  + key + " in " + cont.getId() + ")");
              continue;
            }
            // Parents are folded left to right, with each later parent passed as the overriding
            // side, so for two parents defining feature x the later one's x wins.
            if (parentInfo == null && nextParentInfo != null) {
              parentInfo = nextParentInfo;
            } else {
              parentInfo = merge(nextParentInfo, parentInfo);
            }
          } //end while
          // The entity's own features override all inherited ones; if no parent was found, merge
          // returns orgInfo itself.
          result = merge(orgInfo, parentInfo);
        }

        ConfigManager mgr = ConfigManager.Default.lookup();
        // Business rules are looked up in the businessrules container for the container id's inner
        // id, then by entity key; a missing container or entry adds none.
        String eqtype = cont.getId().getId();
        ConfigContainer brCont = mgr.getContainer("businessrules", eqtype, false);
        if (brCont != null) {
          BusinessRuleDefinition[] rules = (BusinessRuleDefinition[]) brCont.get(key);
          if (rules != null) {
            ((MBeanInfo) result).addBusinessRule(rules);
          }
        }
      }
      if (result != null) {
        cache.put(key, result);
      }
    }

    return result;
  }

  /**
   * Class name, description, constructors, feature keys and parent classes come from orgInfo
   * alone; features are combined by name, and both sides' business rules are added before the
   * result is made immutable.
   */
  private MBeanInfo merge(MBeanInfo orgInfo, MBeanInfo extInfo) {
    MBeanInfo result;
    if (orgInfo == null) {
      result = extInfo;
    } else if (extInfo == null) {
      result = orgInfo;
    } else {
      // combine all features
      Collection atts = merge(orgInfo.getAttributes(), extInfo.getAttributes());
      Collection ops = merge(orgInfo.getOperations(), extInfo.getOperations());
      Collection notifs = merge(orgInfo.getNotifications(), extInfo.getNotifications());
      result = new MBeanInfo(orgInfo.getClassName(), orgInfo.getDescription());
      result.setAttributes((MBeanAttributeInfo[]) atts.toArray(new MBeanAttributeInfo[atts.size()]));
      result.setConstructors(orgInfo.getConstructors());
      result.setOperations((MBeanOperationInfo[]) ops.toArray(new MBeanOperationInfo[ops.size()]));
      result.setNotifications((MBeanNotificationInfo[]) notifs.toArray(new MBeanNotificationInfo[notifs.size()]));
      result.setFeatureKeys(orgInfo.getFeatureKeys());
      result.setParentClasses(orgInfo.getParentClasses());
      result.addBusinessRule(orgInfo.getBusinessRuleDefinitions());
      result.addBusinessRule(extInfo.getBusinessRuleDefinitions());

      result.makeImmutable();
    }

    return result;
  }

  private Collection merge(MBeanFeatureInfo[] sub, MBeanFeatureInfo[] sup) {
    Map map = new LinkedHashMap();
    // sup goes in first and sub overwrites matching names in place: sup [a, b] and sub [b, c] give
    // a, b from sub, c.
    for (int i = 0; i < sup.length; i++) {
      map.put(sup[i].getName(), sup[i]);
    }
    for (int i = 0; i < sub.length; i++) {
      map.put(sub[i].getName(), sub[i]);
    }

    return map.values();
  }

}
