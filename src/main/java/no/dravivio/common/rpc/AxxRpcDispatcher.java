package no.dravivio.common.rpc;

/** Provides an AxxPRC call dispatcher
 */
public interface AxxRpcDispatcher {

  /** Adds handler to the dispatcher.
   * @param module Name of the module the handler should handle messages for.
   * @param handler The handler that should handle calls to the module.
   */
  void addHandler(final String module, final AxxRpcHandler handler);

  /** Removes the handler for a module.
   * @param module The name of the module
   * @return The handler that handled this module, null if nothing was handling this module
   */
  AxxRpcHandler removeHandler(final String module);

  /** Gets the handler for the module.
   * @param module Name of the module to get the handler for
   * @return The handler, null if nothing is handling this module
   */
  AxxRpcHandler getHandler(final String module);
}
