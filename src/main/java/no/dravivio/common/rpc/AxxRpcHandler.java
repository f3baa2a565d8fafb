package no.dravivio.common.rpc;

import java.util.Vector;

/** The Axx Remote Procedure Call Handler
 */
public interface AxxRpcHandler {

  /** Performs an RPC call
   * @param method Method to be called.
   * @param parameter Parameter required by the function to be called, may be null.
   * @return Usually String or Vector, but anything goes.
   * @throws AxxRpcException
   */
  Object call(final String method, final Vector parameter)
    throws AxxRpcException;
}
