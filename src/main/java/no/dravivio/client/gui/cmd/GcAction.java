/*
 * Command that asks the JVM to collect garbage and, when info is 1, logs heap use before and after
 * the request.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxEnum;

public class GcAction extends AxxAction {

   public GcAction() {
      super("GC", "GC", "Run garbage collector");
   }


   public AxxResult execute(AxxParam params) {
      // params must be a GcParam; a null one throws NullPointerException on the next line.
      GcParam p = (GcParam) params;
      boolean info = (p.info.value() == 1);
      long membefore = 0;
      if (info) {
         // Used heap is total minus free; for example, 64 MB total with 40 MB free gives 24 MB.
         membefore = Runtime.getRuntime().totalMemory() -
                     Runtime.getRuntime().freeMemory();
      }
      // System.gc is only a request, so the after value may equal the before value.
      System.gc();
      if (info) {
         long memafter = Runtime.getRuntime().totalMemory() -
                         Runtime.getRuntime().freeMemory();
         appContext.info("GC run" + " - Memory Before: " + membefore +
                         " - After: " + memafter);
      }

      return null;
   }


   public static class GcParam extends AxxParam {
      public AxxEnum info = AxxEnum.create(0,
                                           "false(0)|true(1)",
                                           "If info about GC should be shown in log");
   }

}
