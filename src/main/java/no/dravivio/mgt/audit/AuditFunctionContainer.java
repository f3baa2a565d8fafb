/*
 * Keeps audit functions keyed by name, so adding one with an existing name replaces the earlier
 * entry; getFunctions initializes lazily first and clear also empties the map.
 */
package no.dravivio.mgt.audit;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.config.ConfigContainerImpl;

public class AuditFunctionContainer extends ConfigContainerImpl {

  Map functions = new HashMap();

  public AuditFunctionContainer() {
    super();
  }
  public Map getFunctions() {
    ensureInitialized();
    return functions;
  }
  public void addFunction(AuditFunction func) {
    functions.put(func.getFunction(), func);
  }
  public void clear() {
    super.clear();
    functions.clear();
  }
}
